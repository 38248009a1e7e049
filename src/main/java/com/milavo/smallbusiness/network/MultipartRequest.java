/*
 * Collects form fields, files and input streams for a multipart upload in three maps keyed by
 * field name. The getters expose these maps directly to whatever writes the request body. The
 * parent receives no form map, so its getParams yields null.
 */
package com.milavo.smallbusiness.network;

import com.android.volley.DefaultRetryPolicy;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class MultipartRequest<T> extends CustomGsonRequest<T> {

    private Map<String, InputStream> mInputStreamUploads = new HashMap<>();

    private Map<String, File> mFileUploads = new HashMap<>();

    private Map<String, String> mParamUploads = new HashMap<>();

    public MultipartRequest(String url, ResponseListener listener) {
        super(url, null, listener);
        // Responses are not cached, and this 5-second timeout with no retries replaces the
        // 10-second policy set by the parent constructor.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
    }

    /**
     * 为POST请求添加普通数据
     * @param name
     * @param value
     */
    public void addFormField(String name, String value) {
        mParamUploads.put(name, value);
    }

    /**
     * 为POST请求添加文件数据
     * @param fieldName
     * @param uploadFile
     */
    public void addFilePart(String fieldName, File uploadFile) {
        // Adding a second part under the same field name replaces the first.
        mFileUploads.put(fieldName, uploadFile);
    }

    /**
     * 为POST请求添加InputStream数据
     * @param fieldName
     * @param inputStream
     */
    public void addFilePart(String fieldName, InputStream inputStream) {
        mInputStreamUploads.put(fieldName, inputStream);
    }
    
    public Map<String, File> getFileUploads() {
        return mFileUploads;
    }
    
    public Map<String, InputStream> getInputStreamUploads() {
        return mInputStreamUploads;
    }
    
    public Map<String, String> getStringUploads() {
        return mParamUploads;
    }
    
    @Override
    public String getParamsEncoding() {
        return super.getParamsEncoding();
    }

}

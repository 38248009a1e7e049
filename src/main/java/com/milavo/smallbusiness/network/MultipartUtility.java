/*
 * Builds a multipart/form-data POST body by hand over an HttpURLConnection. The constructor opens
 * the connection and its output stream at once, each addFormField call appends one text part, and
 * execute writes the closing boundary and closes the writer before returning the connection for
 * the caller to read. Calls must go constructor, any number of addFormField, then execute once.
 */
package com.milavo.smallbusiness.network;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用 HttpURLConnection 发送 multipart/form-data 的 POST 请求
 */
public class MultipartUtility {

	/**
	 * Multipart syntax requires CRLF line endings, not a bare LF.
	 */
	private static final String LINE_FEED = "\r\n";

	private final String boundary;
	private final String charset;
	private final HttpURLConnection httpConn;
	private final PrintWriter writer;

	public MultipartUtility(String requestURL, String charset, String boundary) throws IOException {
		this.charset = charset;
		this.boundary = boundary;
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Getting the output stream starts the request, so every header must be set before this
		// line.
		writer = new PrintWriter(new OutputStreamWriter(httpConn.getOutputStream(), charset), true);
	}

	/**
	 * 添加表单字段
	 */
	public void addFormField(String name, String value) {
		writer.append("--").append(boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
		// The empty line separates the part headers from the value.
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	/**
	 * 结束请求体并返回连接，由调用者读取响应
	 */
	public HttpURLConnection execute() throws IOException {
		// The closing delimiter carries an extra trailing "--"; without it the body is never
		// terminated.
		writer.append("--").append(boundary).append("--").append(LINE_FEED);
		writer.close();
		return httpConn;
	}
}

/*
 * Lets the user collect up to a capped number of images from the camera or an image picker, copies
 * each one through GraphicUtils into a fresh temp JPEG, and shows them in a grid that ends with an
 * "add" cell. Work that touches files or the network runs on AppUtils.mExecutor and reports back
 * through MyHandler messages on the main thread; those messages change mUploadFiles, show or hide
 * progress dialogs and toggle isUploading. Each image is uploaded as a Base64 form field and gets
 * back a URL. Once every item has a URL, the URLs are joined with commas and posted with the order
 * number to one of two order endpoints, chosen by an intent extra. mUploadFiles and mPhotoPath are
 * kept across recreation through the saved-state bundle, and temp files are deleted when an item
 * is removed, when a capture is cancelled, and on a destroy that is not preceded by a state save.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.FrescoHelper;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.selectimage.ImageSelectActivity;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dialog.ChoiceDialog;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.MultipartRequest;
import com.milavo.smallbusiness.network.MultipartUtility;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.GraphicUtils;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.SuperDialog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * initView seeds the adapter from mUploadFiles, so iniVar has to create the list before initView
 * runs.
 */
public class UploadImageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UploadImageActivity.class.getSimpleName();
    /**
     * Intent extras: the order number sent with the final request, and a flag that selects the
     * upload-again endpoint instead of the confirm-pay one.
     */
    public static final String EXTRA_KEY_ORDER_NO = "extra_key_order_no";
    public static final String EXTRA_KEY_UPLOAD_AGAIN = "extra_key_upload_again";

    /**
     * Message codes that worker threads post to MyHandler. For a single batch they arrive in the
     * order they were sent: START, then SUCCESS or FAIL for each file, then FINISH.
     */
    private static final int MSG_START_RESIZE = 0;
    private static final int MSG_SUCCESS_RESIZE = 1;
    private static final int MSG_FAIL_RESIZE = 2;
    private static final int MSG_FINISH_RESIZE = 3;
    private static final int MSG_START_UPLOAD_FILE = 4;

    private static final int MSG_FINISH_UPLOAD_FILE = 5;
    private static final int REQUEST_CODE_SELECT_IMAGE = 100;
    private static final int REQUEST_TAKE_PHOTO = 101;

    private static final char SEPARATOR = ',';

    /**
     * Copied into mMaxCount in iniVar, so changing it later does not affect an instance that
     * already exists.
     */
    public static int MAX_UPLOAD_COUNT = 4;

    /**
     * Per-image upload states. The grid shows a label for READY, UPLOADING, SUCCESS and FAIL. INIT
     * has no label.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_UPLOADING = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    private GridView mGridView;
    private CommonAdapter<UploadFile> mAdapter;
    private View mViewBottom;
    private Handler mHandler;
    private ChoiceDialog mDialog;
    private int mMaxCount;
    /**
     * Path of the file handed to the camera app. It is saved in instance state so that it is still
     * known when the capture result arrives after the activity has been recreated.
     */
    private String mPhotoPath;
    private TextView mTvTotalCount;
    /**
     * Source of truth for the selected images. The adapter holds its own copy, so every change
     * must be followed by notifyChanged.
     */
    private LinkedList<UploadFile> mUploadFiles;
    private String orderNo;
    private boolean isUploadAgain;
    /**
     * Guards uploadImage against starting a second batch. Only MyHandler sets and clears it.
     */
    private boolean isUploading;
    /**
     * Set in onSaveInstanceState so that onDestroy keeps the temp files a recreated instance will
     * restore.
     */
    private boolean isSaveInstanceState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        // The handler needs the activity reference, so it is created here before any worker can
        // post to it.
        mHandler = new MyHandler(this);
    }

    @Override
    public void iniVar() {
        mMaxCount = MAX_UPLOAD_COUNT;
        orderNo = getIntent().getStringExtra(EXTRA_KEY_ORDER_NO);
        isUploadAgain = getIntent().getBooleanExtra(EXTRA_KEY_UPLOAD_AGAIN, false);
        mUploadFiles = new LinkedList<>();
    }

    @Override
    public void initView() {
        mGridView = (GridView) findViewById(R.id.gridView);
        mViewBottom = findViewById(R.id.rl_bottom);
        mTvTotalCount = (TextView) findViewById(R.id.total_count);
        mViewBottom.setOnClickListener(this);
        // The adapter gets a copy of the list. getCount adds one slot for the add cell while there
        // is room. For example, with a maximum of 4 and 2 files it returns 3, and at 4 files it
        // returns 4, so the add cell disappears.
        mGridView.setAdapter(mAdapter = new CommonAdapter<UploadFile>(mContext, new ArrayList<>(mUploadFiles), R.layout.item_image) {
            @Override
            public int getCount() {
                int count = super.getCount();
                if (count < mMaxCount) {
                    ++count;
                }
                return count;
            }

            @Override
            public UploadFile getItem(int position) {
                // The extra slot past the real items maps to null, and both convert and the item
                // click listener read null as the add cell.
                int count = super.getCount();
                return position >= count ? null : super.getItem(position);
            }

            @Override
            public void convert(ViewHolder holder, final UploadFile bean) {
                SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) holder.getView(R.id.id_item_image);
                mSimpleDraweeView.setAspectRatio(1.0f);
                // The add cell shows a fixed resource image through Fresco's resource scheme, and
                // each selected item shows its local temp file.
                if (bean == null) {
                    String fileUrl = FrescoHelper.Scheme.RES.wrap("/2130837698");
                    mSimpleDraweeView.setImageURI(Uri.parse(fileUrl));
                } else {
                    String fileUrl = FrescoHelper.Scheme.FILE.wrap(bean.filePath);
                    holder.setImageByUrl(R.id.id_item_image, fileUrl);
                }

                if (bean == null) {
                    holder.setVisible(R.id.tv_state, false);
                } else {
                    // A state with no matching branch leaves the label text and visibility
                    // untouched.
                    String text = null;
                    if (bean.state == STATE_READY) {
                        text = "准备上传";
                    } else if (bean.state == STATE_FAIL) {
                        text = "上传失败";
                    } else if (bean.state == STATE_SUCCESS) {
                        text = "上传成功";
                    } else if (bean.state == STATE_UPLOADING) {
                        text = "上传中";
                    }
                    if (!TextUtils.isEmpty(text)) {
                        holder.setVisible(R.id.tv_state, true);
                        holder.setText(R.id.tv_state, text);
                    }
                }
                // The delete button is hidden on the add cell and on items that already uploaded,
                // so a file that has a server URL cannot be dropped from the batch.
                if (bean == null || bean.state == STATE_SUCCESS) {
                    holder.setVisible(R.id.iv_delete, false);
                } else {
                    holder.setVisible(R.id.iv_delete, true);
                    holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // UploadFile does not override equals, so this removes by identity.
                            // The temp file is deleted only if the item was actually in the list,
                            // and the grid is refreshed from the live list.
                            boolean remove = mUploadFiles.remove(bean);
                            if (remove) {
                                mAdapter.notifyChanged(mUploadFiles);
                                deleteTempFile(bean.filePath);
                            }
                        }
                    });
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item means the add cell was tapped. Tapping a real image only logs the
                // position.
                UploadFile bean = (UploadFile) parent.getAdapter().getItem(position);
                if (bean == null) {
                    int selected = mUploadFiles.size();

                    // Remaining slots equal mMaxCount minus the current size. At zero or below, a
                    // toast naming the limit is shown instead of the source dialog.
                    if (mMaxCount - selected <= 0) {
                        ToastUtil.showShortToast(mContext, "最多选择" + mMaxCount + "张图片");
                    } else {
                        LogUtil.d(TAG, "选择图片，拍照或图库:" + position);
                        showImageSourceDialog();
                    }
                } else {
                    LogUtil.d(TAG, "点击已选图片:" + position);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissDialog();
    }

    /**
     * The choice dialog is built once and reused. Its positive button starts a camera capture and
     * its negative button opens the image picker.
     */
    private void showImageSourceDialog() {
        if (mDialog == null) {
            mDialog = new ChoiceDialog(mContext);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setButtonListener(new SuperDialog.ButtonListener() {
                @Override
                public void OnPositiveButtonClickListener(String data) {
                    dispatchSavePictureIntent();
                }
            });
            mDialog.setNegativeButtonListener(new SuperDialog.NegativeButtonListener() {
                @Override
                public void OnNegativeButtonClickListener() {
                    dispatchSelectPictureIntent();
                }
            });
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void dispatchSelectPictureIntent() {
        int selected = mUploadFiles.size();
        Intent intent = new Intent(mContext, ImageSelectActivity.class);
        // The picker is limited to the remaining slots. For example, with a maximum of 4 and 1
        // image selected it may return up to 3 paths.
        intent.putExtra("max_select_count", mMaxCount - selected);
        startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    /**
     * The capture starts only if some activity resolves ACTION_IMAGE_CAPTURE. The output file is
     * created first and passed as EXTRA_OUTPUT, and its path is recorded in mPhotoPath for
     * onActivityResult.
     */
    private void dispatchSavePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createTakePhotoFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                SweetDialogUtil.getInstance().showErrorDialog(mContext, "创建文件失败!", null);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Uses a timestamped prefix, and File.createTempFile adds random characters, so two captures
     * in the same second still get distinct files. The file goes to the public Pictures directory
     * when external storage is mounted, or to app-internal storage otherwise. It sets mPhotoPath
     * as a side effect.
     */
    private File createTakePhotoFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        } else {
            storageDir = mContext.getFilesDir();
        }
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the camera result
        mPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Uses the same naming and location rules as createTakePhotoFile but touches no field, which
     * lets the resize workers call it off the main thread. Returns the absolute path of the new
     * empty file.
     */
    private String createTempFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        } else {
            storageDir = context.getFilesDir();
        }
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image.getAbsolutePath();
    }

    /**
     * Asks the media scanner to index the file at the given path by broadcasting its file URI.
     */
    private void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle(R.string.upload_image);
    }

    /**
     * The picker returns its chosen paths as a string list under "data". For a camera result, OK
     * resizes the captured file, and any other result deletes the empty file made before the
     * capture. Request codes not handled here go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<String> filePaths = data.getStringArrayListExtra("data");
                    resizeImageFiles(filePaths);
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (!TextUtils.isEmpty(mPhotoPath)) {
                if (resultCode == RESULT_OK) {
                    resizePhotoFiles(mPhotoPath);
                } else {
                    deleteTempFile(mPhotoPath);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    private void deleteTempFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Replaces the list with the parcelled items and refreshes the grid only when something was
     * restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("mPhotoPath");
            mUploadFiles = new LinkedList<>();
            ArrayList list = (ArrayList) savedInstanceState.getParcelableArrayList("mUploadFiles");
            if (!ListUtils.isEmpty(list)) {
                mUploadFiles.addAll(list);
                onSelectedImageChange();
            }
            LogUtil.e(TAG, "onRestoreInstanceState mPhotoPath:" + mPhotoPath);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        isSaveInstanceState = true;
        // A Bundle needs an ArrayList for parcelables, so the LinkedList is copied.
        outState.putParcelableArrayList("mUploadFiles", new ArrayList(mUploadFiles));
        outState.putString("mPhotoPath", mPhotoPath);
        super.onSaveInstanceState(outState);
        LogUtil.e(TAG, "onSaveInstanceState orderNo:" + orderNo);
    }

    /**
     * START is sent first so the progress dialog appears. Each path is then copied on the executor
     * into a new temp file, which posts SUCCESS with the temp path or FAIL with the source path.
     * FINISH is always sent last. For example, with 3 paths and one unreadable, this sends 2
     * SUCCESS, 1 FAIL and 1 FINISH, and the list grows by 2. The picked source files are left in
     * place.
     */
    private void resizeImageFiles(final List<String> filePaths) {
        if (filePaths != null && filePaths.size() > 0) {
            Message.obtain(mHandler, MSG_START_RESIZE).sendToTarget();
            AppUtils.mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    for (String path : filePaths) {
                        try {
                            File file = new File(path);
                            InputStream inputStream = GraphicUtils.getImageFileInputStream(mContext, file);
                            if (inputStream == null) {
                                throw new IOException("resize image fail");
                            }
                            String tempFile = createTempFile(mContext);

                            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
                            byte[] buff = new byte[1024];
                            int len;
                            // Copies the processed stream in 1 KB chunks until read returns -1.
                            while ((len = inputStream.read(buff)) != -1) {
                                out.write(buff, 0, len);
                            }
                            inputStream.close();
                            out.close();
                            Message.obtain(mHandler, MSG_SUCCESS_RESIZE, tempFile).sendToTarget();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message.obtain(mHandler, MSG_FAIL_RESIZE, path).sendToTarget();
                        }
                    }
                    mHandler.sendEmptyMessage(MSG_FINISH_RESIZE);
                }
            });
        }
    }

    /**
     * Does the same as resizeImageFiles for the single camera file, then deletes that original
     * capture whether or not the copy succeeded, so only the resized copy is kept.
     */
    private void resizePhotoFiles(final String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            Message.obtain(mHandler, MSG_START_RESIZE).sendToTarget();
            AppUtils.mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = new File(filePath);
                        InputStream inputStream = GraphicUtils.getImageFileInputStream(mContext, file);
                        if (inputStream == null) {
                            throw new IOException("resize image fail");
                        }
                        String tempFile = createTempFile(mContext);

                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
                        byte[] buff = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buff)) != -1) {
                            out.write(buff, 0, len);
                        }
                        inputStream.close();
                        out.close();
                        Message.obtain(mHandler, MSG_SUCCESS_RESIZE, tempFile).sendToTarget();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Message.obtain(mHandler, MSG_FAIL_RESIZE, filePath).sendToTarget();
                    }
                    mHandler.sendEmptyMessage(MSG_FINISH_RESIZE);
                    deleteTempFile(filePath);
                }
            });
        }
    }

    /**
     * Pushes the live list into the adapter so the grid, including the add cell, is rebuilt.
     */
    private void onSelectedImageChange() {
        mAdapter.notifyChanged(mUploadFiles);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
        } else if (v.getId() == R.id.rl_bottom) {
            uploadImage();
        }
    }

    /**
     * If the destroy follows a state save, the flag is reset and the files are kept for the
     * restored instance. Otherwise every listed temp file is deleted on the executor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SweetDialogUtil.getInstance().dissmissDialog();
        if (isSaveInstanceState) {
            isSaveInstanceState = false;
        } else {
            AppUtils.mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    for (UploadFile item : mUploadFiles) {
                        deleteTempFile(item.filePath);
                    }
                }
            });
        }
    }

    /**
     * isUploading becomes true only when MyHandler processes MSG_START_UPLOAD_FILE. An empty list
     * shows a toast and sends nothing.
     */
    private void uploadImage() {
        if (!isUploading) {
            if (ListUtils.isEmpty(mUploadFiles)) {
                ToastUtil.showShortToast(mContext, "请先选择图片");
            } else {
                mHandler.sendEmptyMessage(MSG_START_UPLOAD_FILE);
                AppUtils.mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        String BOUNDARY = "----WebKitFormBoundaryT1HoybnYeFOGFlBR";
                        // Items that already have a URL and SUCCESS state are skipped, so a retry
                        // resends only the items that failed or are not yet sent.
                        for (UploadFile item : mUploadFiles) {
                            if (!TextUtils.isEmpty(item.uploadUrl) && item.state == STATE_SUCCESS) {
                                continue;
                            }
                            File file = new File(item.filePath);
                            InputStream inputStream = null;
                            try {
                                inputStream = new FileInputStream(file);
                                // The file is read into one array and sent Base64-encoded as the
                                // single form field "imageStr", not as a binary part.
                                byte[] data = new byte[inputStream.available()];
                                inputStream.read(data);
                                String imageStr = Base64.encodeToString(data, Base64.DEFAULT);

                                // The fixed boundary string is passed to MultipartUtility, which
                                // builds and sends the multipart body.
                                MultipartUtility multipartUtility = new MultipartUtility(URLUtilsV2.FILE_UPLOAD_IMAGE_STRING, "UTF-8",BOUNDARY);
                                multipartUtility.addFormField("imageStr", imageStr);

                                HttpURLConnection connection = multipartUtility.execute();

                                int status = connection.getResponseCode();
                                StringBuilder response = new StringBuilder();
                                // Only HTTP 200 is parsed. Any other status is thrown into the
                                // catch below, so the item ends up as FAIL.
                                if (status == HttpURLConnection.HTTP_OK) {
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        response.append(line);
                                    }
                                    reader.close();
                                    String json = response.toString();
                                    LogUtil.d(TAG, json);

                                    ResultBean<String> result = GsonUtil.convertToBean(json, new TypeToken<ResultBean<String>>() {
                                    }.getType());

                                    // A status code of 0 counts as success, and the result object
                                    // is taken as the uploaded image's URL.
                                    if (result.getStatusCode() == 0) {
                                        item.state = STATE_SUCCESS;
                                        item.uploadUrl = result.getObject();
                                    } else {
                                        item.state = STATE_FAIL;
                                    }
                                } else {
                                    throw new IOException("Server returned Error status: " + status);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                item.state = STATE_FAIL;
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Sent once after every item has been tried. The handler then clears
                        // isUploading and calls onFinishUpload.
                        mHandler.sendEmptyMessage(MSG_FINISH_UPLOAD_FILE);
                    }
                });
            }
        }
    }

    /**
     * Refreshes the grid to show the new states, then joins the URLs with commas, for example
     * "a,b,c" for three successes. The first item without a URL or SUCCESS stops the loop and
     * leads to the retry dialog. Only a full set of URLs is sent to the order endpoint.
     */
    private void onFinishUpload() {
        boolean allUpload = true;
        mAdapter.notifyDataSetChanged();
        StringBuffer sb = new StringBuffer();
        for (UploadFile bean : mUploadFiles) {
            if (TextUtils.isEmpty(bean.uploadUrl) || bean.state != STATE_SUCCESS) {
                allUpload = false;
                break;
            } else {
                if (sb.length() != 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(bean.uploadUrl);
            }
        }
        if (!allUpload) {
            SweetAlertDialog dialog = SweetDialogUtil.getInstance().showErrorDialog(mContext, "文件上传失败", "");
            // Retry calls uploadImage again, which skips items that already succeeded.
            dialog.setConfirmText("重试").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    uploadImage();
                }
            });
            dialog.setCancelText("返回修改选择");
        } else {
            LogUtil.e(TAG, "所有的都上传了，调接口确认");
            // On status 0 the order number is posted on the event bus and a non-cancellable
            // success dialog is shown. Its cancel button finishes the activity. Otherwise the
            // server message is shown, or a generic error when the message is empty. Volley errors
            // are reported as no network when the device is offline.
            ResponseListener<Object> listener = new ResponseListener<Object>() {
                @Override
                public void onResponse(ResultBean<Object> result) {
                    if (result.getStatusCode() == 0) {
                        BusProvider.getInstance().post(orderNo);

                        SweetAlertDialog successDialog = SweetDialogUtil.getInstance().showSuccessDialog(mContext, "凭证已上传，查看订单详情", "");
                        successDialog.setCancelable(false);
                        successDialog.setConfirmText("确认").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                            }
                        });
                        successDialog.setCancelText("返回").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                finish();
                            }
                        });
                    } else {
                        String string = mContext.getString(R.string.unknow_error);
                        ToastUtil.showShortToast(mContext, !TextUtils.isEmpty(result.getMsg()) ? result.getMsg() : string);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!AppUtils.isNetworkAvailable(mContext)) {
                        ToastUtil.showShortToast(mContext, R.string.network_un_available);
                    } else {
                        ToastUtil.showShortToast(mContext, R.string.unknow_error);
                    }
                }
            };
            String payImage = sb.toString();
            Map<String, String> param = new HashMap<>();
            // The member id comes from preferences and defaults to an empty string when none is
            // stored.
            param.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
            param.put("orderNo", orderNo);
            param.put("payImage", payImage);
            // isUploadAgain comes from the intent and selects the endpoint for the same
            // parameters.
            String url = isUploadAgain ? URLUtilsV2.ORDER_UPLOAD_VOUCHER_AGAIN : URLUtilsV2.ORDER_CONFIRM_PAY;
            CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(url, param, listener) {
                @Override
                protected TypeToken<ResultBean<Object>> getTypeToken() {
                    return new TypeToken<ResultBean<Object>>() {
                    };
                }
            };
            // The tag lets the Volley queue identify this request by TAG.
            request.setTag(TAG);
            VolleySingleton.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Holds the activity weakly so that queued messages do not keep a destroyed activity alive.
     * Messages that arrive after it has been collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final UploadImageActivity activity = (UploadImageActivity) mActivityReference.get();
            if (activity != null) {
                // Each start message shows a progress dialog that cannot be cancelled. The
                // matching finish message dismisses it.
                if (msg.what == MSG_START_RESIZE) {
                    SweetAlertDialog progressDialog = SweetDialogUtil.getInstance().showProgressDialog(activity, "压缩图片", "");
                    progressDialog.setCancelable(false);
                } else if (msg.what == MSG_SUCCESS_RESIZE) {
                    String tempPath = (String) msg.obj;
                    LogUtil.e(TAG, "压缩成功:" + tempPath);
                    // Each resized file is added at the end as READY. The grid is refreshed only
                    // once, on MSG_FINISH_RESIZE.
                    UploadFile bean = new UploadFile(STATE_READY, tempPath);
                    activity.mUploadFiles.addLast(bean);
                } else if (msg.what == MSG_FAIL_RESIZE) {
                    String filePath = (String) msg.obj;
                    // The toast names the source path that could not be processed. Nothing is
                    // added to the list.
                    ToastUtil.showShortToast(activity, "图片：" + filePath + "压缩失败");
                    LogUtil.e(TAG, "压缩失败:" + filePath);
                } else if (msg.what == MSG_FINISH_RESIZE) {
                    SweetDialogUtil.getInstance().dissmissDialog();
                    activity.onSelectedImageChange();
                } else if (msg.what == MSG_START_UPLOAD_FILE) {
                    SweetAlertDialog progressDialog = SweetDialogUtil.getInstance().showProgressDialog(activity, "正在上传图片", "");
                    progressDialog.setCancelable(false);
                    // Set here instead of in uploadImage, and cleared together with the dialog in
                    // the finish branch.
                    activity.isUploading = true;
                } else if (msg.what == MSG_FINISH_UPLOAD_FILE) {
                    SweetDialogUtil.getInstance().dissmissDialog();
                    activity.isUploading = false;
                    activity.onFinishUpload();
                } else {
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Holds one image's temp path, server URL and state. writeToParcel and the Parcel constructor
     * must use the same field order: filePath, uploadUrl, state.
     */
    static class UploadFile implements Parcelable {
        String filePath;
        String uploadUrl;
        int state;

        public UploadFile() {
        }

        public UploadFile(int state, String filePath) {
            this.state = state;
            this.filePath = filePath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.filePath);
            dest.writeString(this.uploadUrl);
            dest.writeInt(this.state);
        }

        protected UploadFile(Parcel in) {
            this.filePath = in.readString();
            this.uploadUrl = in.readString();
            this.state = in.readInt();
        }

        public static final Creator<UploadFile> CREATOR = new Creator<UploadFile>() {
            @Override
            public UploadFile createFromParcel(Parcel source) {
                return new UploadFile(source);
            }

            @Override
            public UploadFile[] newArray(int size) {
                return new UploadFile[size];
            }
        };
    }


    /**
     * Sends the file through a Volley multipart request as a binary "file" part, with device type
     * and file name fields. The parsed string result goes to the given listener.
     */
    private void sendUploadRequest(File file, ResponseListener<String> listener) {
        MultipartRequest<String> request = new MultipartRequest<String>(URLUtilsV2.FILE_UPLOAD_IMAGE, listener) {
            @Override
            protected TypeToken<ResultBean<String>> getTypeToken() {
                return new TypeToken<ResultBean<String>>() {
                };
            }
        };
        request.addFormField("deviceType", "android");
        request.addFormField("fileName", file.getName());
        request.addFilePart("file", file);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }
}

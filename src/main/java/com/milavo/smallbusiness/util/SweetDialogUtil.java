/*
 * Shows SweetAlertDialogs from one shared instance: each show method stores the given context,
 * cancels the dialog shown last through dissmissDialog, builds a new dialog of its type with title
 * and text, shows it and returns it so callers can add listeners or close it. The stored context
 * and dialog are shared by all callers, so a show call from one screen replaces the dialog another
 * screen showed.
 */
package com.milavo.smallbusiness.util;

import android.app.Activity;
import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class SweetDialogUtil {
    /**
     * volatile so a thread reading instance outside the lock sees a fully built object.
     */
    private static volatile SweetDialogUtil instance = null;

    private SweetDialogUtil() {
    }

    public static SweetDialogUtil getInstance() {
        if (instance == null) {
            synchronized (SweetDialogUtil.class) {
                instance = new SweetDialogUtil();
            }
        }
        return instance;
    }

    /**
     * Last dialog shown by any show method; it stays set after cancel.
     */
    private SweetAlertDialog mDialog;
    private Context mContext = null;

    public void dissmissDialog() {
        // Every show method stores its new context before calling this, so the finishing check
        // looks at the screen about to show the next dialog, not the one that showed mDialog. The
        // cast requires that context to be an Activity, or a ClassCastException is thrown.
        if (null == mDialog || ((Activity) mContext).isFinishing()) {
            return;
        }
        mDialog.cancel();
    }

    public SweetAlertDialog showSuccessDialog(Context context,String stitle,String sContentText) {
        mContext = context;
        dissmissDialog();
        mDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(stitle)
                .setContentText(sContentText);
        mDialog.show();
        return mDialog;
    }

    /**
     * The other show methods follow this same pattern and differ only in the SweetAlertDialog type
     * constant.
     */
    public SweetAlertDialog showDialog(Context context,String stitle,String sContentText) {
        mContext = context;
        dissmissDialog();
        mDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(stitle)
                .setContentText(sContentText);
        mDialog.show();
        return mDialog;
    }

    public SweetAlertDialog showErrorDialog(Context context,String stitle,String sContentText) {
        mContext = context;
        dissmissDialog();
        mDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(stitle)
                .setContentText(sContentText);
        mDialog.show();
        return mDialog;
    }

    public SweetAlertDialog showWarnigDialog(Context context,String stitle,String sContentText) {
        mContext = context;
        dissmissDialog();
        mDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(stitle)
                .setContentText(sContentText);
        mDialog.show();
        return mDialog;
    }

    public SweetAlertDialog showProgressDialog(Context context,String stitle,String sContentText) {
        mContext = context;
        dissmissDialog();
        mDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(stitle)
                .setContentText(sContentText);
        mDialog.show();
        return mDialog;
    }


    /**
     * inconId is passed to setCustomImage as the drawable resource for the custom image.
     */
    public SweetAlertDialog showCustomIconDialog(Context context,String stitle,String sContentText,int inconId) {
        mContext = context;
        dissmissDialog();
        mDialog = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setTitleText(stitle)
                .setContentText(sContentText)
                .setCustomImage(inconId);
        mDialog.show();
        return mDialog;
    }
}

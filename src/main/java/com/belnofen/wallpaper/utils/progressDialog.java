package com.belnofen.wallpaper.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog of the app: showProgress replaces any dialog still showing, and
 * cancelProgress closes it.
 */
public class progressDialog {
    private static progressDialog sInstance;
    private ProgressDialog mDialog;

    public static synchronized progressDialog getInstance() {
        if (sInstance == null) {
            sInstance = new progressDialog();
        }
        return sInstance;
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        cancelProgress();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    public void cancelProgress() {
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                // the window of a finished activity is already gone
                e.printStackTrace();
            }
            mDialog = null;
        }
    }
}

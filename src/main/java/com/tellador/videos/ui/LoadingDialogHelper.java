/*
 * Shows and hides an indeterminate spinner carrying the loading message, keeping the current
 * dialog in one field that show and dismiss share.
 */
package com.tellador.videos.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.theenglish.daily.ted.R;

/**
 * One spinner dialog at a time: show replaces a dialog still open, dismiss closes it.
 */
public class LoadingDialogHelper {

    private ProgressDialog progressDialog;

    public void show(Context context) {
        // Without this, an earlier dialog would stay on screen with no reference left to close it.
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();
    }

    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so a later dismiss finds null and
        // does nothing.
        progressDialog = null;
    }
}

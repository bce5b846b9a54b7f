package com.tellador.videos.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.theenglish.daily.ted.R;

/**
 * An AlertDialog.Builder that always uses the light AppCompat alert theme, whatever the theme of
 * the screen that opens it.
 */
public class ThemedAlertDialogBuilder extends AlertDialog.Builder {

    public ThemedAlertDialogBuilder(Context context) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
    }
}

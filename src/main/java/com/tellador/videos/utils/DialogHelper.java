/*
 * Shows two kinds of modal dialog and reports the user's choice through a callback. The confirm
 * dialog is an AlertDialog whose window content is replaced by a custom layout once it is on
 * screen. Its texts are filled in, and each of its two buttons closes it before notifying a
 * ConfirmCallback. The list dialog uses the AppCompat builder and reports the zero-based index of
 * the tapped item.
 */
package com.tellador.videos.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.theenglish.daily.ted.R;

public class DialogHelper {

    /**
     * The callback must be non-null, because both buttons call it without a check. Closing the
     * dialog with the back key, which cancelable allows, calls neither onConfirm nor onCancel. The
     * question goes through setHtmlText, so it may carry markup, while the headline is plain text.
     */
    public static AlertDialog showConfirmDialog(Context context, boolean cancelable,
                                                String headline, String question,
                                                String positive, String negative,
                                                final ConfirmCallback callback) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(cancelable);
        // show() comes before setContentView, because AlertDialog installs its own layout when
        // first shown and would otherwise replace the custom one.
        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setContentView(R.layout.dialog_comfirm);

        Button btnOK = window.findViewById(R.id.btnOK);
        Button btnCancel = window.findViewById(R.id.btnCancel);
        btnOK.setText(positive);
        btnCancel.setText(negative);

        TextView tvQuestion = window.findViewById(R.id.tvQuestion);
        TextViewUtils.setHtmlText(tvQuestion, question);

        TextView tvHeadline = window.findViewById(R.id.txtdown);
        tvHeadline.setText(headline);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback may open
                // another dialog with this one already gone.
                dialog.dismiss();
                callback.onConfirm();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });

        return dialog;
    }

    public static void showListDialog(Context context, String title, String[] items,
                                      final OnItemSelectedListener listener) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is zero-based into items; tapping an item also closes the dialog,
                // which is the builder's default. The listener must be non-null.
                listener.onItemSelected(which);
            }
        });
        builder.show();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

}

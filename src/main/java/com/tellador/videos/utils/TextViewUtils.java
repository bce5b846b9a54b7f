/*
 * Helpers for a TextView: reading its selected text and showing HTML in it.
 */
package com.tellador.videos.utils;

import android.os.Build;
import android.text.Html;
import android.widget.TextView;

/**
 * Class that provides utilities methods for TextViews
 */
public class TextViewUtils {

    /**
     * Returns null when nothing is selected or the selection is empty. A backwards selection, such
     * as start 7 and end 3, gives the characters from 3 up to 6.
     */
    public static String getSelectedText(TextView textView) {
        int selectionEnd;
        int selectionStart = textView.getSelectionStart();
        if (selectionStart < 0 || selectionStart == (selectionEnd = textView.getSelectionEnd())) {
            return null;
        }
        CharSequence charSequence = textView.getText();
        return String.valueOf(selectionStart > selectionEnd ? charSequence.subSequence(selectionEnd, selectionStart) : charSequence.subSequence(selectionStart, selectionEnd));
    }

    @SuppressWarnings("deprecation")
    public static void setHtmlText(TextView textView, String fragmentText) {
        // Android 7.0 (API 24) and later take a mode flag, and FROM_HTML_MODE_LEGACY keeps the
        // parsing of the older one-argument call used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(fragmentText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(fragmentText));
        }
    }
}

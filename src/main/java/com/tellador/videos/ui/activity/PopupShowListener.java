/*
 * Fills in the translate popup once it is shown and fetches a translation of the caption text. The
 * task supplies the activity and the anchor, and the popup view supplies the widgets. onShow saves
 * the popup height and wires the close and option handlers. It then either sends one Volley GET to
 * the translate endpoint or, with no network, shows the no-network notice at once. Every reply or
 * error path hides the progress bar and shows either the translated text or the notice.
 */
package com.tellador.videos.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.theenglish.daily.ted.R;
import com.tellador.videos.utils.NetworkUtils;
import com.tellador.videos.utils.encrypt.JNIUtils;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.TranslationParser;
import com.tellador.videos.utils.AppUtils;

import com.michael.easydialog.EasyDialog;

import java.net.MalformedURLException;
import java.net.URL;

class PopupShowListener implements EasyDialog.OnEasyDialogShow {
    final TranslatePopupTask translatePopupTask;
    /**
     * Root of the inflated popup layout; every widget looked up in onShow comes from it.
     */
    final View popupView;

    PopupShowListener(
            TranslatePopupTask task,
            View view) {

        this.translatePopupTask = task;
        this.popupView = view;
    }

    @Override
    public void onShow() {
        // The measured height plus 40 is saved, e.g. a 300-pixel popup is stored as 340.
        AppPrefs.putIntPref(translatePopupTask.talkActivity,
                "PREF_HEIGHT_POPUP_TRANSLATE", popupView.getHeight() + 40);

        final TextView tvInput = popupView.findViewById(R.id.tvInput);
        final TextView tvOutput = popupView.findViewById(R.id.tvOutput);
        final TextView tvOption = popupView.findViewById(R.id.tvOption);
        final TextView tvOutputLanguage = popupView.findViewById(R.id.tvOutputLanguage);
        final TextView tvNoNetwork = popupView.findViewById(R.id.tvNoNetwork);
        final ProgressBar progressBar = popupView.findViewById(R.id.progressBar);
        final ImageView imgClose = popupView.findViewById(R.id.imgClose);

        imgClose.setOnClickListener(new PopupCloseClickListener(this));
        tvOption.setOnClickListener(new PopupOptionClickListener(this));
        tvInput.setText(translatePopupTask.talkActivity.captionText);
        // The label shows the saved language name, or Hindi when none is saved; the target code
        // below defaults to hi, so the two defaults agree.
        tvOutputLanguage.setText(AppPrefs.getStringPref(translatePopupTask.talkActivity, "PREF_TRANSLATE_LANGUAGE", "Hindi"));

        if (NetworkUtils.isNetworkConnected(translatePopupTask.talkActivity)) {
            String currentCode = AppPrefs.getStringPref(translatePopupTask.talkActivity, "PREF_TRANSLATE_CODE", "hi");
            try {
                // The source language is fixed to English, and the caption is URL-encoded so
                // spaces and symbols survive the query string.
                String translateUrl = AppPrefs.getTranslateUrl(translatePopupTask.talkActivity) + "/language/translate/v2" +
                        "?key=" + JNIUtils.getTranslateAPIkey(translatePopupTask.talkActivity) +
                        "&source=en" +
                        "&target=" + currentCode + "&q=" + AppUtils.encodeUrl(translatePopupTask.talkActivity.captionText);

                StringRequest strReq = new StringRequest(Request.Method.GET,
                        new URL(translateUrl).toString(), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        // A null or empty parse result is treated like a failure: the notice is
                        // shown instead of a blank output.
                        String translated = TranslationParser.parseTranslatedText(s);
                        if (translated != null && !translated.isEmpty()) {
                            tvOutput.setText(translated);
                        } else {
                            tvNoNetwork.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request shows the same notice as an empty result.
                        Log.e("ky.nd", "onErrorResponse: " + error.toString());
                        tvNoNetwork.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
                // A new request queue is created each time a popup is shown.
                Volley.newRequestQueue(translatePopupTask.talkActivity).add(strReq);
            } catch (MalformedURLException e) {
                // If the URL cannot be built, only a log entry is written.
                Log.e("ky.nd", "callGoogleToTranslate: ", e);
            }
        } else {
            tvNoNetwork.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}

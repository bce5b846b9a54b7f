/*
 * Reaches the activity through the show listener's task, the same chain the close handler uses, so
 * it acts on whichever popup the activity currently stores in translatePopup.
 */
package com.tellador.videos.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Option text handler. It dismisses the stored popup first, then opens ConfigTranslateActivity.
 */
class PopupOptionClickListener implements View.OnClickListener {
    final PopupShowListener popupShowListener;

    PopupOptionClickListener(PopupShowListener listener) {
        this.popupShowListener = listener;
    }

    @Override
    public void onClick(View v) {
        popupShowListener.translatePopupTask.talkActivity.translatePopup.dismiss();
        // The talk activity is the context for the new screen, not the popup view.
        popupShowListener.translatePopupTask.talkActivity.startActivity(new Intent(popupShowListener.translatePopupTask.talkActivity, ConfigTranslateActivity.class));
    }
}

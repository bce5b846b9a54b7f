package com.tellador.videos.ui.activity;

import android.view.View;

/**
 * Close icon handler that dismisses the popup stored in translatePopup.
 */
class PopupCloseClickListener implements View.OnClickListener {
    final PopupShowListener popupShowListener;

    PopupCloseClickListener(PopupShowListener listener) {
        this.popupShowListener = listener;
    }

    @Override
    public void onClick(View view) {
        popupShowListener.translatePopupTask.talkActivity.translatePopup.dismiss();
    }
}

package com.tellador.videos.ui.activity;

import e.c.a.a;

/**
 * When the popup reports dismissal, sets the anchor view's text back to talkActivity.selectedText.
 */
class PopupDismissListener implements a.f_2 {
    final TranslatePopupTask translatePopupTask;

    PopupDismissListener(TranslatePopupTask task) {
        this.translatePopupTask = task;
    }

    @Override
    public void a() {
        translatePopupTask.anchorView.setText(translatePopupTask.talkActivity.selectedText);
    }
}

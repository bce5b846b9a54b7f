/*
 * Once the translate popup closes, this puts the activity's selectedText back into the anchor
 * caption view, replacing whatever that view shows.
 */
package com.tellador.videos.ui.activity;

import com.michael.easydialog.EasyDialog;

class PopupDismissListener implements EasyDialog.OnEasyDialogDismissed {
    final TranslatePopupTask translatePopupTask;

    PopupDismissListener(TranslatePopupTask task) {
        this.translatePopupTask = task;
    }

    @Override
    public void onDismissed() {
        translatePopupTask.anchorView.setText(translatePopupTask.talkActivity.selectedText);
    }
}

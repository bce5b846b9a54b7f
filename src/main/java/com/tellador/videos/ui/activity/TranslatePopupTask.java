package com.tellador.videos.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.theenglish.daily.ted.R;
import com.tellador.videos.utils.TextViewUtils;

import com.michael.easydialog.EasyDialog;

/**
 * Shows a translate popup anchored to the caption view for its selected text. The popup is stored
 * in talkActivity.translatePopup so the close and option listeners can reach it.
 */
class TranslatePopupTask implements Runnable {
    final TextView anchorView;
    final TalkDetailsFragImpActivity talkActivity;

    TranslatePopupTask(
            TalkDetailsFragImpActivity activity,
            TextView view) {
        this.talkActivity = activity;
        this.anchorView = view;
    }

    @Override
    public void run() {
        talkActivity.captionText = TextViewUtils.getSelectedText(anchorView);
        // With no selection nothing is shown, and translatePopup keeps its previous popup.
        if (talkActivity.captionText == null || talkActivity.captionText.isEmpty()) return;

        // Inflated without a parent. PopupShowListener later reads this view's height and child
        // views.
        final View popupView = talkActivity.getLayoutInflater().inflate(R.layout.popup_translate, null);
        EasyDialog popup = new EasyDialog(talkActivity);
        popup.setLayout(popupView);
        popup.setBackgroundColor(talkActivity.getResources().getColor(R.color.white));
        popup.setLocationByAttachedView(anchorView);
        popup.setGravity(EasyDialog.GRAVITY_BOTTOM);
        popup.setTouchOutsideDismiss(true);
        popup.setMatchParent(false);
        popup.setMarginLeftAndRight(24, 24);
        popup.setOutsideColor(talkActivity.getResources().getColor(R.color.colorDim));
        popup.setOnEasyDialogShow(new PopupShowListener(this, popupView));
        popup.setOnEasyDialogDismissed(new PopupDismissListener(this));
        popup.show();
        talkActivity.translatePopup = popup;
    }
}

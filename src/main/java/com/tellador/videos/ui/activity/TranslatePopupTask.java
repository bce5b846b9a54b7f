package com.tellador.videos.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.theenglish.daily.ted.R;
import com.tellador.videos.utils.TextViewUtils;

import e.c.a.a;

/**
 * Shows a translate popup anchored to the caption view for its selected text. The popup is stored
 * in talkActivity.cacheHelper so the close and option listeners can reach it.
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
        // With no selection nothing is shown, and cacheHelper keeps its previous popup.
        if (talkActivity.captionText == null || talkActivity.captionText.isEmpty()) return;

        // Inflated without a parent. PopupShowListener later reads this view's height and child
        // views.
        final View popupView = talkActivity.getLayoutInflater().inflate(R.layout.popup_translate, null);
        a popup = new a(talkActivity);
        popup.v(popupView);
        popup.t(talkActivity.getResources().getColor(R.color.white));
        popup.x(anchorView);
        popup.u(1);
        popup.D(true);
        popup.z(false);
        popup.y(24, 24);
        popup.C(talkActivity.getResources().getColor(R.color.colorDim));
        popup.B(new PopupShowListener(this, popupView));
        popup.A(new PopupDismissListener(this));
        popup.E();
        talkActivity.cacheHelper = popup;
    }
}

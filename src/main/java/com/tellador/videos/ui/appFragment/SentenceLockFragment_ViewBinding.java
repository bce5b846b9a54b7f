/*
 * Generated ButterKnife binding for the lock screen: it stores the layout, header and unlock
 * button in the fragment's fields and routes unlock button clicks to onButtonUnlockClick. It keeps
 * its own reference to the button view, so unbind can remove the click listener as well as null
 * out the fields.
 */
package com.tellador.videos.ui.appFragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.theenglish.daily.ted.R;

public class SentenceLockFragment_ViewBinding implements Unbinder {
    private SentenceLockFragment target;
    private View unlockButtonView;

    public SentenceLockFragment_ViewBinding(final SentenceLockFragment target, View source) {
        this.target = target;
        target.lockedSentenceLayout = Utils.findRequiredViewAsType(source, R.id.locked_sentence_layout, "field 'lockedSentenceLayout'", RelativeLayout.class);
        target.lockSentenceHeader = Utils.findRequiredViewAsType(source, R.id.lock_sentence_header, "field 'lockSentenceHeader'", TextView.class);
        View view;
        // The button is looked up once and then cast, because the same view serves both the field
        // and the click method.
        view = Utils.findRequiredView(source, R.id.button_unlock, "field 'lockSentenceButtonUnlock' and method 'onButtonUnlockClick'");
        target.lockSentenceButtonUnlock = Utils.castView(view, R.id.button_unlock, "field 'lockSentenceButtonUnlock'", Button.class);
        // Kept so unbind can reach the button after the fragment's field is cleared.
        unlockButtonView = view;
        // DebouncingOnClickListener filters rapid repeat clicks, so a double tap opens one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonUnlockClick();
            }
        });
    }

    @Override
    public void unbind() {
        SentenceLockFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lockedSentenceLayout = null;
        target.lockSentenceHeader = null;
        target.lockSentenceButtonUnlock = null;

        // Removing the listener drops the anonymous class's captured reference to the fragment.
        unlockButtonView.setOnClickListener(null);
        unlockButtonView = null;
    }
}

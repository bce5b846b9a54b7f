/*
 * Generated ButterKnife binding that looks up the two sentence TextViews and the chip FlowLayout
 * by id in the inflated root and stores them in the fragment's fields; unbind clears those fields
 * and throws if called a second time.
 */
package com.tellador.videos.ui.appFragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nex3z.flowlayout.FlowLayout;
import com.theenglish.daily.ted.R;

public class ActiveSentenceFragment_ViewBinding implements Unbinder {
    private ActiveSentenceFragment target;

    /**
     * Runs from ButterKnife.bind in onCreateView, so the fields are set before the fragment fills
     * them.
     */
    public ActiveSentenceFragment_ViewBinding(ActiveSentenceFragment target, View source) {
        this.target = target;

        target.engSentenceTv = Utils.findRequiredViewAsType(source, R.id.eng_sentence_tv, "field 'engSentenceTv'", TextView.class);
        target.transSentenceTv = Utils.findRequiredViewAsType(source, R.id.trans_sentence_tv, "field 'transSentenceTv'", TextView.class);
        target.mFlowLayoutList = Utils.findRequiredViewAsType(source, R.id.flow_layout_list, "field 'mFlowLayoutList'", FlowLayout.class);
    }

    @Override
    public void unbind() {
        ActiveSentenceFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.engSentenceTv = null;
        target.transSentenceTv = null;
        target.mFlowLayoutList = null;
    }
}

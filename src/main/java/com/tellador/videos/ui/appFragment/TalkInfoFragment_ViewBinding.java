/*
 * Generated ButterKnife binding that looks up the coordinator root and the six TextViews of the
 * talk info layout by id and stores them in the fragment's fields. unbind sets every field back to
 * null, which is what makes updateTalk skip its writes, and throws if called a second time. The
 * binding keeps only the fragment reference, cleared on unbind.
 */
package com.tellador.videos.ui.appFragment;

import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.theenglish.daily.ted.R;

public class TalkInfoFragment_ViewBinding implements Unbinder {
  private TalkInfoFragment target;

  /**
   * Runs from ButterKnife.bind in onCreateView, before applyTheme and applyTextScale use these
   * fields.
   */
  public TalkInfoFragment_ViewBinding(TalkInfoFragment target, View source) {
    this.target = target;

    target.rootViewCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.info_fragment_rootview, "field 'rootViewCoordinatorLayout'", CoordinatorLayout.class);
    target.aboutPresenterContainerTV = Utils.findRequiredViewAsType(source, R.id.about_presenter_container_tv, "field 'aboutPresenterContainerTV'", TextView.class);
    target.aboutPresenterTitleTv = Utils.findRequiredViewAsType(source, R.id.about_presenter_title_tv, "field 'aboutPresenterTitleTv'", TextView.class);
    target.aboutTalkContainerTv = Utils.findRequiredViewAsType(source, R.id.about_talk_content_tv, "field 'aboutTalkContainerTv'", TextView.class);
    target.aboutTalkTitleTv = Utils.findRequiredViewAsType(source, R.id.about_talk_title_tv, "field 'aboutTalkTitleTv'", TextView.class);
    target.talkTitleTV = Utils.findRequiredViewAsType(source, R.id.talk_title_tv, "field 'talkTitleTV'", TextView.class);
    target.talkPresenterTV = Utils.findRequiredViewAsType(source, R.id.talk_presenter_tv, "field 'talkPresenterTV'", TextView.class);
  }

  @Override
  public void unbind() {
    TalkInfoFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootViewCoordinatorLayout = null;
    target.aboutPresenterContainerTV = null;
    target.aboutPresenterTitleTv = null;
    target.aboutTalkContainerTv = null;
    target.aboutTalkTitleTv = null;
    target.talkTitleTV = null;
    target.talkPresenterTV = null;
  }
}

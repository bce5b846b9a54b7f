/*
 * Connects ActiveDetailListeningActivity to its layout: the constructor looks up each view by id,
 * casts it into the matching activity field, and sets debounced click listeners that call
 * onPlayPauseButtonClicked and onPlaySpeedTvClicked. Lookups go through ButterKnife's
 * required-view helpers, which fail with an error naming the field if an id is missing or has the
 * wrong type. unbind nulls the fields and listeners and can only run once.
 */
package com.tellador.videos.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.theenglish.daily.ted.R;

public class ActiveDetailListeningActivity_ViewBinding implements Unbinder {
  private ActiveDetailListeningActivity target;

  /**
   * Kept so unbind can detach the click listener it set.
   */
  private View playPauseBtnIvView;

  private View playSpeedTvView;

  public ActiveDetailListeningActivity_ViewBinding(final ActiveDetailListeningActivity target,
      View source) {
    this.target = target;

    View view;
    target.mVideoViewBackground = Utils.findRequiredViewAsType(source, R.id.video_view_bg, "field 'mVideoViewBackground'", FrameLayout.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.play_pause_btn_iv, "field 'playPauseBtnIv' and method 'onPlayPauseButtonClicked'");
    target.playPauseBtnIv = Utils.castView(view, R.id.play_pause_btn_iv, "field 'playPauseBtnIv'", ImageView.class);
    playPauseBtnIvView = view;
    // DebouncingOnClickListener ignores a second click posted before the first is handled, so
    // rapid taps do not toggle playback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.playSpeedTv, "field 'playSpeedTv' and method 'onPlaySpeedTvClicked'");
    target.playSpeedTv = Utils.castView(view, R.id.playSpeedTv, "field 'playSpeedTv'", TextView.class);
    playSpeedTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlaySpeedTvClicked();
      }
    });
    target.currentCaptionStatus = Utils.findRequiredViewAsType(source, R.id.current_caption_status, "field 'currentCaptionStatus'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ActiveDetailListeningActivity target = this.target;
    // A second unbind call throws, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoViewBackground = null;
    target.mVideoView = null;
    target.playPauseBtnIv = null;
    target.playSpeedTv = null;
    target.currentCaptionStatus = null;
    target.viewPager = null;

    // Listeners are removed as well, so a later click cannot call into the unbound activity.
    playPauseBtnIvView.setOnClickListener(null);
    playPauseBtnIvView = null;
    playSpeedTvView.setOnClickListener(null);
    playSpeedTvView = null;
  }
}

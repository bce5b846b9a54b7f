/*
 * Connects a TalkDetailsFragImpActivity to the views of its inflated layout using ButterKnife's
 * Unbinder contract. The constructor looks up each view by resource id under a root view, casts it
 * and stores it in a field of the activity. For clickable views it also attaches a debouncing
 * click listener that forwards the click to a handler method on the activity. The binding keeps
 * the activity reference and every view that got a listener, so that unbind can later null the
 * activity's view fields and detach those listeners. The constructor must run once, after the
 * layout exists, and unbind may be called only once; a second call throws.
 */
package com.tellador.videos.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.material.tabs.TabLayout;
import com.theenglish.daily.ted.R;

/**
 * The binding holds two kinds of state: the activity it fills in, and every view that has a click
 * listener attached, which unbind later needs.
 */
public class TalkDetailsFragImpActivity_ViewBinding implements Unbinder {
  /**
   * This is non-null from construction until unbind. unbind also uses it as its "already cleared"
   * flag, so it is the only reference to the activity that the binding keeps.
   */
  private TalkDetailsFragImpActivity target;

  /**
   * This field and the fifteen below keep each view that got a click listener in the constructor.
   * unbind can then detach the listener without looking the view up again.
   */
  private View viewNoInternetFoundButton;

  private View viewDownloadOfflineBt;

  private View viewRepeatOneBtn;

  private View viewControlBarExpand;

  private View viewControlBarBt21;

  private View viewControlBarBt22;

  private View viewPreviousCaption;

  private View viewNextCaption;

  private View viewRecordPauseButton;

  private View viewPlayRecordedFileButton;

  private View viewControlBarBt1;

  private View viewControlBarBt2;

  private View viewControlBarBt3;

  private View viewControlBarBt23;

  private View viewControlBarBt24;

  private View viewCloseRecorderBt;

  /**
   * The constructor runs every lookup eagerly and in order. The first id missing from the layout,
   * or the first view of the wrong type, fails the whole binding with an exception that quotes the
   * descriptive string. The activity's fields set before that point stay set.
   */
  public TalkDetailsFragImpActivity_ViewBinding(final TalkDetailsFragImpActivity target,
      View source) {
    this.target = target;

    // This one variable is reused for each view that needs both a field and a listener. That view
    // is looked up once as a plain View, then cast into the field and also kept untyped in a
    // binding field.
    View view;
    target.noInternetFound = Utils.findRequiredViewAsType(source, R.id.noInternetFound, "field 'noInternetFound'", RelativeLayout.class);
    target.noInternetFoundHeader = Utils.findRequiredViewAsType(source, R.id.noInternetFoundHeader, "field 'noInternetFoundHeader'", TextView.class);
    target.noInternetFoundLogo = Utils.findRequiredViewAsType(source, R.id.noInternetFoundLogo, "field 'noInternetFoundLogo'", ImageView.class);
    target.noInternetFoundBody = Utils.findRequiredViewAsType(source, R.id.noInternetFoundBody, "field 'noInternetFoundBody'", TextView.class);
    // The description names both the field and the handler method, so the error text covers either
    // use of this view.
    view = Utils.findRequiredView(source, R.id.noInternetFoundButton, "field 'noInternetFoundButton' and method 'reloadButtonClick'");
    // castView checks this view against TextView and throws if it is not one. The field only
    // receives a value that passed the check.
    target.noInternetFoundButton = Utils.castView(view, R.id.noInternetFoundButton, "field 'noInternetFoundButton'", TextView.class);
    viewNoInternetFoundButton = view;
    // A DebouncingOnClickListener drops rapid repeat clicks, so one tap cannot run the handler
    // twice in quick succession. The anonymous listener captures target, which is why unbind must
    // detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This handler receives the clicked view, as does the handler for the download button
        // below. Most other handlers here take no argument.
        target.reloadButtonClick(v);
      }
    });
    // Field names do not always match ids. For example, rootContentView is stored in
    // rootContentViewLV and imageView in thumbnailIv. The quoted string names the field, not the
    // id.
    target.rootContentViewLV = Utils.findRequiredViewAsType(source, R.id.rootContentView, "field 'rootContentViewLV'", LinearLayout.class);
    target.thumbnailIv = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'thumbnailIv'", ImageView.class);
    target.thumbCourtesyIv = Utils.findRequiredViewAsType(source, R.id.thumbCourtesy, "field 'thumbCourtesyIv'", ImageView.class);
    target.firstPlayBtnIv = Utils.findRequiredViewAsType(source, R.id.first_play_btn_iv, "field 'firstPlayBtnIv'", ImageView.class);
    target.prevBtnIv = Utils.findRequiredViewAsType(source, R.id.prev_btn_iv, "field 'prevBtnIv'", ImageView.class);
    target.playPauseBtnIv = Utils.findRequiredViewAsType(source, R.id.play_pause_btn_iv, "field 'playPauseBtnIv'", ImageView.class);
    target.nextBtnIv = Utils.findRequiredViewAsType(source, R.id.next_btn_iv, "field 'nextBtnIv'", ImageView.class);
    target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.current_timeTv, "field 'mCurrentTime'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.durationTv, "field 'mDuration'", TextView.class);
    // The id timeTextTv1 is bound to the translation caption field and timeTextTv2 to the English
    // caption field. To move a caption, change the layout ids, not this mapping.
    target.translationCaptionTv = Utils.findRequiredViewAsType(source, R.id.timeTextTv1, "field 'translationCaptionTv'", TextView.class);
    target.englishCaptionTv = Utils.findRequiredViewAsType(source, R.id.timeTextTv2, "field 'englishCaptionTv'", TextView.class);
    target.mProgressSb = Utils.findRequiredViewAsType(source, R.id.progressSb, "field 'mProgressSb'", SeekBar.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.video_controler_background, "field 'controlLayout'", LinearLayout.class);
    // The field name mentions both download and delete, but the only handler bound here is
    // downloadOfflineClicked. Any choice between the two actions happens inside that method.
    view = Utils.findRequiredView(source, R.id.downloadOfflineBt, "field 'downloadDeleteOfflineBtIV' and method 'downloadOfflineClicked'");
    target.downloadDeleteOfflineBtIV = Utils.castView(view, R.id.downloadOfflineBt, "field 'downloadDeleteOfflineBtIV'", ImageView.class);
    viewDownloadOfflineBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadOfflineClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.repeat_one_btn, "field 'repeatOneBt' and method 'onRepeatOneBtClick'");
    target.repeatOneBt = Utils.castView(view, R.id.repeat_one_btn, "field 'repeatOneBt'", ImageView.class);
    viewRepeatOneBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRepeatOneBtClick(v);
      }
    });
    target.slidingTabsBg = Utils.findRequiredViewAsType(source, R.id.sliding_tabs_bg, "field 'slidingTabsBg'", LinearLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.download_progress, "field 'mProgressBar'", ProgressBar.class);
    target.controlBar = Utils.findRequiredViewAsType(source, R.id.control_bar, "field 'controlBar'", LinearLayout.class);
    // This container is a RelativeLayout that is clickable as a whole. Its arrow image is bound
    // separately, two lines below, as imageControlBarExpand, so the handler can change the icon.
    view = Utils.findRequiredView(source, R.id.control_bar_expand, "field 'controlBarExpand' and method 'onControlBarExpandClicked'");
    target.controlBarExpand = Utils.castView(view, R.id.control_bar_expand, "field 'controlBarExpand'", RelativeLayout.class);
    viewControlBarExpand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControlBarExpandClicked();
      }
    });
    target.extraControlBar = Utils.findRequiredViewAsType(source, R.id.extra_control_bar, "field 'extraControlBar'", LinearLayout.class);
    target.imageControlBarExpand = Utils.findRequiredViewAsType(source, R.id.image_control_bar_expand, "field 'imageControlBarExpand'", ImageView.class);
    // The second-row buttons 2_1 and 2_2 are LinearLayouts stored on the activity. 2_3 and 2_4
    // further down are only given listeners.
    view = Utils.findRequiredView(source, R.id.controlBarBt_2_1, "field 'controlBarBt_2_1' and method 'onControlBar21Clicked'");
    target.controlBarBt_2_1 = Utils.castView(view, R.id.controlBarBt_2_1, "field 'controlBarBt_2_1'", LinearLayout.class);
    viewControlBarBt21 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControlBar21Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.controlBarBt_2_2, "field 'controlBarBt_2_2' and method 'onControlBar22Clicked'");
    target.controlBarBt_2_2 = Utils.castView(view, R.id.controlBarBt_2_2, "field 'controlBarBt_2_2'", LinearLayout.class);
    viewControlBarBt22 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControlBar22Clicked();
      }
    });
    target.recorderBackgroundLayout = Utils.findRequiredViewAsType(source, R.id.recorder_layout_bg, "field 'recorderBackgroundLayout'", RelativeLayout.class);
    target.bottomFragmentBackgroundLayout = Utils.findRequiredViewAsType(source, R.id.bottom_fragment_layout_bg, "field 'bottomFragmentBackgroundLayout'", LinearLayout.class);
    // The previous and next caption arrows belong to the recorder panel. Their handlers take no
    // view argument.
    view = Utils.findRequiredView(source, R.id.previous_caption, "field 'previousCaptionRecordIv' and method 'previousCaptionClicked'");
    target.previousCaptionRecordIv = Utils.castView(view, R.id.previous_caption, "field 'previousCaptionRecordIv'", ImageView.class);
    viewPreviousCaption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previousCaptionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_caption, "field 'nextCaptionRecordIv' and method 'nextCaptionClicked'");
    target.nextCaptionRecordIv = Utils.castView(view, R.id.next_caption, "field 'nextCaptionRecordIv'", ImageView.class);
    viewNextCaption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextCaptionClicked();
      }
    });
    target.currentCaptionIndexRecordTv = Utils.findRequiredViewAsType(source, R.id.current_caption_index, "field 'currentCaptionIndexRecordTv'", TextView.class);
    target.currentRecorderCaptionTv = Utils.findRequiredViewAsType(source, R.id.recorder_caption_tv, "field 'currentRecorderCaptionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.record_pause_button, "field 'recordPauseButton' and method 'onRecordButtonClicked'");
    target.recordPauseButton = Utils.castView(view, R.id.record_pause_button, "field 'recordPauseButton'", ImageView.class);
    viewRecordPauseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecordButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_recorded_file_button, "field 'playRecordedFileButton' and method 'onPlayRecordedFileButtonClicked'");
    target.playRecordedFileButton = Utils.castView(view, R.id.play_recorded_file_button, "field 'playRecordedFileButton'", ImageView.class);
    viewPlayRecordedFileButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayRecordedFileButtonClicked();
      }
    });
    // mVideoView is the ExoMedia VideoView that plays the talk. It must exist in the layout like
    // every other view here, or the constructor throws.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_play_activity_video_view, "field 'mVideoView'", VideoView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    // From here on the lookups have no activity field. The description mentions only the method,
    // and the view is kept solely in this binding so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.controlBarBt_1, "method 'onControlBar1Clicked'");
    viewControlBarBt1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControlBar1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.controlBarBt_2, "method 'onControlBar2Clicked'");
    viewControlBarBt2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControlBar2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.controlBarBt_3, "method 'onControlBar3Clicked'");
    viewControlBarBt3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControlBar3Clicked();
      }
    });
    // The ids controlBarBt_2_3 and controlBarBt_2_4 complete the second control row, while 2_1 and
    // 2_2 were bound earlier with fields.
    view = Utils.findRequiredView(source, R.id.controlBarBt_2_3, "method 'onControlBar23Clicked'");
    viewControlBarBt23 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControlBar23Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.controlBarBt_2_4, "method 'onControlBar24Clicked'");
    viewControlBarBt24 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControlBar24Clicked();
      }
    });
    // The close button for the recorder is the last lookup. If all the earlier ids resolve, this
    // is the last place the constructor can fail.
    view = Utils.findRequiredView(source, R.id.close_recorder_bt, "method 'closeRecorderClicked'");
    viewCloseRecorderBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeRecorderClicked();
      }
    });
  }

  /**
   * unbind undoes the constructor in two passes. First it nulls the activity's view fields, then
   * it detaches and forgets each listener-bearing view.
   */
  @Override
  public void unbind() {
    // Reading target into a local variable before clearing it lets the rest of the method keep
    // working on the activity after the binding's own reference is gone.
    TalkDetailsFragImpActivity target = this.target;
    // A second unbind, or an unbind after a failed constructor that left the binding unset, ends
    // here with an exception and leaves everything unchanged.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields stops the activity from holding views of a layout it no longer uses.
    // Any activity code that touches them after unbind will see null.
    target.noInternetFound = null;
    target.noInternetFoundHeader = null;
    target.noInternetFoundLogo = null;
    target.noInternetFoundBody = null;
    target.noInternetFoundButton = null;
    target.rootContentViewLV = null;
    target.thumbnailIv = null;
    target.thumbCourtesyIv = null;
    target.firstPlayBtnIv = null;
    target.prevBtnIv = null;
    target.playPauseBtnIv = null;
    target.nextBtnIv = null;
    target.mCurrentTime = null;
    target.mDuration = null;
    target.translationCaptionTv = null;
    target.englishCaptionTv = null;
    target.mProgressSb = null;
    target.controlLayout = null;
    target.downloadDeleteOfflineBtIV = null;
    target.repeatOneBt = null;
    target.slidingTabsBg = null;
    target.tabLayout = null;
    target.mProgressBar = null;
    target.controlBar = null;
    target.controlBarExpand = null;
    target.extraControlBar = null;
    target.imageControlBarExpand = null;
    target.controlBarBt_2_1 = null;
    target.controlBarBt_2_2 = null;
    target.recorderBackgroundLayout = null;
    target.bottomFragmentBackgroundLayout = null;
    target.previousCaptionRecordIv = null;
    target.nextCaptionRecordIv = null;
    target.currentCaptionIndexRecordTv = null;
    target.currentRecorderCaptionTv = null;
    target.recordPauseButton = null;
    target.playRecordedFileButton = null;
    target.mVideoView = null;
    target.viewPager = null;

    // Each listener holds the captured activity. Clearing the listener breaks the chain from view
    // to listener to activity. Nulling the binding field then drops the binding's own reference to
    // the view.
    viewNoInternetFoundButton.setOnClickListener(null);
    viewNoInternetFoundButton = null;
    viewDownloadOfflineBt.setOnClickListener(null);
    viewDownloadOfflineBt = null;
    viewRepeatOneBtn.setOnClickListener(null);
    viewRepeatOneBtn = null;
    viewControlBarExpand.setOnClickListener(null);
    viewControlBarExpand = null;
    viewControlBarBt21.setOnClickListener(null);
    viewControlBarBt21 = null;
    viewControlBarBt22.setOnClickListener(null);
    viewControlBarBt22 = null;
    viewPreviousCaption.setOnClickListener(null);
    viewPreviousCaption = null;
    viewNextCaption.setOnClickListener(null);
    viewNextCaption = null;
    viewRecordPauseButton.setOnClickListener(null);
    viewRecordPauseButton = null;
    viewPlayRecordedFileButton.setOnClickListener(null);
    viewPlayRecordedFileButton = null;
    // These five views exist only as click targets. Their listeners are cleared here like the
    // others, even though the activity never held a field for them.
    viewControlBarBt1.setOnClickListener(null);
    viewControlBarBt1 = null;
    viewControlBarBt2.setOnClickListener(null);
    viewControlBarBt2 = null;
    viewControlBarBt3.setOnClickListener(null);
    viewControlBarBt3 = null;
    viewControlBarBt23.setOnClickListener(null);
    viewControlBarBt23 = null;
    viewControlBarBt24.setOnClickListener(null);
    viewControlBarBt24 = null;
    // The close-recorder view is the last cleared. Its binding field is null after unbind,
    // matching the state of every other view field in this class.
    viewCloseRecorderBt.setOnClickListener(null);
    viewCloseRecorderBt = null;
  }
}

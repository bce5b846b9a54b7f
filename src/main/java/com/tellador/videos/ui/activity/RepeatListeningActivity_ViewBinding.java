/*
 * ButterKnife view binding for RepeatListeningActivity: the constructor looks up nine view fields
 * in the source view and attaches six click handlers that forward to the activity's playPause,
 * updatePlaySpeed, nextBtClicked, previousBtClicked, increaseRepeatClicked and
 * decreaseRepeatClicked methods. Each clickable view is also kept in a field so that unbind can
 * detach its listener. Lookups go through Utils, which fails when a required view is missing or
 * has the wrong type. unbind nulls the target's fields, removes the listeners and then refuses a
 * second call.
 */
package com.tellador.videos.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.theenglish.daily.ted.R;

public class RepeatListeningActivity_ViewBinding implements Unbinder {

    private RepeatListeningActivity target;

    /**
     * Views that received click listeners, kept only so unbind can remove those listeners.
     */
    private View playPauseView;
    private View playSpeedView;
    private View nextView;
    private View prevView;
    private View increaseRepeatView;
    private View decreaseRepeatView;

    public RepeatListeningActivity_ViewBinding(final RepeatListeningActivity target, View source) {
        this.target = target;

        View view;
        // The play/pause view is both stored in a field and made clickable, so it is found once
        // and then cast to ImageView.
        view = Utils.findRequiredView(source, R.id.play_pause_btn_iv, "field 'playPauseBtnIv' and method 'playPause'");
        target.playPauseBtnIv = Utils.castView(view, R.id.play_pause_btn_iv, "field 'playPauseBtnIv'", ImageView.class);
        playPauseView = view;
        // DebouncingOnClickListener blocks further clicks on bound views until the current click
        // has been handled, so a fast double tap calls the target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playPause(v);
            }
        });
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
        target.repeatCountTv = Utils.findRequiredViewAsType(source, R.id.repeatCountTv, "field 'repeatCountTv'", TextView.class);
        target.mProgressSb = Utils.findRequiredViewAsType(source, R.id.progressSb, "field 'mProgressSb'", SeekBar.class);
        target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.current_timeTv, "field 'mCurrentTime'", TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, R.id.durationTv, "field 'mDuration'", TextView.class);
        view = Utils.findRequiredView(source, R.id.playSpeedTv, "field 'playSpeedTv' and method 'updatePlaySpeed'");
        target.playSpeedTv = Utils.castView(view, R.id.playSpeedTv, "field 'playSpeedTv'", TextView.class);
        playSpeedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.updatePlaySpeed(v);
            }
        });
        target.statusTextView = Utils.findRequiredViewAsType(source, R.id.statusTextView, "field 'statusTextView'", TextView.class);
        target.runningBackgroundBtn = Utils.findRequiredViewAsType(source, R.id.running_background_btn, "field 'runningBackgroundBtn'", SwitchCompat.class);
        // The next, previous and repeat-count buttons have no field on the activity; only their
        // click handlers are bound.
        view = Utils.findRequiredView(source, R.id.next_btn_iv, "method 'nextBtClicked'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.nextBtClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.prev_btn_iv, "method 'previousBtClicked'");
        prevView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.previousBtClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.increaseRepeatBt, "method 'increaseRepeatClicked'");
        increaseRepeatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.increaseRepeatClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.decreaseRepeatBt, "method 'decreaseRepeatClicked'");
        decreaseRepeatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.decreaseRepeatClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        RepeatListeningActivity target = this.target;
        // Binding state is cleared once; a repeated unbind throws rather than touching views that
        // have already been released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playPauseBtnIv = null;
        target.listView = null;
        target.repeatCountTv = null;
        target.mProgressSb = null;
        target.mCurrentTime = null;
        target.mDuration = null;
        target.playSpeedTv = null;
        target.statusTextView = null;
        target.runningBackgroundBtn = null;

        // Removing each listener before dropping the view reference stops later clicks from
        // calling into the released activity.
        playPauseView.setOnClickListener(null);
        playPauseView = null;
        playSpeedView.setOnClickListener(null);
        playSpeedView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        prevView.setOnClickListener(null);
        prevView = null;
        increaseRepeatView.setOnClickListener(null);
        increaseRepeatView = null;
        decreaseRepeatView.setOnClickListener(null);
        decreaseRepeatView = null;
    }
}

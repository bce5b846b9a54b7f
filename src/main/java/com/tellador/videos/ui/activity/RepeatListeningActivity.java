package com.tellador.videos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.theenglish.daily.ted.R;
import com.tellador.videos.base.BaseActivity;
import com.tellador.videos.entity.Sentence;
import com.tellador.videos.entity.Talk;
import com.tellador.videos.ui.BaseItemAdapter;
import com.tellador.videos.ui.ViewHolder;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.AppUtils;
import com.tellador.videos.utils.VideoConstants;

import java.util.ArrayList;

/**
 * Plays a talk sentence by sentence: each sentence is played repeatTime times (kept in AppPrefs,
 * 5 unless changed with the +/- buttons), then the next one starts. After the last sentence
 * playback stops. A tap on a sentence in the list, next/previous and the progress bar move to a
 * sentence and start its count again.
 */
public class RepeatListeningActivity extends BaseActivity {

    @BindView(R.id.play_pause_btn_iv)
    ImageView playPauseBtnIv;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.repeatCountTv)
    TextView repeatCountTv;
    @BindView(R.id.progressSb)
    SeekBar mProgressSb;
    @BindView(R.id.current_timeTv)
    TextView mCurrentTime;
    @BindView(R.id.durationTv)
    TextView mDuration;
    @BindView(R.id.playSpeedTv)
    TextView playSpeedTv;
    @BindView(R.id.statusTextView)
    TextView statusTextView;
    /**
     * Checked: playback goes on when the screen is left. Starts from the background audio setting.
     */
    @BindView(R.id.running_background_btn)
    SwitchCompat runningBackgroundBtn;

    VideoView mVideoView;

    Talk talk;
    private ArrayList<Sentence> engSubtitles, traSubtitles;
    private BaseItemAdapter<Sentence> sentenceAdapter;

    private int currentPosition = 0;
    /**
     * How often the current sentence has been played to its end.
     */
    private int playedTimes = 0;
    private int repeatTime;
    /**
     * Index into VideoConstants.playbackSpeeds and playbackSpeedLabels; 2 is normal speed.
     */
    int speedIndex = 2;
    private boolean prepared = false;
    private boolean trackingTouch = false;
    public AlertDialog speedDialog;

    Handler handler = new Handler();

    /**
     * Posted for the time left in the current sentence, scaled by speed.
     */
    Runnable sentenceEndRunnable = new Runnable() {
        @Override
        public void run() {
            onSentenceEnd();
        }
    };

    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mVideoView != null && prepared && !trackingTouch) {
                long position = mVideoView.getCurrentPosition();
                mProgressSb.setProgress((int) position);
                mCurrentTime.setText(AppUtils.formatTimeHms(position));
            }
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Subtitle times and video times differ by the talk's intro, as in the other listening
     * screens.
     */
    private long toVideoTime(long timeInMillis) {
        return timeInMillis + talk.getIntroductionDurationInSeconds();
    }

    private long toLocalTime(long timeInMillis) {
        return timeInMillis - talk.getIntroductionDurationInSeconds();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_repeat_listening;
    }

    @Override
    public void setupViews() {
        ButterKnife.bind(this);
        mVideoView = findViewById(R.id.video_view);
    }

    @Override
    public void setupData() {
        Intent data = getIntent();
        talk = data.getParcelableExtra("extra_talk");
        engSubtitles = data.getParcelableArrayListExtra("extra_eng_subtitle");
        traSubtitles = data.getParcelableArrayListExtra("extra_tra_subtitle");

        repeatTime = AppPrefs.getRepeatTime(this);
        repeatCountTv.setText(String.valueOf(repeatTime));
        playSpeedTv.setText(VideoConstants.playbackSpeedLabels[speedIndex]);
        runningBackgroundBtn.setChecked(AppPrefs.getBackgroundAudioMode(this));

        setupSentenceList();
        updateStatus();

        // The downloaded file when it is still on disk, otherwise the lowest-bitrate stream.
        if ((talk.getDownloadedVideo() == 1 || talk.getDownloadedVideo() == 2)
                && AppUtils.fileExists(talk.getDownloadedVideoUrl())) {
            mVideoView.setVideoPath(talk.getDownloadedVideoUrl());
        } else {
            mVideoView.setVideoPath(AppUtils.getPreferredTalkValue(talk));
        }
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // onDestroy sets mVideoView to null, so a late callback must not touch it.
                if (mVideoView == null) {
                    return;
                }
                prepared = true;
                mVideoView.setPlaybackSpeed(VideoConstants.playbackSpeeds[speedIndex]);
                mProgressSb.setMax((int) mVideoView.getDuration());
                mDuration.setText(AppUtils.formatTimeHms(mVideoView.getDuration()));
                playSentence(currentPosition);
            }
        });
        handler.post(progressUpdater);
    }

    @Override
    public void setupListeners() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(talk.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playSentence(position);
            }
        });

        mProgressSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mCurrentTime.setText(AppUtils.formatTimeHms(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                trackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                trackingTouch = false;
                playSentence(findSentenceIndex(toLocalTime(seekBar.getProgress())));
            }
        });
    }

    private void setupSentenceList() {
        sentenceAdapter = new BaseItemAdapter<Sentence>(this, engSubtitles, android.R.layout.simple_list_item_activated_2) {
            @Override
            public void convert(ViewHolder holder, Sentence item, int position) {
                holder.setText(android.R.id.text1, (position + 1) + ". " + item.getText());
                // There can be fewer translated sentences than English ones.
                boolean translated = position < traSubtitles.size();
                holder.setText(android.R.id.text2, translated ? traSubtitles.get(position).getText() : "");
                holder.setVisibility(android.R.id.text2, translated ? View.VISIBLE : View.GONE);
            }
        };
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(sentenceAdapter);
    }

    /**
     * The first sentence that ends after localTime, or the last one.
     */
    private int findSentenceIndex(long localTime) {
        for (int i = 0; i < engSubtitles.size(); i++) {
            if (engSubtitles.get(i).getEndTime() > localTime) {
                return i;
            }
        }
        return engSubtitles.size() - 1;
    }

    /**
     * Starts sentence position from its beginning with a fresh count. Before the video is
     * prepared, only the choice is kept; onPrepared plays it.
     */
    private void playSentence(int position) {
        if (position < 0 || position >= engSubtitles.size()) {
            return;
        }
        currentPosition = position;
        playedTimes = 0;
        listView.setItemChecked(position, true);
        listView.smoothScrollToPosition(position);
        updateStatus();
        if (!prepared) {
            return;
        }
        replayCurrentSentence();
    }

    private void replayCurrentSentence() {
        handler.removeCallbacks(sentenceEndRunnable);
        Sentence sentence = engSubtitles.get(currentPosition);
        mVideoView.seekTo(toVideoTime(sentence.getStartTime()));
        startVideo();
        // The sentence length plus 200 ms, scaled by speed: 3000 ms at speed 1.5 gives 2133 ms.
        handler.postDelayed(sentenceEndRunnable,
                (long) ((sentence.getDuration() + 200) / VideoConstants.playbackSpeeds[speedIndex]));
    }

    /**
     * Repeats the sentence until it has been played repeatTime times, then moves on. After the
     * last sentence, playback stops.
     */
    private void onSentenceEnd() {
        playedTimes++;
        if (playedTimes < repeatTime) {
            replayCurrentSentence();
            updateStatus();
        } else if (currentPosition < engSubtitles.size() - 1) {
            playSentence(currentPosition + 1);
        } else {
            pauseVideo();
            updateStatus();
        }
    }

    private void startVideo() {
        mVideoView.start();
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_pause);
    }

    private void pauseVideo() {
        handler.removeCallbacks(sentenceEndRunnable);
        mVideoView.pause();
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_play);
    }

    /**
     * Schedules the end of the current sentence from the playing position, for a resume or a
     * change of speed.
     */
    private void scheduleSentenceEnd() {
        handler.removeCallbacks(sentenceEndRunnable);
        long left = toVideoTime(engSubtitles.get(currentPosition).getEndTime()) - mVideoView.getCurrentPosition() + 200;
        handler.postDelayed(sentenceEndRunnable, (long) (Math.max(0, left) / VideoConstants.playbackSpeeds[speedIndex]));
    }

    private void updateStatus() {
        statusTextView.setText(getString(R.string.repeat_status, currentPosition + 1, engSubtitles.size(),
                Math.min(playedTimes + 1, repeatTime), repeatTime));
    }

    @OnClick(R.id.play_pause_btn_iv)
    public void playPause(View view) {
        if (!prepared) {
            return;
        }
        if (mVideoView.isPlaying()) {
            pauseVideo();
        } else if (playedTimes >= repeatTime) {
            // Stopped after the last sentence: start that sentence's count again.
            playSentence(currentPosition);
        } else {
            startVideo();
            scheduleSentenceEnd();
        }
    }

    @OnClick(R.id.playSpeedTv)
    public void updatePlaySpeed(View view) {
        if (speedDialog != null) {
            speedDialog.dismiss();
            speedDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_speed_options);
        builder.setSingleChoiceItems(VideoConstants.playbackSpeedLabels, speedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                speedIndex = which;
                playSpeedTv.setText(VideoConstants.playbackSpeedLabels[which]);
                if (prepared) {
                    mVideoView.setPlaybackSpeed(VideoConstants.playbackSpeeds[which]);
                    if (mVideoView.isPlaying()) {
                        scheduleSentenceEnd();
                    }
                }
                dialog.dismiss();
            }
        });
        speedDialog = builder.show();
    }

    @OnClick(R.id.next_btn_iv)
    public void nextBtClicked(View view) {
        playSentence(currentPosition + 1);
    }

    @OnClick(R.id.prev_btn_iv)
    public void previousBtClicked(View view) {
        playSentence(currentPosition - 1);
    }

    @OnClick(R.id.increaseRepeatBt)
    public void increaseRepeatClicked(View view) {
        setRepeatTime(repeatTime + 1);
    }

    @OnClick(R.id.decreaseRepeatBt)
    public void decreaseRepeatClicked(View view) {
        // At least one play per sentence.
        if (repeatTime > 1) {
            setRepeatTime(repeatTime - 1);
        }
    }

    private void setRepeatTime(int time) {
        repeatTime = time;
        AppPrefs.setRepeatTime(this, time);
        repeatCountTv.setText(String.valueOf(time));
        updateStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // With the background switch off, leaving the screen pauses playback.
        if (!runningBackgroundBtn.isChecked() && mVideoView != null && mVideoView.isPlaying()) {
            pauseVideo();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, including the sentence end.
        handler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }
}

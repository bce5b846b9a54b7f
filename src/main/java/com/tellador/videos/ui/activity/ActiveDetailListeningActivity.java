/*
 * Runs a sentence-by-sentence listening screen for one talk: a ViewPager shows one fragment per
 * English subtitle, and selecting a page seeks the video to that sentence, plays it and posts a
 * delayed runnable that pauses it when the sentence ends. setupData reads the talk and subtitle
 * lists from the launching Intent, then tokenizes the sentences, builds the pager, sizes the video
 * background and sets the video source; the first sentence starts from the video's prepared
 * callback. Pages at or beyond ActiveListeningActivity.freeSentenceCount are locked unless the
 * user is premium, and non-premium users also get a banner and an interstitial shown every tenth
 * play/pause toggle. Completed sentences are marked in the talk's dictation flags and saved
 * through TalkDao.
 */
package com.tellador.videos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.theenglish.daily.ted.R;
import com.tellador.videos.base.BaseActivity;
import com.tellador.videos.db.TalkDatabaseHelper;
import com.tellador.videos.db.TalkDao;
import com.tellador.videos.entity.Sentence;
import com.tellador.videos.entity.Talk;
import com.tellador.videos.ui.appFragment.ActiveSentenceFragment;
import com.tellador.videos.ui.appFragment.SentenceLockFragment;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.VideoConstants;

import java.util.ArrayList;

public class ActiveDetailListeningActivity extends BaseActivity implements ActiveSentenceFragment.OnSentenceCompletedListener {

    Talk talk;

    @BindView(R.id.video_view_bg)
    FrameLayout mVideoViewBackground;

    @BindView(R.id.video_view)
    VideoView mVideoView;

    @BindView(R.id.play_pause_btn_iv)
    ImageView playPauseBtnIv;

    @BindView(R.id.playSpeedTv)
    TextView playSpeedTv;
    private Menu menu;

    @BindView(R.id.current_caption_status)
    TextView currentCaptionStatus;

    @BindView(R.id.viewpager)
    public ViewPager viewPager;

    /**
     * Parallel lists indexed by pager position; traSubtitles may be empty, in which case the
     * adapter pairs each English sentence with a blank placeholder.
     */
    private ArrayList<Sentence> engSubtitles, traSubtitles;
    private int startPosition, currentPosition;

    SentencePagerAdapter pagerAdapter;

    private TalkDao talkRepository;
    private AdView adView;
    private boolean adViewLoaded;
    private int adCounter = 0;
    /**
     * Number of play/pause toggles between interstitial attempts in maybeShowInterstitial.
     */
    private int adInterval = 10;
    private InterstitialAd interstitialAd;
    /**
     * Shared by playSentence, the page listener and the speed dialog to schedule and cancel the
     * auto-pause; onDestroy clears and nulls it.
     */
    Handler handler = new Handler();
    /**
     * Read once from AppPrefs in setupData; it decides both page locking and whether ads are
     * initialised.
     */
    boolean isPremium = false;
    private int lockCounter = 0;


    /**
     * The scheduled end-of-sentence pause; any new schedule must remove the old one first, or an
     * earlier sentence's timer would cut the new one short.
     */
    Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            pauseVideo();
        }
    };
    public AlertDialog speedDialog;
    /**
     * Index shared by VideoConstants.playbackSpeeds and playbackSpeedLabels, so both arrays must
     * stay the same length and order.
     */
    int speedIndex = 2;

    /**
     * Inverse of toVideoTime: subtracts the talk's introduction offset so a player position can be
     * compared with subtitle times.
     */
    private long toLocalTime(long timeInMillis) {
        return timeInMillis - talk.getIntroductionDurationInSeconds();
    }

    private void initRepository() {
        TalkDatabaseHelper talkDatabaseHelper = new TalkDatabaseHelper(this);
        talkRepository = new TalkDao(talkDatabaseHelper);
    }

    /**
     * Relies on menu having been set by onCreateOptionsMenu; item 0 is the play/pause action of
     * the inflated menu.
     */
    private void hideControls() {
        menu.getItem(0).setVisible(false);
        playPauseBtnIv.setVisibility(View.GONE);
        playSpeedTv.setVisibility(View.GONE);
    }

    private void pauseVideo() {
        // Cancels any pending auto-pause so it cannot fire later against a sentence started
        // afterwards.
        handler.removeCallbacks(playbackRunnable);
        mVideoView.pause();

        menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_playback_play));
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_play);


        // Shrinks the video background to its centre over 300 ms; fillAfter keeps it at scale 0
        // and the end callback then sets it GONE, which togglePlayPause reads as the paused state.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVideoViewBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mVideoViewBackground.startAnimation(scaleAnimation);


    }

    private void playVideo() {

        mVideoView.start();
        menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_playback_pause));
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_pause);
        // Made visible before animating because a GONE view is not drawn, so the grow animation
        // would not be seen.
        mVideoViewBackground.setVisibility(View.VISIBLE);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mVideoViewBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mVideoViewBackground.startAnimation(scaleAnimation);
    }

    /**
     * Seeks to the sentence start shifted into video time, plays, and schedules the pause after
     * the sentence duration plus 500 ms divided by the current speed; at a speed factor of 2.0 a
     * 3000 ms sentence pauses after (3000 + 500) / 2.0 = 1750 ms.
     */
    private void playSentence(int position) {
        mVideoView.seekTo(toVideoTime(engSubtitles.get(position).getStartTime()));
        playVideo();
        handler.postDelayed(playbackRunnable, (long) (((engSubtitles.get(position).getDuration() + 500) / VideoConstants.playbackSpeeds[speedIndex])));
    }

    /**
     * Stores OpenNLP whitespace token spans on each English sentence; it runs before setupPager so
     * the fragments receive sentences that already carry spans.
     */
    private void formatSentences() {
        opennlp.tools.tokenize.WhitespaceTokenizer tokenizer = opennlp.tools.tokenize.WhitespaceTokenizer.INSTANCE;
        for (int i = 0; i < engSubtitles.size(); i++) {
            engSubtitles.get(i).setSpans(tokenizer.tokenizePos(engSubtitles.get(i).getText()));
        }
    }

    /**
     * Sets the video background's bottom margin to 7/13 of the height left after the control bar
     * and action bar; with a 1920 px screen, a 150 px bar and a 168 px action bar that is 7 * 1602
     * / 13 = 862 px after integer division.
     */
    private void adjustBackgroundMargin() {
        TypedValue typedValue = new TypedValue();
        // Fallback used when the theme has no actionBarSize attribute; it is used as a pixel count
        // without density scaling.
        int actionBarHeight = 56;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

        int bgMargin = 7 * (getScreenHeight() - getResources().getDimensionPixelSize(R.dimen.active_control_bar_height) - actionBarHeight) / 13;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoViewBackground.getLayoutParams();
        params.bottomMargin = bgMargin;
        mVideoViewBackground.setLayoutParams(params);
    }

    /**
     * Builds the adapter, shows the "#n / total" caption for the start page and moves the pager
     * there.
     */
    private void setupPager() {
        pagerAdapter = new SentencePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        currentPosition = startPosition;
        currentCaptionStatus.setText("#" + (currentPosition + 1) + " / " + engSubtitles.size());
        // Called before the listener is added, so the start page does not trigger playback here;
        // the OnPreparedListener in setupData starts the first sentence instead.
        viewPager.setCurrentItem(startPosition);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentCaptionStatus.setText("#" + ((currentPosition + 1)) + " / " + engSubtitles.size());
                // A locked page stops any playing sentence and hides the play and speed controls,
                // so the video cannot be played while that page is shown.
                if (!isPremium && position >= ActiveListeningActivity.freeSentenceCount) {
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        pauseVideo();
                    }
                    hideControls();
                } else {
                    showControls();
                    // Drops the previous page's pending pause before playSentence posts a new one
                    // for this page.
                    handler.removeCallbacks(playbackRunnable);
                    lockCounter++;
                    if (lockCounter == 4) {
                        lockCounter = 0;
                    }
                    playSentence(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showControls() {
        menu.getItem(0).setVisible(true);
        playPauseBtnIv.setVisibility(View.VISIBLE);
        playSpeedTv.setVisibility(View.VISIBLE);
    }

    private long toVideoTime(long timeInMillis) {
        return timeInMillis + talk.getIntroductionDurationInSeconds();
    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Shows an ad when adCounter - 1 is a multiple of adInterval; starting from 0, the first call
     * gives -1 % 10 = -1 and shows nothing, the second gives 0 and shows, then every tenth call
     * after that (adCounter 11, 21, and so on).
     */
    public void maybeShowInterstitial() {
        if ((adCounter - 1) % adInterval == 0) {
            // Show the interstitial ad.
            showInterstitialAd();
        }
        adCounter++;
    }

    /**
     * Called only when not premium. The banner stays hidden until the callback onAdLoaded sets
     * adViewLoaded.
     */
    public void initAds() {
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

        // The banner is only made visible by showAdView once onAdLoaded has set adViewLoaded.
        adView = findViewById(R.id.adView);
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLoaded() {
                        adViewLoaded = true;
                        showAdView();
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });

        loadBannerAd();
        loadInterstitialAd();
    }

    public void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void loadInterstitialAd() {
        AdRequest adRequest =
                new AdRequest.Builder().build();
        // On load the ad is kept in interstitialAd and given a callback that reloads after
        // dismissal and clears the reference once shown, so each loaded ad is shown at most once;
        // a failed load leaves it null and showInterstitialAd only logs.
        InterstitialAd.load(
                this,
                getResources().getString(R.string.popup_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ads.debug", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed, request new ads");
                                        loadInterstitialAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                        Log.i("ads.debug", "onAdLoaded");
                    }
                });
    }

    public void showAdView() {
        if (adView != null && adViewLoaded) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the interstitial only if one is loaded; otherwise the attempt is skipped and
     * maybeShowInterstitial's counter still advances.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(ActiveDetailListeningActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Any dialog already open is dismissed first so only one speed dialog exists; the current
     * speedIndex is preselected.
     */
    protected void showSpeedDialog() {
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
                mVideoView.setPlaybackSpeed(VideoConstants.playbackSpeeds[which]);
                playSpeedTv.setText(VideoConstants.playbackSpeedLabels[which]);
                handler.removeCallbacks(playbackRunnable);
                // Reschedules the pause for the rest of the current sentence at the new speed:
                // (end time - local player position + 500) / speed, so with an end of 12000 ms, a
                // local position of 10000 ms and speed 2.0 the pause fires after 1250 ms.
                handler.postDelayed(playbackRunnable, (long) ((engSubtitles.get(currentPosition).getEndTime() - toLocalTime(mVideoView.getCurrentPosition()) + 500) / VideoConstants.playbackSpeeds[speedIndex]));
                dialog.dismiss();
            }
        });

        speedDialog = builder.show();
    }

    /**
     * Uses the video background's visibility as the play state: visible means playing, so pause;
     * otherwise replay the current sentence from its start. Each toggle also counts towards the
     * interstitial.
     */
    public void togglePlayPause() {
        if (mVideoViewBackground.getVisibility() == View.VISIBLE) {

            pauseVideo();
        } else {
            playSentence(currentPosition);
        }
        maybeShowInterstitial();

    }

    @Override
    public void setupViews() {
        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_active_detail_listening;
    }

    /**
     * The Intent must carry the talk and both subtitle lists; startPosition defaults to 0 when
     * absent.
     */
    @Override
    public void setupData() {
        Intent data = getIntent();
        talk = data.getParcelableExtra("extra_talk");
        engSubtitles = data.getParcelableArrayListExtra("extra_eng_subtitle");
        traSubtitles = data.getParcelableArrayListExtra("extra_tra_subtitle");
        startPosition = data.getIntExtra("extra_position", 0);
        if (!isPremium) {
            isPremium = AppPrefs.getPremiumStatus(this);
        }
        if (!isPremium) {
            initAds();
        }

        // Order matters: sentences are tokenized before the pager builds fragments, and the pager
        // sets currentPosition, which the prepared callback below plays.
        initRepository();
        formatSentences();
        setupPager();
        adjustBackgroundMargin();
        // A video source is only set when the download flag is 1 or 2; for an m3u8 download the
        // 64k stream URL is used instead of the stored path.
        if (talk.getDownloadedVideo() == 1 || talk.getDownloadedVideo() == 2) {
            if (talk.getDownloadedVideoUrl().contains("m3u8")) {
                mVideoView.setVideoPath(talk.getVideoStream64kUrl());
            } else {
                mVideoView.setVideoPath(talk.getDownloadedVideoUrl());
            }
        }
        // Starts the current sentence once the player is ready; the null check covers a callback
        // arriving after onDestroy released the view.
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (mVideoView != null) {
                    playSentence(currentPosition);
                }
            }
        });
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_active_listening_details, menu);
        return true;
    }

    /**
     * Removes every pending callback, including the auto-pause, before releasing the player so no
     * queued pause reaches a released VideoView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;

        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_play_pause) {
            togglePlayPause();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the sentence at this pager position as done in the talk's dictation flags and persists
     * the talk; position must be within the flags array.
     */
    @Override
    public void onSentenceCompleted(int position) {
        boolean[] flags = talk.getDictationFlags();
        flags[position] = true;
        talk.setDictationFlags(flags);
        talkRepository.saveDictationStatus(talk);
    }

    /**
     * Stateful adapter with one page per English sentence; pages are rebuilt on demand through
     * getItem.
     */
    public class SentencePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public SentencePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Uses the same lock rule as onPageSelected, so a locked page shows the lock fragment
            // with its 1-based sentence number.
            if (isPremium || position < ActiveListeningActivity.freeSentenceCount) {
                return traSubtitles.isEmpty() ? ActiveSentenceFragment.newInstance(engSubtitles.get(position), new Sentence("", 0L, 0L), position) : ActiveSentenceFragment.newInstance(engSubtitles.get(position), traSubtitles.get(position), position);
            } else {
                return SentenceLockFragment.newInstance(String.valueOf(position + 1), "");
            }

        }

        @Override
        public int getCount() {
            return engSubtitles.size();
        }
    }

    @OnClick(R.id.play_pause_btn_iv)
    public void onPlayPauseButtonClicked() {
        togglePlayPause();

    }

    @OnClick(R.id.playSpeedTv)
    public void onPlaySpeedTvClicked() {
        showSpeedDialog();

    }
}

/*
 * Plays one talk video in sync with its timed English captions and, when a second caption language
 * is chosen, a translated track. It also offers caption stepping, repeat-one, a voice recorder
 * with replay, offline download, and ads for non-premium users. onCreate reads the TalkThumb
 * extra, looks up a stored Talk, builds the views and starts LoadTalkTask, which fetches talk
 * details and caption JSON off the main thread and then, back on it, picks a local or streamed
 * video source and aligns captions into sentences. One Handler carries every timed step:
 * progressUpdater refreshes the seek bar each second, and captionUpdater shows the caption at
 * currentCaptionIndex and schedules its own next run. Every method that seeks, steps or selects a
 * caption first writes currentCaptionIndex and currentTranslationIndex, then removes and re-posts
 * captionUpdater so a single run sees the new indices.
 */
package com.tellador.videos.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.RequestCreator;
import com.theenglish.daily.ted.R;
import com.tellador.videos.db.TalkDao;
import com.tellador.videos.db.TalkDatabaseHelper;
import com.tellador.videos.entity.Sentence;
import com.tellador.videos.entity.SentenceTiming;
import com.tellador.videos.entity.Talk;
import com.tellador.videos.entity.TalkThumb;
import com.tellador.videos.entity.TranscriptData;
import com.tellador.videos.ui.DialogHelper;
import com.tellador.videos.ui.ScriptDialogFragment;
import com.tellador.videos.ui.appFragment.SubtitleFragment;
import com.tellador.videos.ui.appFragment.TalkInfoFragment;
import com.tellador.videos.ui.appFragment.TalkOptionSheet;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.AppUtils;
import com.tellador.videos.utils.ConfirmCallback;
import com.tellador.videos.utils.DownloadTask;
import com.tellador.videos.utils.NetworkUtils;
import com.tellador.videos.utils.NotificationUtils;
import com.tellador.videos.utils.VideoConstants;
import com.tellador.videos.utils.toolbar.ToolbarHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class TalkDetailsFragImpActivity extends AppCompatActivity implements View.OnClickListener, SubtitleFragment.SubtitleInteractionListener,
        TalkOptionSheet.TalkOptionListener, DialogHelper.OnConfirmListener {
    /**
     * Literal patterns shared by the whole class. NEWLINE_PATTERN flattens caption text to one
     * line. HTTPS_PATTERN and SLASH_PATTERN turn the talk's short URL into a cache file name in
     * fetchTalkDetails.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\n", Pattern.LITERAL);
    private static final Pattern HTTPS_PATTERN = Pattern.compile("https://", Pattern.LITERAL);
    private static final Pattern SLASH_PATTERN = Pattern.compile("/", Pattern.LITERAL);
    /**
     * Set once in setUpViews to the external cache dir, or the files dir when that is null, plus a
     * fixed file name. Each new recording deletes and overwrites this one file, so only the latest
     * take can be replayed.
     */
    private static String recordFilePath = null;

    /**
     * Shared by the quality, caption and speed dialogs. Each of them dismisses and nulls the
     * previous one before building its own, so only one of these pickers is open at a time.
     */
    public androidx.appcompat.app.AlertDialog dialog;
    EasyDialog translatePopup;
    TalkPagerAdapter pagerAdapter;
    /**
     * Starts false and is filled from AppPrefs in onCreate. When false, ads are set up and
     * showScriptDialog cuts the script after ten entries.
     */
    boolean isPremium = false;
    @BindView(R.id.current_caption_index)
    TextView currentCaptionIndexRecordTv;
    @BindView(R.id.recorder_caption_tv)
    TextView currentRecorderCaptionTv;
    @BindView(R.id.next_caption)
    ImageView nextCaptionRecordIv;
    @BindView(R.id.previous_caption)
    ImageView previousCaptionRecordIv;
    /**
     * True means the next tap on the replay button starts playback of the recording.
     * onPlayRecordedFileButtonClicked acts on the current value and then flips it.
     */
    boolean recordPlaybackStopped = true;
    /**
     * Holds a loaded interstitial until it is shown. The full-screen callback nulls it once shown,
     * and showInterstitial does nothing useful while it is null.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Set only by the banner's onAdLoaded. showAd checks it, so rotating to portrait before the
     * banner has loaded keeps the banner hidden.
     */
    private boolean adLoaded;
    private TalkThumb talkThumb;
    private Talk talk;
    private DialogHelper loadingView;
    @BindView(R.id.current_timeTv)
    TextView mCurrentTime;
    @BindView(R.id.video_play_activity_video_view)
    VideoView mVideoView;
    @BindView(R.id.progressSb)
    SeekBar mProgressSb;
    @BindView(R.id.durationTv)
    TextView mDuration;
    @BindView(R.id.rootContentView)
    LinearLayout rootContentViewLV;
    @BindView(R.id.imageView)
    ImageView thumbnailIv;
    @BindView(R.id.thumbCourtesy)
    ImageView thumbCourtesyIv;
    @BindView(R.id.control_bar)
    LinearLayout controlBar;
    @BindView(R.id.control_bar_expand)
    RelativeLayout controlBarExpand;
    @BindView(R.id.timeTextTv1)
    TextView translationCaptionTv;
    @BindView(R.id.timeTextTv2)
    TextView englishCaptionTv;
    @BindView(R.id.controlBarBt_2_1)
    LinearLayout controlBarBt_2_1;
    @BindView(R.id.controlBarBt_2_2)
    LinearLayout controlBarBt_2_2;
    @BindView(R.id.image_control_bar_expand)
    ImageView imageControlBarExpand;
    @BindView(R.id.first_play_btn_iv)
    ImageView firstPlayBtnIv;
    @BindView(R.id.play_pause_btn_iv)
    ImageView playPauseBtnIv;
    @BindView(R.id.prev_btn_iv)
    ImageView prevBtnIv;
    @BindView(R.id.next_btn_iv)
    ImageView nextBtnIv;
    @BindView(R.id.extra_control_bar)
    LinearLayout extraControlBar;
    @BindView(R.id.download_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.video_controler_background)
    LinearLayout controlLayout;
    @BindView(R.id.sliding_tabs_bg)
    LinearLayout slidingTabsBg;
    @BindView(R.id.bottom_fragment_layout_bg)
    LinearLayout bottomFragmentBackgroundLayout;
    @BindView(R.id.recorder_layout_bg)
    RelativeLayout recorderBackgroundLayout;
    @BindView(R.id.downloadOfflineBt)
    ImageView downloadDeleteOfflineBtIV;
    @BindView(R.id.play_recorded_file_button)
    ImageView playRecordedFileButton;
    @BindView(R.id.record_pause_button)
    ImageView recordPauseButton;
    @BindView(R.id.repeat_one_btn)
    ImageView repeatOneBt;
    @BindView(R.id.sliding_tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.noInternetFound)
    RelativeLayout noInternetFound;
    @BindView(R.id.noInternetFoundHeader)
    TextView noInternetFoundHeader;
    @BindView(R.id.noInternetFoundLogo)
    ImageView noInternetFoundLogo;
    @BindView(R.id.noInternetFoundBody)
    TextView noInternetFoundBody;
    @BindView(R.id.noInternetFoundButton)
    TextView noInternetFoundButton;
    private ToolbarHelper toolbarHelper;
    private MenuItem actionMoreItem;
    private MenuItem captionSizeItem;
    private TalkInfoFragment talkInfoFragment;
    private SubtitleFragment englishSubtitleFragment;
    private SubtitleFragment translationSubtitleFragment;
    private TalkOptionSheet moreOptionsFragment;
    private String[] tabTitles;
    /**
     * Counts calls to onUserAction. With interstitialFrequency 4, the check (actionCounter - 1) %
     * 4 == 0 passes when the counter is 1, 5, 9 and so on, which is the 2nd, 6th and 10th call. At
     * counter 0, Java's remainder of -1 % 4 is -1, not 0.
     */
    private int actionCounter = 0;
    private int interstitialFrequency = 4;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    /**
     * Index into VideoConstants.languageCodes and languageNames, read from AppPrefs in onCreate.
     * Index 27 is the one loadCaptions uses for its first (English) caption request, and many
     * guards compare against it to decide whether a translated track exists.
     */
    private int captionLanguage;
    /**
     * Index of the checked entry in tabTitles for the captions dialog. setCaptionMode turns it
     * into the two show flags.
     */
    private int captionMode;
    /**
     * Index into VideoConstants.playbackSpeeds and playbackSpeedLabels. scheduleCaptionUpdate
     * divides every caption delay by the speed at this index.
     */
    private int speedIndex = 2;
    /**
     * Index into VideoConstants.resolutions, shown as the preselected item in showQualityDialog.
     * It starts at 1, the same quality index LoadTalkTask uses for the first streamed source.
     */
    private int qualityIndex = 1;
    /**
     * Set when LoadTalkTask finds no usable talk. The reload button then finishes the activity
     * instead of restarting it.
     */
    private boolean talkUnavailable = false;
    /**
     * Set by DownloadAgainDialog. When the download completes, this flag makes the thumbnail
     * reload from the saved image file, then it is cleared.
     */
    private boolean downloadRequested = false;
    /**
     * When true, captionUpdater seeks back to the current caption each time it ends instead of
     * advancing. moveToNextCaption also steps the index itself in this mode.
     */
    private boolean repeatOneEnabled = false;
    /**
     * True once a take has been recorded for the caption shown in record mode. It decides whether
     * the replay button is visible, and caption navigation resets it.
     */
    private boolean recordingActive = false;
    /**
     * Current caption index
     */
    private int currentCaptionIndex = 0;
    /**
     * Index into translationSubtitles.getCaptions(). It is recomputed from the English index
     * through mapEnglishToTranslation or a time lookup, so it rarely equals currentCaptionIndex.
     * It can become -1 when the translation list is empty.
     */
    private int currentTranslationIndex = 0;
    private boolean showEnglishCaptions = true;
    private boolean showTranslationCaptions = true;
    /**
     * getCaptions() holds the raw timed captions used for playback; getSentences() holds the
     * aligned sentences from alignSubtitles. The translation lists stay empty when English is the
     * chosen language.
     */
    private TranscriptData englishSubtitles = new TranscriptData();
    private TranscriptData translationSubtitles = new TranscriptData();
    /**
     * Every English caption joined with single spaces, built by loadCaptions. Each caption's start
     * and end offsets point into this text, and alignSubtitles runs sentence detection over it.
     */
    private String fullSubtitleText = "";
    private DownloadTask downloadTask;
    private TalkDao talkRepository;
    /**
     * Created during field initialisation on the main thread, so all posts run there. Both update
     * loops, delayed hides and the onPrepared delay go through it, and onDestroy clears all of
     * them with removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler();
    /**
     * Last selected pager page: 0 is talk info, 1 is the English list, 2 is the translation list
     * when that tab exists.
     */
    int viewPagerPosition = 0;
    boolean downloading = false;
    boolean downloaded = false;
    /**
     * Controls whether the subtitle lists follow playback. captionUpdater, page changes and the
     * auto-scroll button all read it.
     */
    boolean autoScrollEnabled = true;
    /**
     * Set by the theme toggle and passed to the text-size and script dialogs so they match the
     * chosen theme.
     */
    boolean darkTheme = false;
    /**
     * True while the recorder panel replaces the bottom tabs. It changes what prev and next do and
     * how far moveToPreviousCaption steps.
     */
    boolean recordMode = false;
    /* Used to update progress bar */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The seek bar's max is the video duration in milliseconds, so the current position
            // can be set as progress directly.
            mProgressSb.setProgress((int) mVideoView.getCurrentPosition());
            mCurrentTime.setText(AppUtils.formatTimeHms(mVideoView.getCurrentPosition()));
            // The runnable re-posts itself every second, so it runs until something calls
            // removeCallbacks(progressUpdater), which drops every queued copy. hideControls,
            // pausePlayback, a seek-bar drag and completion all do this.
            handler.postDelayed(progressUpdater, 1000L);
        }
    };
    /**
     * The caption sync loop. Each run either waits for the target time of the current caption or,
     * when that time is reached, shows the caption, highlights it in both lists and schedules the
     * next run. It re-posts itself only through postDelayed or scheduleCaptionUpdate, so once the
     * last caption is shown outside repeat-one mode, it stays stopped until some caller posts it
     * again.
     */
    Runnable captionUpdater = new Runnable() {
        @Override
        public void run() {
            // Covers an empty caption list and an index of -1 from a failed time lookup; both go
            // to the else branch, which blanks the overlay texts.
            if (currentCaptionIndex >= 0 && currentCaptionIndex <= englishSubtitles.getCaptions().size() - 1) {
                long targetPosition;
                // In repeat-one mode the target is the caption's getEndTime() plus 200, plus the
                // intro offset. Otherwise it is the caption's start time plus the intro offset.
                if (repeatOneEnabled) {
                    targetPosition = addIntroOffset(englishSubtitles.getCaptions().get(currentCaptionIndex).getEndTime() + 200L);
                } else {
                    targetPosition = addIntroOffset(englishSubtitles.getCaptions().get(currentCaptionIndex).getStartTime());
                }
                // Example: the caption starts at 10000, the offset value is 0 and the video is at
                // 9500. That gives a delay of 500, and the run re-posts itself after 500 ms. This
                // delay is in video time and is not divided by the playback speed, unlike
                // scheduleCaptionUpdate.
                long delay = targetPosition - mVideoView.getCurrentPosition();

                // A 100 ms tolerance. A target at most 100 ms ahead, or already passed, counts as
                // reached, so a late run still shows its caption instead of waiting again.
                if (delay > 100) {
                    handler.postDelayed(captionUpdater, delay);
                    return;
                } else {
                    englishCaptionTv.setText(englishSubtitles.getCaptions().get(currentCaptionIndex).getText());
                    englishSubtitleFragment.setCheckedPosition(currentCaptionIndex);
                    if (autoScrollEnabled) {
                        englishSubtitleFragment.scrollToPosition(currentCaptionIndex);
                    }

                    // mapEnglishToTranslation picks the translated caption whose span holds the
                    // English caption's midpoint. With an empty translation list it returns the
                    // English index unchanged, and the size check below then skips all translation
                    // output.
                    currentTranslationIndex = mapEnglishToTranslation(currentCaptionIndex);
                    if (currentTranslationIndex >= 0 && currentTranslationIndex < translationSubtitles.getCaptions().size()) {
                        translationCaptionTv.setText(translationSubtitles.getCaptions().get(currentTranslationIndex).getText());
                        translationSubtitleFragment.setCheckedPosition(currentTranslationIndex);
                        if (autoScrollEnabled) {
                            translationSubtitleFragment.scrollToPosition(currentTranslationIndex);
                        }
                    }

                    // Repeat-one: the video jumps back to 200 ms before the caption start, and the
                    // next run is timed for the caption end plus 200 ms, measured from the
                    // position read after the seek. Example: a caption from 3000 to 5000 seeks to
                    // 2800. The index is not advanced, so the same caption loops.
                    if (repeatOneEnabled) {
                        mVideoView.seekTo(addIntroOffset(englishSubtitles.getCaptions().get(currentCaptionIndex).getStartTime() - 200L));
                        scheduleCaptionUpdate(mVideoView.getCurrentPosition(), addIntroOffset(englishSubtitles.getCaptions().get(currentCaptionIndex).getEndTime() + 200L));
                    } else if (currentCaptionIndex <= englishSubtitles.getCaptions().size() - 2) {
                        scheduleCaptionUpdate(mVideoView.getCurrentPosition(), addIntroOffset(englishSubtitles.getCaptions().get(currentCaptionIndex + 1).getStartTime()));
                        // After this step currentCaptionIndex points one past the caption on
                        // screen during normal playback. moveToNextCaption and
                        // moveToPreviousCaption rely on this offset.
                        currentCaptionIndex++;
                        currentTranslationIndex++;
                        Log.d("ky.nd", "Increase Current Index");
                    }
                }

                // Wraps indices that ran past either list back to 0. This matters for the
                // translation index, which is incremented here without its own bound check.
                if (currentCaptionIndex >= englishSubtitles.getCaptions().size())
                    currentCaptionIndex = 0;

                if (currentTranslationIndex >= translationSubtitles.getCaptions().size())
                    currentTranslationIndex = 0;
            } else {
                // An index outside the English list, including -1 from a lookup before the first
                // caption, leaves no caption on screen.
                translationCaptionTv.setText("");
                englishCaptionTv.setText("");
            }
        }
    };
    /**
     * False only while collapseExtraBar's animation runs. This stops the pager touch listener from
     * starting another collapse mid-animation.
     */
    boolean extraBarIdle = true;
    /**
     * True while no recording is in progress. onRecordButtonClicked passes it to toggleRecording
     * and then flips it. play and the recorder's caption buttons refuse to act while it is false.
     */
    boolean notRecording = true;
    String captionText = "";
    /**
     * The full text of the long-clicked caption view, stored by handleCaptionLongClick before the
     * translate popup is posted.
     */
    CharSequence selectedText = "";

    /**
     * Sets up the whole screen in a fixed order: window flags, then layout and view binding, ads,
     * the talk extra, caption choices, the database lookup, views, and finally the background
     * load. Each later step uses what an earlier one set.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The title feature must be requested before setContentView; Android rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_talk_frag_imp);
        // Binds every @BindView field and @OnClick method. No bound view may be touched before
        // this call.
        ButterKnife.bind(this);

        // The field is always false at this point, so the stored premium status is always read.
        if (!isPremium) {
            isPremium = AppPrefs.getPremiumStatus(this);
        }

        if (!isPremium) {
            initAds();
        }

        // The caller must pass the thumb under this key; without it nothing else can load.
        talkThumb = getIntent().getParcelableExtra("extra_talk_thumb");

        // Stops here before any view setup, so none of the later fields are initialised when the
        // activity finishes.
        if (talkThumb == null) {
            Toast.makeText(this, "Something wrong!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The saved language index decides both the caption dialog entries below and whether a
        // translation track is loaded at all.
        captionLanguage = AppPrefs.getLanguageCodeIndex(this);

        // With index 27 only two caption choices exist, English (0) and Off (1), matching
        // setCaptionMode's branch for this index. Otherwise the four entries line up with cases 0
        // to 3 there, and mode 2 shows both tracks.
        if (captionLanguage == 27) {
            captionMode = 0;
            tabTitles = new String[]{getResources().getString(R.string.caption_english),
                    getResources().getString(R.string.caption_off)};
        } else {
            captionMode = 2;
            tabTitles = new String[]{getResources().getString(R.string.caption_english),
                    VideoConstants.languageNames[captionLanguage],
                    getResources().getString(R.string.caption_both),
                    getResources().getString(R.string.caption_off)};

        }

        // Must come before the hasTalk lookup below, which needs talkRepository.
        initDatabase();

        // The whole short URL is looked up as is, the form fetchTalkDetails stores with
        // setShortUrl and saveTalk writes to short_url.
        String shortUrl = talkThumb.getShortUrl();

        if (talkRepository.hasTalk(shortUrl)) {
            talk = talkRepository.getTalkByShortUrl(shortUrl);
            // Only the stored flag is trusted here. LoadTalkTask later checks that the video file
            // still exists and clears this flag if it does not.
            if (talk.getDownloadedVideo() == 1) {
                downloaded = true;
            }
        }

        // Runs before LoadTalkTask: its onPreExecute shows loadingView, which setUpViews creates.
        // The pager adapter built here also reads talk, so only a talk found in the database can
        // affect the tab count.
        setUpViews();

        // Fetches details and captions off the main thread. Everything caption-related stays empty
        // until its onPostExecute.
        new LoadTalkTask().execute();
    }

    /**
     * The repository wraps a fresh helper. Every later read or write in this activity goes through
     * talkRepository.
     */
    private void initDatabase() {
        TalkDatabaseHelper databaseHelper = new TalkDatabaseHelper(this);
        talkRepository = new TalkDao(databaseHelper);
    }

    /**
     * Builds the toolbar, pager, playback listeners, recorder path and caption selection handling.
     * It needs talkThumb, and reads talk and captionLanguage, so onCreate calls it after those are
     * set.
     */
    private void setUpViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
        noInternetFound.setVisibility(View.GONE);
        toolbarHelper = new ToolbarHelper(this, toolbar);
        // The adapter fixes its tab count in its constructor, so a talk fetched later by
        // LoadTalkTask cannot change the number of tabs.
        pagerAdapter = new TalkPagerAdapter(getSupportFragmentManager(), this);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        firstPlayBtnIv.setOnClickListener(this);
        prevBtnIv.setOnClickListener(this);
        playPauseBtnIv.setOnClickListener(this);
        nextBtnIv.setOnClickListener(this);
        mProgressSb.setProgress(0);
        // The seek bar works in milliseconds of video time, since both its max and its progress
        // come from VideoView positions.
        mProgressSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires when progressUpdater sets the progress, so the time label follows
                // playback as well as dragging.
                mCurrentTime.setText(AppUtils.formatTimeHms(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the one-second refresh while the thumb is held, so the refresh does not
                // move the thumb under the user's finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks first, so the index lookups below read the new position.
                mVideoView.seekTo(mProgressSb.getProgress());
                handler.postDelayed(progressUpdater, 1000L);
                // Drops any pending run. The single post at the end then runs after both indices
                // are recomputed for the new position.
                handler.removeCallbacks(captionUpdater);
                // Caption times leave out the intro, so the offset is stripped before the lookup.
                // A position before the first caption gives -1, and captionUpdater then blanks the
                // texts instead of showing a caption.
                currentCaptionIndex = findEnglishCaptionIndex(removeIntroOffset(mVideoView.getCurrentPosition()));

                // The translation index is only recomputed when a translation track can exist: the
                // chosen code is not "en" and the stored language code is not 27. The same
                // three-part guard appears wherever translation captions are used.
                if (!VideoConstants.languageCodes[captionLanguage].equalsIgnoreCase("en") && talk != null && talk.getDownloadedLanguageCode() != 27) {
                    currentTranslationIndex = findTranslationCaptionIndex(removeIntroOffset(mVideoView.getCurrentPosition()));
                }

                // The recorder panel does not refresh on its own, so it is refreshed here to show
                // the caption at the new index at once.
                if (recordMode) {
                    updateCaptionDisplay();
                }
                handler.post(captionUpdater);
            }
        });

        loadingView = new DialogHelper();

        // The info page starts with the title and speaker from the thumb. LoadTalkTask later
        // passes it the full talk.
        talkInfoFragment = TalkInfoFragment.newInstance(talkThumb.getTitle(), talkThumb.getSpeaker());

        englishSubtitleFragment = new SubtitleFragment();
        translationSubtitleFragment = new SubtitleFragment();

        // Duration and seek-bar max are read 2 seconds after preparation, not at once. The null
        // check covers onDestroy having released and cleared the view in the meantime.
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // A bare Runnable on the shared handler, so onDestroy's
                // removeCallbacksAndMessages(null) also cancels it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoView != null) {
                            mDuration.setText(AppUtils.formatTimeHms(mVideoView.getDuration()));
                            mProgressSb.setMax((int) mVideoView.getDuration());
                        }
                    }
                }, 2000);
            }
        });

        mVideoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                // Secondary progress is the buffered share of the duration. Example: a 600000 ms
                // video at 25 percent gives 150000.
                if (mVideoView != null)
                    mProgressSb.setSecondaryProgress((int) (mVideoView.getDuration() * percent) / 100);
            }
        });

        // On completion the video restarts from the beginning with both loops cleared and both
        // indices reset. The first caption is then scheduled from the new position, which requires
        // at least one English caption.
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                handler.removeCallbacks(captionUpdater);
                handler.removeCallbacks(progressUpdater);
                currentCaptionIndex = 0;
                currentTranslationIndex = 0;
                mVideoView.restart();
                // Reads caption 0 unguarded, so this listener assumes the English list is not
                // empty.
                scheduleCaptionUpdate(mVideoView.getCurrentPosition(), addIntroOffset(englishSubtitles.getCaptions().get(0).getStartTime()));
                startPlayback();
            }
        });

        mVideoView.setOnClickListener(this);

        // Tracks the visible page. Pages 1 and 2 are the subtitle lists and are re-centred on the
        // current index when auto-scroll is on.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPagerPosition = position;
                if (position == 1 && autoScrollEnabled) {
                    englishSubtitleFragment.scrollToCenter(currentCaptionIndex);
                } else if (position == 2 && autoScrollEnabled) {
                    translationSubtitleFragment.scrollToCenter(currentTranslationIndex);
                }

                // A one-time tip on the first visit to the English list. The boolean pref stops it
                // from showing again.
                if (viewPagerPosition == 1) {
                    if (!AppPrefs.getBooleanPref(TalkDetailsFragImpActivity.this, "dialogtranlongclickted", false)) {
                        com.tellador.videos.utils.DialogHelper.showConfirmDialog(TalkDetailsFragImpActivity.this,
                                true, "Extension translate",
                                "Long click on any sentences in list to use translate feature", "OK", null, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                });

                        AppPrefs.putBooleanPref(TalkDetailsFragImpActivity.this, "dialogtranlongclickted", true);
                    }
                }
            }
        });

        // Any touch on the pager folds the extra control bar away unless a collapse is already
        // animating.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (extraControlBar != null && extraBarIdle) {
                    if (extraControlBar.getVisibility() == View.VISIBLE) {
                        collapseExtraBar();
                    }
                }
                // Returning false leaves the touch to the pager, so swiping still works.
                return false;
            }
        });

        controlLayout.setOnClickListener(this);

        moreOptionsFragment = new TalkOptionSheet();
        moreOptionsFragment.setListener(this);

        // Auto-scroll starts on, so its button starts in the selected state to match.
        if (autoScrollEnabled) {
            controlBarBt_2_2.setSelected(true);
        }

        // The recording lives in app-specific storage, so recording needs no storage permission.
        recordFilePath = (getExternalCacheDir() != null ? getExternalCacheDir() : getFilesDir()).getAbsolutePath();
        recordFilePath += "/audiorecordtedlang.3gp";

        // The custom callback clears the selection menu, so selecting text in the recorder caption
        // shows no action items.
        currentRecorderCaptionTv.setCustomSelectionActionModeCallback(new SelectionActionModeCallback());

        // A long press hands the caption text to the translate popup. Returning false lets the
        // TextView still run its own long-click handling, such as text selection.
        currentRecorderCaptionTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                handleCaptionLongClick(currentRecorderCaptionTv);
                return false;
            }
        });
    }


    /**
     * With background audio enabled, a playing video keeps running and a notification is posted.
     * Otherwise playback pauses, which also stops both handler loops.
     */
    @Override
    protected void onPause() {
        // Playback is checked before super.onPause, while the video still reports its real state.
        if (AppPrefs.getBackgroundAudioMode(this) && mVideoView.isPlaying()) {
            showPlayingNotification();
        } else if (mVideoView.isPlaying()) {
            pausePlayback();
        }
        super.onPause();
    }

    /**
     * Cancels the background-audio notification and reloads the talk by id, so values saved while
     * the activity was hidden replace the in-memory copy. A missing row keeps the current object.
     */
    @Override
    protected void onResume() {
        NotificationUtils.cancelNotification(this, NotificationUtils.NOTIFICATION_ID);
        // talk is still null if LoadTalkTask has not finished, so the reload is skipped then.
        if (talk != null) {
            Talk storedTalk = talkRepository.getTalkById(talk.getTalkId());
            if (storedTalk != null) {
                talk = storedTalk;
            }
        }
        super.onResume();
    }


    /**
     * Frees the microphone recorder and the replay player when the activity is no longer visible.
     * Both are nulled so later checks see them as gone.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }



    /**
     * Back first closes the on-video controls, then leaves record mode, and only then leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (controlLayout.getVisibility() == View.VISIBLE) {
            hideControls();
        } else if (recordMode) {
            setRecordMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Central click handler for the views registered in setUpViews. Prev and next behave
     * differently in record mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_play_btn_iv:
                // The first play needs at least one English caption, because the first caption is
                // scheduled right away, and it needs a network connection or a downloaded copy.
                // Otherwise the no-connection panel is shown.
                if (englishSubtitles.getCaptions().size() > 0 && (NetworkUtils.isNetworkConnected(this) || downloaded)) {
                    scheduleCaptionUpdate(mVideoView.getCurrentPosition(), addIntroOffset(englishSubtitles.getCaptions().get(0).getStartTime()));
                    startPlayback();
                } else {
                    showNoInternet();
                }
                break;

            case R.id.play_pause_btn_iv:
                // Pausing counts as a user action for the interstitial counter; resuming does not.
                if (mVideoView.isPlaying()) {
                    pausePlayback();
                    onUserAction();
                } else {
                    play();

                    // The controls hide 2 seconds after resuming. This goes through the shared
                    // handler, so onDestroy cancels it.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            hideControls();
                        }
                    }, 2000);
                }
                break;

            case R.id.prev_btn_iv:
                // In record mode the click goes through the recorder handlers, which also stop a
                // replay and refresh the recorder panel.
                if (recordMode) {
                    previousCaptionClicked();
                } else {
                    moveToPreviousCaption();
                }
                break;

            case R.id.next_btn_iv:
                if (recordMode) {
                    nextCaptionClicked();
                } else {
                    moveToNextCaption();
                }
                break;

            case R.id.video_controler_background:
                hideControls();
                break;

            case R.id.video_play_activity_video_view:
                showControls();
                break;
        }
    }

    /**
     * Landscape fills the screen and swaps the toolbar's "more" item for the caption-size item.
     * Portrait restores a 16:9 box, the ad and a 14 sp caption size. Both branches touch the menu
     * items, so the options menu must already exist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams aspectRatioParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mVideoView.setLayoutParams(aspectRatioParams);
            thumbnailIv.setLayoutParams(aspectRatioParams);
            hideAd();
            actionMoreItem.setVisible(false);
            captionSizeItem.setVisible(true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The height is 9/16 of the width: a 1080 px wide screen gives 607 px.
            RelativeLayout.LayoutParams aspectRatioParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getScreenWidth() * 9 / 16);
            mVideoView.setLayoutParams(aspectRatioParams);
            RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            thumbnailIv.setLayoutParams(thumbnailParams);
            showAd();
            actionMoreItem.setVisible(true);
            captionSizeItem.setVisible(false);
            translationCaptionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            englishCaptionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            Log.d("ky.nd", "ORIENTATION_PORTRAIT");
        }
    }

    /**
     * Keeps the two items that onConfigurationChanged toggles by orientation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.talkview, menu);
        actionMoreItem = menu.findItem(R.id.action_more);
        captionSizeItem = menu.findItem(R.id.caption_size);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toolbarHelper.prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Toolbar actions open the quality, speed and caption dialogs, the option sheet, or the
     * caption-size dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_video_quality_icon:
                showQualityDialog();
                return true;

            case R.id.action_playback_speed_icon:
                showPlaybackSpeedDialog();
                return true;

            case R.id.action_closed_captions_icon:
                showCaptionsDialog();
                return true;

            case R.id.action_more:
                moreOptionsFragment.show(getSupportFragmentManager(), moreOptionsFragment.getTag());
                return true;

            case R.id.caption_size:
                DialogHelper.showTextSizeDialog(this, darkTheme, true, new DialogHelper.OnTextScaleListener() {
                    @Override
                    public void onChange(float scale) {
                        // The scale is applied to a 14 sp base and cut to an int: a scale of 1.5
                        // gives 21 sp.
                        translationCaptionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * scale));
                        englishCaptionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * scale));
                    }

                    @Override
                    public void onRelease(float scale) {

                    }
                });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the player, clears every pending handler task, cancels a running download and
     * removes the notification.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
            // removeCallbacksAndMessages(null) drops every queued runnable, including the
            // self-posting loops, so none of them touches the released view.
            handler.removeCallbacksAndMessages(null);
            // Callbacks that check mVideoView for null, such as onPrepared's delayed task and the
            // download's onComplete, now skip their work.
            mVideoView = null;
        }

        // cancel(true) can interrupt the download's worker thread.
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }

        NotificationUtils.cancelNotification(this, NotificationUtils.NOTIFICATION_ID);
    }

    /**
     * Leaving record mode stops any replay or recording and turns repeat-one off.
     */
    @OnClick(R.id.close_recorder_bt)
    public void closeRecorderClicked() {
        onUserAction();
        setRecordMode(false);
    }

    /**
     * Steps the recorder to the previous caption. It is blocked while recording so the take stays
     * tied to one caption.
     */
    @OnClick(R.id.previous_caption)
    public void previousCaptionClicked() {
        onUserAction();

        // notRecording is false while the microphone is running.
        if (!notRecording) {
            Toast.makeText(this, "Recording...", Toast.LENGTH_SHORT).show();
            return;
        }

        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
        }

        // The new caption has no take yet, so updateCaptionDisplay below hides the replay button.
        recordingActive = false;

        // In record mode this steps back by one and seeks to the caption start.
        moveToPreviousCaption();
        updateCaptionDisplay();

        // play restarts both loops, so captionUpdater runs again for the new index.
        play();
    }

    /**
     * Mirrors previousCaptionClicked for the next caption, with the same recording guard, replay
     * stop and take reset.
     */
    @OnClick(R.id.next_caption)
    public void nextCaptionClicked() {
        onUserAction();

        if (!notRecording) {
            Toast.makeText(this, "Recording...", Toast.LENGTH_SHORT).show();
            return;
        }

        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
        }

        recordingActive = false;

        moveToNextCaption();
        updateCaptionDisplay();

        play();
    }

    /**
     * Passes the current flag, so true starts replay and shows the pause icon, then flips the flag
     * for the next tap.
     */
    @OnClick(R.id.play_recorded_file_button)
    public void onPlayRecordedFileButtonClicked() {
        toggleRecordedPlayback(recordPlaybackStopped);
        updateRecordedPlaybackIcon(recordPlaybackStopped);
        recordPlaybackStopped = !recordPlaybackStopped;
    }

    @Override
    public void onViewScript() {
        showScriptDialog();
    }

    /**
     * Uses the talk's stored short URL, so talk must already be loaded.
     */
    @Override
    public void onViewOnWeb() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(talk.getShortUrl())));
    }

    /**
     * Writes the bookmark flag to the shared thumb and saves it. isBookmarksVisible and
     * isUnBookmarkVisible read the same flag.
     */
    @Override
    public void onBookmark() {
        talkThumb.setBookmarked(1);
        talkRepository.saveTalkThumb(talkThumb);
        Toast.makeText(this, getResources().getString(R.string.bookmarks_is_added),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnBookmark() {
        talkThumb.setBookmarked(0);
        talkRepository.saveTalkThumb(talkThumb);
        Toast.makeText(this, getResources().getString(R.string.note_deleted),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * On Android M and later without write permission, the download waits for the permission
     * result under request code 113. Otherwise it starts at once.
     */
    @Override
    public void onSaveForOffline() {

        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Request code 113 is matched in onRequestPermissionsResult, which starts the download
            // when permission is granted.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);

        } else {
            startOfflineDownload();
        }
    }

    @Override
    public void onCancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Deletes the saved image and video, clears the download flags in the thumb and database, and
     * removes the saved subtitle files. If a streaming URL exists, playback then switches to it at
     * the same position.
     */
    @Override
    public void onDeleteOffline() {
        AppUtils.deleteImage(this, talk.getTalkId());
        AppUtils.deleteVideo(this, talk.getDownloadedVideoUrl());
        downloaded = false;
        talkThumb.setDownloaded(0);
        talkRepository.saveTalkThumb(talkThumb);
        // clearOfflineFiles also deletes the talk row from TalkDao.
        clearOfflineFiles();

        // The position is captured before the source changes, so the streamed copy resumes where
        // the local file was.
        long currentPosition = mVideoView.getCurrentPosition();

        // The quality-0 URL is preferred, with AppUtils.getPreferredTalkValue as the fallback.
        // With neither, the local source stays set and no toast is shown.
        if (AppUtils.getTalkUrlForQuality(talk, 0) != null || AppUtils.getPreferredTalkValue(talk) != null) {
            mVideoView.setVideoPath(AppUtils.getTalkUrlForQuality(talk, 0) != null ? AppUtils.getTalkUrlForQuality(talk, 0) : AppUtils.getPreferredTalkValue(talk));
            mVideoView.seekTo(currentPosition);
            Toast.makeText(this, getResources().getString(R.string.deleted_offlite_content),
                    Toast.LENGTH_SHORT).show();

            // The second toast waits 1 second so it follows the first one instead of replacing it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Toast.makeText(TalkDetailsFragImpActivity.this,
                            getResources().getString(R.string.swtich_to_play_video_online),
                            Toast.LENGTH_SHORT).show();
                }
            }, 1000);
        }
    }

    @Override
    public void onConfirm() {

    }

    /**
     * The option sheet calls these checks to decide its items. Bookmark and unbookmark read the
     * same flag, so exactly one shows for values 0 and 1.
     */
    @Override
    public boolean isBookmarksVisible() {
        return talkThumb.getBookmarked() == 0;
    }

    @Override
    public boolean isUnBookmarkVisible() {
        return talkThumb.getBookmarked() == 1;
    }

    /**
     * Save, cancel and delete are driven by the downloaded and downloading flags. Save shows only
     * when neither is set.
     */
    @Override
    public boolean isSaveOfflineVisible() {
        return !downloaded && !downloading;
    }

    @Override
    public boolean isCancelDownloadVisible() {
        return downloading;
    }

    @Override
    public boolean isDeleteOfflineVisible() {
        return downloaded;
    }

    /**
     * Fills the shared error panel with the no-connection texts. showTalkNotAvailable reuses the
     * same views with other texts.
     */
    private void showNoInternet() {
        noInternetFoundHeader.setText(getResources().getString(R.string.no_internet_connection));
        noInternetFoundLogo.setImageResource(R.drawable.ic_cloud_off);
        noInternetFoundBody.setText(getResources().getString(R.string.error_no_internet));
        noInternetFoundButton.setText(getResources().getString(R.string.reload));
        noInternetFound.setVisibility(View.VISIBLE);
    }

    /**
     * When the talk is unavailable the button leaves. Otherwise the activity restarts itself with
     * its own intent and extras.
     */
    @OnClick(R.id.noInternetFoundButton)
    public void reloadButtonClick(View v) {
        if (talkUnavailable) {
            finish();
        } else {
            // CLEAR_TOP makes the relaunch replace this instance instead of stacking a second copy
            // on the back stack.
            getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(getIntent());
        }
    }

    /**
     * Tries the YouTube app's URI scheme first and falls back to the web link when no app handles
     * it.
     */
    public void openYoutube(String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/" + id));
        // startActivity throws ActivityNotFoundException when no app can handle the intent, and
        // that exception selects the fallback.
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            this.startActivity(intent2);
        }
    }

    /**
     * Show the progressBar
     */
    private void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progressBar and undo any changes to its content
     */
    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setProgress(0);
    }

    /**
     * Turns a caption dialog choice into the two show flags and applies them to the overlay views.
     */
    public void setCaptionMode(int position) {
        captionMode = position;

        // With index 27 there is no translation, so only 0 (English) shows captions. Any other
        // mode, including 1 (Off), hides them.
        if (captionLanguage == 27) {
            showTranslationCaptions = false;

            if (captionMode == 0)
                showEnglishCaptions = true;
            else
                showEnglishCaptions = false;
        } else {
            // Cases 0 to 3 match the four tabTitles entries built in onCreate: English,
            // translation, both, off.
            switch (position) {
                case 0:
                    showEnglishCaptions = true;
                    showTranslationCaptions = false;
                    break;
                case 1:
                    showEnglishCaptions = false;
                    showTranslationCaptions = true;
                    break;
                case 2:
                    showEnglishCaptions = true;
                    showTranslationCaptions = true;
                    break;
                case 3:
                    showTranslationCaptions = false;
                    showEnglishCaptions = false;
                    break;
            }
        }

        if (showTranslationCaptions) {
            translationCaptionTv.setVisibility(View.VISIBLE);
        } else {
            translationCaptionTv.setVisibility(View.GONE);
        }

        if (showEnglishCaptions) {
            englishCaptionTv.setVisibility(View.VISIBLE);
        } else {
            englishCaptionTv.setVisibility(View.GONE);
        }
    }

    /**
     * The new speedIndex also scales every later scheduleCaptionUpdate delay.
     */
    public void setPlaybackSpeed(int position) {
        speedIndex = position;
        mVideoView.setPlaybackSpeed(VideoConstants.playbackSpeeds[position]);
    }

    /**
     * A null URL for the quality leaves the current source playing. Otherwise the stream is
     * replaced and resumes at the same position.
     */
    public void switchQuality(int quality) {
        String url = AppUtils.getTalkUrlForQuality(talk, quality);
        if (url != null) {
            // Read before reset, which clears the player's position.
            long currentPosition = mVideoView.getCurrentPosition();
            mVideoView.reset();
            mVideoView.setVideoPath(url);
            mVideoView.seekTo(currentPosition);
            mVideoView.start();
        }
    }

    public void updateSpeedLabel(int position) {
        toolbarHelper.setSpeedLabel(VideoConstants.playbackSpeedLabels[position]);
    }

    /**
     * Also stores the index, so the quality dialog preselects this choice next time.
     */
    public void updateQualityLabel(int position) {
        qualityIndex = position;
        toolbarHelper.setQualityLabel(VideoConstants.resolutions[position]);
    }

    /**
     * Shows the controls and restarts the one-second progress loop. Duration and max are refreshed
     * in case onPrepared's delayed read has not run yet.
     */
    public void showControls() {
        handler.post(progressUpdater);
        controlLayout.setVisibility(View.VISIBLE);
        mDuration.setText(AppUtils.formatTimeHms(mVideoView.getDuration()));
        mProgressSb.setMax((int) mVideoView.getDuration());
        toolbarHelper.show();
    }

    /**
     * Toggles the dark reading theme across the subtitle lists, the info page, the tabs and the
     * recorder panel, and stores the choice in darkTheme for later dialogs.
     */
    @OnClick(R.id.controlBarBt_2_1)
    public void onControlBar21Clicked() {
        onUserAction();

        if (controlBarBt_2_1.isSelected()) {
            controlBarBt_2_1.setSelected(false);
            englishSubtitleFragment.setReadingMode(false);
            translationSubtitleFragment.setReadingMode(false);
            talkInfoFragment.applyTheme(false);
            recorderBackgroundLayout.setBackgroundResource(R.color.white);
            previousCaptionRecordIv.setImageResource(R.drawable.ic_chevron_left);
            nextCaptionRecordIv.setImageResource(R.drawable.ic_chevron_right);
            currentCaptionIndexRecordTv.setTextColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.primary_text_light));
            currentRecorderCaptionTv.setTextColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.primary_text_light));
            slidingTabsBg.setBackgroundResource(R.color.white);
            tabLayout.setSelectedTabIndicatorColor(androidx.core.content.ContextCompat.getColor(this, R.color.jungle_green));
            tabLayout.setTabTextColors(androidx.core.content.ContextCompat.getColor(this, R.color.silver), androidx.core.content.ContextCompat.getColor(this, R.color.jungle_green));
            darkTheme = false;
        } else {
            controlBarBt_2_1.setSelected(true);
            englishSubtitleFragment.setReadingMode(true);
            translationSubtitleFragment.setReadingMode(true);
            talkInfoFragment.applyTheme(true);
            slidingTabsBg.setBackgroundResource(R.color.blue_gray_90);
            recorderBackgroundLayout.setBackgroundResource(R.color.blue_gray_90);
            previousCaptionRecordIv.setImageResource(R.drawable.ic_chevron_left_white);
            nextCaptionRecordIv.setImageResource(R.drawable.ic_chevron_right_white);
            currentCaptionIndexRecordTv.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
            currentRecorderCaptionTv.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
            tabLayout.setSelectedTabIndicatorColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
            tabLayout.setTabTextColors(androidx.core.content.ContextCompat.getColor(this, R.color.silver), androidx.core.content.ContextCompat.getColor(this, R.color.white));
            darkTheme = true;
        }
    }

    /**
     * Toggles auto-scroll. Turning it on re-centres whichever subtitle page is visible.
     */
    @OnClick(R.id.controlBarBt_2_2)
    public void onControlBar22Clicked() {
        onUserAction();

        if (controlBarBt_2_2.isSelected()) {
            controlBarBt_2_2.setSelected(false);
            autoScrollEnabled = false;
        } else {
            controlBarBt_2_2.setSelected(true);
            autoScrollEnabled = true;

            if (viewPagerPosition == 1) {
                englishSubtitleFragment.scrollToCenter(currentCaptionIndex);
            } else if (viewPagerPosition == 2) {
                translationSubtitleFragment.scrollToCenter(currentTranslationIndex);
            }
        }
    }

    @OnClick(R.id.controlBarBt_2_3)
    public void onControlBar23Clicked() {
        showScriptDialog();
    }

    /**
     * Live changes resize the lists, the info page and the recorder caption (a 16 sp base, cut to
     * an int). The pager is rebuilt only on release.
     */
    @OnClick(R.id.controlBarBt_2_4)
    public void onControlBar24Clicked() {
        onUserAction();

        DialogHelper.showTextSizeDialog(TalkDetailsFragImpActivity.this, darkTheme, false, new DialogHelper.OnTextScaleListener() {
            @Override
            public void onChange(float scale) {
                englishSubtitleFragment.setCaptionTextSize(scale);
                translationSubtitleFragment.setCaptionTextSize(scale);
                talkInfoFragment.applyTextScale(scale);
                currentRecorderCaptionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (16 * scale));
            }

            @Override
            public void onRelease(float scale) {
                // The adapter returns POSITION_NONE for every item, so this makes the pager
                // rebuild each page with the new size.
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the repeat-listening screen with the talk and both sentence lists from alignSubtitles.
     * It is blocked while a download task is running.
     */
    @OnClick(R.id.controlBarBt_2)
    public void onControlBar2Clicked() {
        // getStatus() is RUNNING from execute until onPostExecute or cancellation ends the task.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(TalkDetailsFragImpActivity.this,
                    getResources().getString(R.string.wait_to_the_download_finish),
                    Toast.LENGTH_SHORT).show();
        } else {
            //new Talk Repeat Listening Activity
            Intent intent = new Intent(this, RepeatListeningActivity.class);
            // The sentence lists come from alignSubtitles. They stay empty when captions failed to
            // load or alignment was skipped.
            intent.putExtra("extra_talk", talk);
            intent.putExtra("extra_eng_subtitle", englishSubtitles.getSentences());
            intent.putExtra("extra_tra_subtitle", translationSubtitles.getSentences());
            startActivity(intent);

            // Pauses here so the video does not keep playing behind the new screen.
            pausePlayback();
        }
    }

    /**
     * Same as onControlBar2Clicked but opens the active-listening screen.
     */
    @OnClick(R.id.controlBarBt_1)
    public void onControlBar1Clicked() {
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(TalkDetailsFragImpActivity.this,
                    getResources().getString(R.string.wait_to_the_download_finish),
                    Toast.LENGTH_SHORT).show();
        } else {
            //new Talk Active Listening Activity
            Intent intent = new Intent(this, ActiveListeningActivity.class);
            intent.putExtra("extra_talk", talk);
            intent.putExtra("extra_eng_subtitle", englishSubtitles.getSentences());
            intent.putExtra("extra_tra_subtitle", translationSubtitles.getSentences());
            startActivity(intent);

            pausePlayback();
        }
    }

    @OnClick(R.id.control_bar_expand)
    public void onControlBarExpandClicked() {
        toggleExtraBar();
    }

    /**
     * Enters record mode once microphone permission is held, showing a one-time tip. Without
     * permission it asks under request code 200, and onRequestPermissionsResult enters record mode
     * on grant, without the tip.
     */
    @OnClick(R.id.controlBarBt_3)
    public void onControlBar3Clicked() {

        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches request the permission; the rationale branch only adds a toast first.
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(this, "Please grant permissions to record audio", Toast.LENGTH_LONG).show();
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
            }
        } else {
            // Record mode seeks to the current caption and turns on repeat-one.
            setRecordMode(true);
            onUserAction();

            if (!AppPrefs.getBooleanPref(TalkDetailsFragImpActivity.this, "dialogtranlongclickrecorder", false)) {
                com.tellador.videos.utils.DialogHelper.showConfirmDialog(TalkDetailsFragImpActivity.this,
                        true, "Extension translate",
                        "Long click on any word in the English caption to use translate feature", "OK", null, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        });

                AppPrefs.putBooleanPref(TalkDetailsFragImpActivity.this, "dialogtranlongclickrecorder", true);
            }
        }
    }

    /**
     * Starts or stops the microphone depending on notRecording, updates the icons, and flips the
     * flag at the end.
     */
    @OnClick(R.id.record_pause_button)
    public void onRecordButtonClicked() {
        // True (not recording) starts a new take; false stops the running one.
        toggleRecording(notRecording);

        // Still the value from before the toggle, so this branch handles a take that has just
        // started. The video and any replay stop so neither plays into the microphone.
        if (notRecording) {
            recordPauseButton.setImageResource(R.drawable.ic_recording_rec);
            updateRecordedPlaybackIcon(false);
            if (mVideoView != null && mVideoView.isPlaying()) {
                pausePlayback();
            }
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
            }
        } else {
            // A take has just ended, so it can be replayed and the replay button appears.
            recordingActive = true;
            recordPauseButton.setImageResource(R.drawable.ic_recording_mic);
            onUserAction();
            playRecordedFileButton.setVisibility(recordingActive ? View.VISIBLE : View.GONE);
        }

        // Flipped last, so the branches above still saw the state from before the click.
        notRecording = !notRecording;
    }

    @OnClick(R.id.repeat_one_btn)
    public void onRepeatOneBtClick(View v) {
        onUserAction();
        if (repeatOneEnabled) {
            disableRepeatOne();
        } else {
            enableRepeatOne();
        }
    }

    /**
     * When downloaded or downloading, the same button cancels and deletes. Otherwise it starts a
     * download, asking for storage permission first on M and later.
     */
    @OnClick(R.id.downloadOfflineBt)
    public void downloadOfflineClicked(View v) {
        onUserAction();

        // A running task is cancelled before the files are deleted.
        if (downloaded || downloading) {
            onCancelDownload();
            onDeleteOffline();
            downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_cloud_download);
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);
            } else {
                startOfflineDownload();
            }
        }
    }

    /**
     * Code 113 belongs to the storage request for offline download, code 200 to the microphone
     * request for record mode. An empty result array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 113: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The granted storage permission is also stored in preferences.
                    AppPrefs.setSdCardEnabled(this, true);
                    startOfflineDownload();
                } else {
                    Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 200: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRecordMode(true);
                } else {
                    Toast.makeText(this, "Permissions Denied to record audio", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Called by a subtitle list when a row is tapped. It sets both indices, seeks to the English
     * caption and restarts the caption loop, starting playback if the video never started.
     */
    @Override
    public void onCaptionSelected(int index, boolean isEnglish) {
        if (isEnglish) {
            currentCaptionIndex = index;
            // The translation index is found at the English caption's midpoint. Example: start
            // 10000 and duration 4000 look up position 12000.
            if (!VideoConstants.languageCodes[captionLanguage].equalsIgnoreCase("en") && talk.getDownloadedLanguageCode() != 27) {
                if (!translationSubtitles.getCaptions().isEmpty()) {
                    currentTranslationIndex = findTranslationCaptionIndex(englishSubtitles.getCaptions().get(currentCaptionIndex).getStartTime() + englishSubtitles.getCaptions().get(currentCaptionIndex).getDuration() / 2L);
                }
            }
        } else {
            // The tapped translation row is mapped to an English index. From here both index and
            // currentTranslationIndex hold that English index, and currentCaptionIndex comes from
            // that English caption's midpoint.
            index = mapTranslationToEnglish(index);
            currentTranslationIndex = index;
            currentCaptionIndex = findEnglishCaptionIndex(englishSubtitles.getCaptions().get(currentTranslationIndex).getStartTime() + englishSubtitles.getCaptions().get(currentTranslationIndex).getDuration() / 2L);
        }

        // Guards the seek below, which reads the English list with this index.
        if (index >= englishSubtitles.getCaptions().size()) {
            return;
        }

        // Caption times leave out the intro, so the offset is added back to get a video position.
        mVideoView.seekTo(addIntroOffset(englishSubtitles.getCaptions().get(index).getStartTime()));
        // Remove, then post, leaves exactly one captionUpdater queued.
        handler.removeCallbacks(captionUpdater);
        handler.post(captionUpdater);

        // The first-play button is still visible only before the first start, so this begins
        // playback on a first tap. A paused video that was already started stays paused.
        if (!mVideoView.isPlaying() && firstPlayBtnIv.getVisibility() == View.VISIBLE) {
            startPlayback();
            mVideoView.start();
        }
    }

    /**
     * Slides the bar up by its own height and hides it when the animation ends. extraBarIdle
     * blocks the pager touch listener meanwhile.
     */
    public void collapseExtraBar() {
        extraBarIdle = false;
        imageControlBarExpand.setImageResource(R.drawable.ic_expand_more);
        extraControlBar.animate()
                .translationY(-extraControlBar.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is set only after the slide, so the bar stays visible while it
                        // moves.
                        extraControlBar.setVisibility(View.GONE);
                        extraBarIdle = true;
                    }
                });
    }

    /**
     * Makes the bar visible before sliding it back to 0, so the slide can be seen.
     */
    public void expandExtraBar() {
        imageControlBarExpand.setImageResource(R.drawable.ic_expand_less);
        extraControlBar.setVisibility(View.VISIBLE);
        // setListener replaces the listener set by collapseExtraBar on the same animator, so that
        // listener's end action does not run for this animation.
        extraControlBar.animate()
                .translationY(0).setListener(new AnimationEndListener());
    }

    /**
     * Jumps to the caption after the one shown, then reposts the caption loop.
     */
    private void moveToNextCaption() {
        handler.removeCallbacks(captionUpdater);

        // In normal playback captionUpdater already left the index one past the shown caption, so
        // no step is needed. Record and repeat-one modes keep the index on the shown caption, so
        // it is stepped here.
        if (recordMode || repeatOneEnabled) {
            currentCaptionIndex++;
            currentTranslationIndex++;
        }

        // Clamps to the list. With an empty translation list the translation index ends at size -
        // 1, which is -1.
        if (currentCaptionIndex < 0) {
            currentCaptionIndex = 0;
        } else if (currentCaptionIndex >= englishSubtitles.getCaptions().size()) {
            currentCaptionIndex = englishSubtitles.getCaptions().size() - 1;
        }

        if (currentTranslationIndex < 0) {
            currentTranslationIndex = 0;
        } else if (currentTranslationIndex >= translationSubtitles.getCaptions().size()) {
            currentTranslationIndex = translationSubtitles.getCaptions().size() - 1;
        }

        // The recorder panel hides the overlay's automatic flow, so both overlay texts are set
        // directly.
        if (recordMode) {
            if (!VideoConstants.languageCodes[captionLanguage].equalsIgnoreCase("en") && talk.getDownloadedLanguageCode() != 27) {
                if (!translationSubtitles.getCaptions().isEmpty()) {
                    translationCaptionTv.setText(translationSubtitles.getCaptions().get(currentTranslationIndex).getText());
                }
            }

            englishCaptionTv.setText(englishSubtitles.getCaptions().get(currentCaptionIndex).getText());
        }

        // Seeks to the new caption's start. The posted run then shows it, since the target is
        // reached within 100 ms.
        mVideoView.seekTo(addIntroOffset(englishSubtitles.getCaptions().get(currentCaptionIndex).getStartTime()));
        handler.post(captionUpdater);
    }

    /**
     * Moves back one caption and reposts the caption loop.
     */
    private void moveToPreviousCaption() {
        handler.removeCallbacks(captionUpdater);

        // The record-mode index sits on the shown caption, so one step back is enough. In normal
        // playback it is one past the shown caption, so two steps are needed: shown 5, index 6,
        // new index 4.
        if (recordMode) {
            currentCaptionIndex--;
            currentTranslationIndex--;
        } else {
            currentCaptionIndex -= 2;
            currentTranslationIndex -= 2;
        }

        if (currentCaptionIndex < 0) {
            currentCaptionIndex = 0;
        } else if (currentCaptionIndex >= englishSubtitles.getCaptions().size()) {
            currentCaptionIndex = englishSubtitles.getCaptions().size() - 1;
        }

        if (currentTranslationIndex < 0) {
            currentTranslationIndex = 0;
        } else if (currentTranslationIndex >= translationSubtitles.getCaptions().size()) {
            currentTranslationIndex = translationSubtitles.getCaptions().size() - 1;
        }

        if (recordMode) {
            if (!VideoConstants.languageCodes[captionLanguage].equalsIgnoreCase("en") && talk.getDownloadedLanguageCode() != 27) {
                if (!translationSubtitles.getCaptions().isEmpty()) {
                    translationCaptionTv.setText(translationSubtitles.getCaptions().get(currentTranslationIndex).getText());
                }
            }

            englishCaptionTv.setText(englishSubtitles.getCaptions().get(currentCaptionIndex).getText());
        }

        mVideoView.seekTo(addIntroOffset(englishSubtitles.getCaptions().get(currentCaptionIndex).getStartTime()));
        handler.post(captionUpdater);
    }

    /**
     * Turns on repeat-one for the caption under the current position and looks up both indices
     * from it.
     */
    private void enableRepeatOne() {
        repeatOneEnabled = true;
        // A position before the first caption gives -1, and the check below turns that into 0.
        currentCaptionIndex = findEnglishCaptionIndex(removeIntroOffset(mVideoView.getCurrentPosition()));

        if (currentCaptionIndex < 0 || currentCaptionIndex > englishSubtitles.getCaptions().size()) {
            currentCaptionIndex = 0;
        }

        // The same translation guard as elsewhere; without a translation track the translation
        // index is left as it was.
        if (!VideoConstants.languageCodes[captionLanguage].equalsIgnoreCase("en") && talk.getDownloadedLanguageCode() != 27) {
            currentTranslationIndex = findTranslationCaptionIndex(removeIntroOffset(mVideoView.getCurrentPosition()));

            if (currentTranslationIndex < 0 || currentTranslationIndex > translationSubtitles.getCaptions().size()) {
                currentTranslationIndex = 0;
            }
        }

        // The loop is only restarted once the video has moved or is playing, so enabling
        // repeat-one before the first play does not start it.
        if (mVideoView.getCurrentPosition() != 0 || mVideoView.isPlaying()) {
            handler.removeCallbacks(captionUpdater);
            handler.post(captionUpdater);
        }

        repeatOneBt.setImageResource(R.drawable.repeat_one_enable);
    }

    private void disableRepeatOne() {
        repeatOneEnabled = false;
        repeatOneBt.setImageResource(R.drawable.repeat_one_disable);
    }

    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Turns a gap in video time into a wall-clock delay at the current speed. Example: a 3000 ms
     * gap at speed 2.0 waits 1500 ms.
     */
    private void scheduleCaptionUpdate(long from, long to) {
        handler.postDelayed(captionUpdater, (long) ((to - from) / VideoConstants.playbackSpeeds[speedIndex]));
    }

    /**
     * Resumes video and both loops. In record mode it refuses while the microphone is running.
     */
    public void play() {
        if (recordMode) {
            if (!notRecording) {
                Toast.makeText(this, "Recording...", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Removing before posting leaves one caption run queued, not one per call.
        handler.removeCallbacks(captionUpdater);
        handler.post(captionUpdater);
        handler.post(progressUpdater);
        mVideoView.start();
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_pause);
    }

    /**
     * Stops both loops before pausing, so neither keeps posting while the video is still.
     */
    public void pausePlayback() {
        handler.removeCallbacks(captionUpdater);
        handler.removeCallbacks(progressUpdater);
        mVideoView.pause();
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_play);
    }

    /**
     * Caption times leave out the intro; video positions include it. These helpers convert between
     * the two by subtracting or adding the talk's intro duration value. Example: an intro value of
     * 11820 turns caption time 5000 into video position 16820.
     */
    private long removeIntroOffset(long value) {
        return value - (talk.getIntroductionDurationInSeconds());
    }

    private long addIntroOffset(long value) {
        return value + (talk.getIntroductionDurationInSeconds());
    }

    /**
     * Refreshes the recorder panel for the current index. An index outside the list is reset to 0
     * without updating the texts.
     */
    private void updateCaptionDisplay() {
        if (currentCaptionIndex < englishSubtitles.getCaptions().size() && currentCaptionIndex >= 0) {
            // The counter shows the zero-based index: the first caption of 120 reads "0 / 120".
            currentCaptionIndexRecordTv.setText(currentCaptionIndex + " / " + englishSubtitles.getCaptions().size());
            currentRecorderCaptionTv.setText(NEWLINE_PATTERN.matcher(englishSubtitles.getCaptions().get(currentCaptionIndex).getText()).replaceAll(Matcher.quoteReplacement(" ")));
            playRecordedFileButton.setVisibility(recordingActive ? View.VISIBLE : View.GONE);
        } else {
            // Only the index is reset; the panel keeps its previous text until the next call.
            currentCaptionIndex = 0;
        }
    }

    /**
     * Enters or leaves record mode. Entering reads the caption at the clamped index, so it needs
     * at least one English caption.
     */
    private void setRecordMode(boolean isEnabled) {
        recordMode = isEnabled;

        // Clamps the index first, so the seek below and updateCaptionDisplay read a valid caption.
        if (currentCaptionIndex < 0 || currentCaptionIndex >= englishSubtitles.getCaptions().size()) {
            currentCaptionIndex = 0;
        }

        if (isEnabled) {
            recordingActive = false;
            mVideoView.seekTo(addIntroOffset(englishSubtitles.getCaptions().get(currentCaptionIndex).getStartTime()));
            // The same remove, then post, as onCaptionSelected: one fresh updater run.
            handler.removeCallbacks(captionUpdater);
            handler.post(captionUpdater);

            // Starts the video only if it never started, the same rule as in onCaptionSelected.
            if (!mVideoView.isPlaying() && firstPlayBtnIv.getVisibility() == View.VISIBLE) {
                startPlayback();
                mVideoView.start();
            }

            // The recorder panel replaces the tabs and control bar, and repeat-one keeps the
            // current caption looping for practice.
            recorderBackgroundLayout.setVisibility(View.VISIBLE);
            collapseExtraBar();
            enableRepeatOne();
            updateCaptionDisplay();
            bottomFragmentBackgroundLayout.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);
        } else {
            // On leaving, any replay or take in progress is stopped, and the normal layout and
            // repeat-one state come back.
            if (player != null) {
                stopPlayer();
            }
            if (recorder != null) {
                stopRecorder();
            }
            recorderBackgroundLayout.setVisibility(View.GONE);
            bottomFragmentBackgroundLayout.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            disableRepeatOne();
        }
    }

    /**
     * true starts a new take, false stops the current one.
     */
    private void toggleRecording(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecorder();
        }
    }

    /**
     * MediaRecorder must be configured in order: audio source, then output format, then output
     * file and encoder, before prepare and start.
     */
    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        // The previous take is deleted first, so the file only ever holds the latest recording.
        if (AppUtils.fileExists(recordFilePath)) {
            if (new File(recordFilePath).delete()) {
                Log.d("ky.nd", recordFilePath + " recored file deleted!");
            }
        }

        recorder.setOutputFile(recordFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // If prepare fails, the recorder is released and left null, so stopRecorder and onStop
        // skip it.
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("ky.nd", "prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }

        recorder.start();
    }

    /**
     * true starts replay of the saved take, false releases the player.
     */
    private void toggleRecordedPlayback(boolean start) {
        if (start) {
            playRecordedFile();
        } else {
            stopPlayer();
        }
    }

    private void updateRecordedPlaybackIcon(boolean playing) {
        if (playing) {
            playRecordedFileButton.setImageResource(R.drawable.ic_recording_pause);
        } else {
            playRecordedFileButton.setImageResource(R.drawable.ic_recording_play);
        }
    }

    /**
     * Replays the last take from recordFilePath. The video is paused first so the two do not play
     * together. Nothing happens when no take exists yet.
     */
    private void playRecordedFile() {
        if (AppUtils.fileExists(recordFilePath)) {
            if (mVideoView.isPlaying()) {
                pausePlayback();
            }
            // A new player is created on each call and kept in the player field, where stopPlayer,
            // onStop and the caption buttons reach it.
            player = new MediaPlayer();
            try {
                player.setDataSource(recordFilePath);
                player.prepare();
                player.start();
                // The listener is set after start; on completion it only resets the replay icon.
                player.setOnCompletionListener(new RecordCompletionListener());
            } catch (IOException e) {
                Log.e("ky.nd", "prepare() failed");
            }
        } else {
            Log.e("ky.nd", "Recored file not exist!");
        }
    }

    /**
     * Releasing also stops playback. The field is nulled so callers can use null to mean that no
     * replay is active.
     */
    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Resets only the icon when replay ends. recordPlaybackStopped is not changed here.
     */
    private class RecordCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playRecordedFileButton.setImageResource(R.drawable.ic_recording_play);
        }
    }

    /**
     * stop() ends and finalises the take in the file, then release() frees the microphone.
     */
    private void stopRecorder() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Swaps the thumbnail and first-play button for the running video. After this call, the
     * first-play button being GONE marks that playback has started.
     */
    private void startPlayback() {
        mVideoView.setVisibility(View.VISIBLE);
        englishCaptionTv.setVisibility(View.VISIBLE);
        translationCaptionTv.setVisibility(View.VISIBLE);
        thumbnailIv.setVisibility(View.GONE);
        firstPlayBtnIv.setVisibility(View.GONE);
        thumbCourtesyIv.setVisibility(View.GONE);
        mVideoView.start();
        hideControls();
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_pause);
    }

    /**
     * Align English subtitle to Translation subtitle
     */
    public void alignSubtitles() {
        // Splits fullSubtitleText into sentences with an OpenNLP model loaded from the assets,
        // turns each sentence into a Sentence that carries caption times, and then groups
        // translated captions to match. Example: captions "Hi there" (offsets 0 / 8) and "Bye" (9
        // / 12) give "Hi there Bye "; spans [0,8) and [9,12) each match a caption start and end,
        // so each becomes its own Sentence.
        try {
            opennlp.tools.sentdetect.SentenceModel model;
            // try-with-resources closes the asset stream once the model is built.
            try (InputStream modelIn = getAssets().open("en-cauvan.bin")) {
                model = new opennlp.tools.sentdetect.SentenceModel(modelIn);
            }
            opennlp.tools.sentdetect.SentenceDetectorME sentenceDetector = new opennlp.tools.sentdetect.SentenceDetectorME(model);
            // Each span holds a start and an exclusive end offset into fullSubtitleText. The
            // exclusive end lands on the space after a caption, which is what getEndOffset stores.
            opennlp.tools.util.Span[] sentenceSpans = sentenceDetector.sentPosDetect(fullSubtitleText);
            // Returning here leaves both sentence lists as they were.
            if (sentenceSpans == null) return;
            // Only getSentences() is replaced. getCaptions() keeps the raw timed captions that
            // playback, seeking and the subtitle pages use. The sentences feed the script dialog
            // and the listening activities.
            ArrayList<Sentence> englishSentences = new ArrayList<>(200);
            ArrayList<Sentence> translationSentences = new ArrayList<>(200);
            StringBuilder sb = new StringBuilder();
            int lastIndex = 0;

            // For each entry of sentenceSpans, its getStart() is matched against a caption's
            // getStartOffset() (the caption's start offset in fullSubtitleText) and its getEnd()
            // against getEndOffset() (the offset of the space after that caption). Both searches
            // start at lastIndex. A span matching both becomes one sentence. A span matching only
            // the second closes the text buffered so far. Any other span is buffered until a
            // later one matches.
            for (opennlp.tools.util.Span span : sentenceSpans) {
                int startCaptionIndex = findEnglishCaptionIndexByOffset(lastIndex, span.getStart());
                int endCaptionIndex = findEnglishCaptionIndexByEndOffset(lastIndex, span.getEnd());

                // Both ends fall on caption boundaries, so the sentence runs from the start of the
                // start caption to the end of the end caption.
                if (startCaptionIndex != -1 && endCaptionIndex != -1) {
                    String text = span.getCoveredText(fullSubtitleText).toString();
                    Long startTime = englishSubtitles.getCaptions().get(startCaptionIndex).getStartTime();
                    Long endTime = englishSubtitles.getCaptions().get(endCaptionIndex).getEndTime();
                    englishSentences.add(new Sentence(text, startTime, endTime));
                } else if (startCaptionIndex == -1 && endCaptionIndex != -1) {
                    sb.append(' ');
                    sb.append(span.getCoveredText(fullSubtitleText).toString());
                    String text = sb.toString();
                    Long startTime = englishSubtitles.getCaptions().get(lastIndex).getStartTime();
                    Long endTime = englishSubtitles.getCaptions().get(endCaptionIndex).getEndTime();
                    englishSentences.add(new Sentence(text, startTime, endTime));
                    sb.setLength(0);
                } else {
                    // No end match yet, so the text is held until a later span closes on a caption
                    // end.
                    sb.append(span.getCoveredText(fullSubtitleText).toString());
                }

                // lastIndex only moves on a start match. Both lookups search from it, so later
                // spans never match captions before it.
                if (startCaptionIndex != -1) {
                    lastIndex = startCaptionIndex;
                }
            }

            // The translation track is grouped only when one can exist and was actually loaded.
            if (!VideoConstants.languageCodes[captionLanguage].equalsIgnoreCase("en") && talk.getDownloadedLanguageCode() != 27) {
                if (!translationSubtitles.getCaptions().isEmpty()) {
                    sb = new StringBuilder();
                    int j = 0;
                    int f = 0;

                    for (int i = 1; i < englishSentences.size(); i++) {
                        // Finds the translated caption closest to the start of English sentence i,
                        // searching from three before the previous match. Captions f up to j - 1
                        // then form the translation of sentence i - 1.
                        j = findClosestCaptionIndex(j - 3, translationSubtitles.getCaptions(), englishSentences.get(i));
                        sb.setLength(0);
                        for (int k = f; k < j; k++) {
                            sb.append(NEWLINE_PATTERN.matcher(translationSubtitles.getCaptions().get(k).getText()).replaceAll(Matcher.quoteReplacement(" ")));
                            sb.append(' ');
                        }

                        // A group is only added when j > 0. translationSentences can therefore hold
                        // fewer entries than englishSentences, and equal indexes in the two lists
                        // need not belong together.
                        if (j > 0) {
                            String text = sb.toString();
                            Long startTime = translationSubtitles.getCaptions().get(f).getStartTime();
                            Long endTime = translationSubtitles.getCaptions().get(j - 1).getEndTime();
                            translationSentences.add(new Sentence(text, startTime, endTime));
                        }
                        // The next group starts where this one ended, so no translated caption is
                        // used twice.
                        f = j;
                    }

                    // Whatever is left after the last English sentence's match becomes the final
                    // translated sentence.
                    sb.setLength(0);
                    for (int m = f; m < translationSubtitles.getCaptions().size(); m++) {
                        sb.append(NEWLINE_PATTERN.matcher(translationSubtitles.getCaptions().get(m).getText()).replaceAll(Matcher.quoteReplacement(" ")));
                        sb.append(' ');
                    }

                    String text = sb.toString();
                    Long startTime = translationSubtitles.getCaptions().get(f).getStartTime();
                    Long endTime = translationSubtitles.getCaptions().get(translationSubtitles.getCaptions().size() - 1).getEndTime();
                    translationSentences.add(new Sentence(text, startTime, endTime));
                }
            }

            // Only the sentence lists are replaced; the caption lists are not touched.
            englishSubtitles.setSentences(englishSentences);
            translationSubtitles.setSentences(translationSentences);

        } catch (IOException e) {
            // A failure to read the model leaves the sentence lists as they were.
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the translation whose start is closest to the sentence start without
     * the current best lying after the sentence start. The best starts at index 0, not startIndex.
     * Example: starts 0, 2000, 4000, 6000 and a sentence start of 4100 give 1, then 2; 6000 is not
     * closer, so the result is 2.
     */
    private static int findClosestCaptionIndex(int startIndex, ArrayList<SentenceTiming> translations, Sentence englishSentence) {
        int result = 0;
        if (startIndex < 0) {
            startIndex = 0;
        }

        for (int i = startIndex; i < translations.size(); i++) {
            if (Math.abs(translations.get(i).getStartTime() - englishSentence.getStartTime()) < Math.abs(translations.get(result).getStartTime() - englishSentence.getStartTime())) {
                if (englishSentence.getStartTime() >= translations.get(result).getStartTime()) {
                    result = i;
                }
            }

            // Stops once a caption three places back starts after the sentence end, so the scan
            // stops a few captions past the sentence instead of running to the end of the list.
            if (i > 3 && translations.get(i - 3).getStartTime() > englishSentence.getEndTime()) {
                break;
            }
        }

        return result;
    }

    /**
     * Binary search over caption start times, in caption time; callers strip the intro offset
     * first. Returns -1 for an empty list, for a position before the first caption, or when no
     * neighbouring pair brackets the position. A position at or past the last caption's start
     * gives the last index, also when it is the only caption.
     */
    private int findEnglishCaptionIndex(long position) {
        // Binary search over neighbouring pairs. Example: starts 0, 1000, 2000, 3000 and position
        // 1500 give max = 2 and mid = 1; 1000 <= 1500 <= 2000, so the result is 1.
        ArrayList<SentenceTiming> captions = englishSubtitles.getCaptions();
        if (captions.isEmpty()) {
            return -1;
        } else {
            // The last valid mid is size - 2, because each step also reads the caption at mid + 1.
            int max = captions.size() - 2;
            if (position < captions.get(0).getStartTime())
                return -1;
            else if (position >= captions.get(captions.size() - 1).getStartTime())
                return captions.size() - 1;
            else {
                int min = 0;
                int loopCount = 0;
                while (min <= max) {
                    int mid = (min + max) / 2;
                    loopCount++;
                    // Both bounds are inclusive, so a position exactly on a caption start can
                    // match the earlier caption.
                    if (position >= captions.get(mid).getStartTime() && position <= captions.get(mid + 1).getStartTime()) {
                        Log.d("ky.nd", "Pos: " + position + " --  Caption: " + englishSubtitles.getCaptions().get(mid).getText() + englishSubtitles.getCaptions().get(mid).getStartTime() + " - " + AppUtils.formatTimeHms(position + talk.getIntroductionDurationInSeconds()) + " >> " + loopCount);
                        return mid;
                    } else if (captions.get(mid).getStartTime() < position) {
                        min = mid + 1;
                    } else {
                        max = mid - 1;
                    }
                }

                return -1;
            }
        }
    }

    /**
     * Linear scan from startIndex for the caption whose end offset equals endOffset. A negative
     * start or no match gives -1.
     */
    private int findEnglishCaptionIndexByEndOffset(int startIndex, int endOffset) {
        if (startIndex >= 0) {
            for (int i = startIndex; i < englishSubtitles.getCaptions().size(); i++) {
                if (endOffset == englishSubtitles.getCaptions().get(i).getEndOffset()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Linear scan from startIndex for the caption whose start offset equals offset. alignSubtitles
     * passes lastIndex so the scans never go backwards.
     */
    private int findEnglishCaptionIndexByOffset(int startIndex, int offset) {
        if (startIndex >= 0) {
            for (int i = startIndex; i < englishSubtitles.getCaptions().size(); i++) {
                if (offset == englishSubtitles.getCaptions().get(i).getStartOffset()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The same search as findEnglishCaptionIndex over the translation list, in caption time: -1
     * for an empty list or a position before the first caption, the last index at or past the last
     * start.
     */
    private int findTranslationCaptionIndex(long position) {
        ArrayList<SentenceTiming> captions = translationSubtitles.getCaptions();
        if (captions.isEmpty()) {
            return -1;
        } else {
            int max = captions.size() - 2;
            if (position < captions.get(0).getStartTime())
                return -1;
            else if (position >= captions.get(captions.size() - 1).getStartTime())
                return captions.size() - 1;
            else {
                int min = 0;
                while (min <= max) {
                    int mid = (min + max) / 2;

                    if (position >= captions.get(mid).getStartTime() && position <= captions.get(mid + 1).getStartTime()) {
                        return mid;
                    } else if (captions.get(mid).getStartTime() < position) {
                        min = mid + 1;
                    } else {
                        max = mid - 1;
                    }
                }
                return -1;
            }
        }
    }

    /**
     * Maps a translation index to the English caption whose span strictly holds the translation's
     * midpoint, looking only within 10 indexes either side. The last match wins, and with no match
     * the input index comes back unchanged.
     */
    public int mapTranslationToEnglish(int value) {
        final int offset = 10;
        int min = value - offset;
        int max = value + offset;

        if (min < 0) min = 0;
        if (max >= englishSubtitles.getCaptions().size()) max = englishSubtitles.getCaptions().size() - 1;

        // value must be a valid translation index; only the English search range is clamped.
        SentenceTiming translation = translationSubtitles.getCaptions().get(value);
        int midpoint = (int) (translation.getStartTime() + translation.getDuration() / 2L);
        int result = value;

        for (int i = min; i <= max; i++) {
            SentenceTiming english = englishSubtitles.getCaptions().get(i);

            // Strict bounds: a midpoint exactly on a caption's start or end does not match that
            // caption.
            if (midpoint > english.getStartTime() && midpoint < english.getEndTime()) {
                result = i;
            }
        }

        return result;
    }

    /**
     * The inverse of mapTranslationToEnglish: searches translation captions within 10 indexes of
     * the English one and falls back to the input index.
     */
    public int mapEnglishToTranslation(int value) {
        final int offset = 10;
        int min = value - offset;
        int max = value + offset;
        if (min < 0) min = 0;
        if (max >= translationSubtitles.getCaptions().size()) max = translationSubtitles.getCaptions().size() - 1;

        SentenceTiming english = englishSubtitles.getCaptions().get(value);
        // The caption's midpoint. Example: start 10000 and duration 4000 give 12000.
        int midpoint = (int) (english.getStartTime() + english.getDuration() / 2L);

        // With no match the English index is returned as is, so callers must bound-check it
        // against the translation list.
        int result = value;

        for (int i = min; i <= max; i++) {
            SentenceTiming translation = translationSubtitles.getCaptions().get(i);

            if (midpoint > translation.getStartTime() && midpoint < translation.getEndTime()) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Counts user actions and shows an interstitial on the 2nd, 6th, 10th and later calls, as
     * worked out at actionCounter.
     */
    public void onUserAction() {
        if ((actionCounter - 1) % interstitialFrequency == 0) {
            showInterstitial();
        }
        actionCounter++;
    }

    /**
     * Starts the ads SDK, hooks the banner's load event to showAd, and requests one banner and one
     * interstitial. onCreate calls it only for non-premium users.
     */
    public void initAds() {
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });

        // The banner view is looked up here, so adView stays null for premium users and hideAd and
        // showAd do nothing then.
        adView = findViewById(R.id.adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {

            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
                showAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }
        });

        // The banner and the first interstitial are requested together. Later interstitials are
        // loaded one at a time as each is dismissed.
        loadBannerAd();
        loadInterstitialAd();
    }

    public void hideAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public void loadBannerAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Loads one interstitial into interstitialAd. Once it is shown the field is nulled so it is
     * not shown again, and dismissing it starts the next load.
     */
    public void loadInterstitialAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getResources().getString(R.string.popup_ad_unit_id), adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        Log.i("ky.nd", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        interstitialAd = ad;
                        // The callback is set before any show, so each shown ad ends in either a
                        // new load or a logged failure.
                        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed, request new ads");
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                        Log.i("ky.nd", "onAdLoaded");
                    }
                });
    }

    /**
     * Shows the loaded ad, or only logs when none is ready, which includes the time between one
     * showing and the next load.
     */
    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Needs both a banner view (non-premium) and a completed load.
     */
    public void showAd() {
        if (adView != null && adLoaded) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetch video details on TED.com.
     */
    private void fetchTalkDetails() {
        // The cache name is the short URL without its scheme and with slashes turned into
        // underscores. Runs on LoadTalkTask's worker thread.
        String shortUrl = HTTPS_PATTERN.matcher(talkThumb.getShortUrl()).replaceAll(Matcher.quoteReplacement(""));
        shortUrl = SLASH_PATTERN.matcher(shortUrl).replaceAll(Matcher.quoteReplacement("_"));

        // Reads the talk page through AppUtils' text cache under that name. An empty or null
        // result leaves talk null, and LoadTalkTask then shows the no-connection panel.
        String pageHtml = AppUtils.Downloader.readCachedText(talkThumb.getShortUrl(), getCacheDir(), shortUrl, TalkDetailsFragImpActivity.this, 8640000L, true, true, true);

        if (pageHtml == null || pageHtml.length() < 1) {
            return;
        }

        // The talk data sits as JSON inside the last matching script element. The JSON is cut from
        // the element's first '{' to its last '}'.
        Elements elements = Jsoup.parse(pageHtml).select("script#__NEXT_DATA__");
        if (elements.last() == null) return;
        String script = elements.last().toString();
        String json = script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1);

        try {
            // A fresh Talk is assigned before parsing, so a parse failure below still leaves a
            // non-null talk with whatever fields were set so far.
            talk = new Talk();
            JSONObject object = new JSONObject(json);
            JSONObject videoData = object.getJSONObject("props")
                    .getJSONObject("pageProps")
                    .getJSONObject("videoData");

            talk.setDescription(videoData.getString("description"));
            talk.setTitle(videoData.getString("title"));
            talk.setShortUrl(talkThumb.getShortUrl());
            talk.setTalkId(videoData.getLong("id"));
            talk.setDurationInSecond(videoData.getInt("duration"));


            JSONArray images = videoData.getJSONArray("primaryImageSet");
            JSONObject image = new JSONObject(images.get(0).toString());
            String thumb = image.getString("url");

            // Below Lollipop the image URL is switched from https to http.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                thumb = thumb.replace("https", "http");
            }

            // Any query string on the image URL is replaced by fixed parameters: "a.jpg?x=1"
            // becomes "a.jpg?q=50&w=500".
            int i = thumb.indexOf("?");
            if (i != -1) {
                thumb = thumb.substring(0, i) + "?q=50&w=500";
            }

            talk.setLargeImageUrl(thumb);

            // Fetches the intro duration value, which addIntroOffset and removeIntroOffset then
            // use for every seek and lookup.
            talk.setIntroductionDurationInSeconds(fetchIntroDuration(talk));

            try {
                String playerData = videoData.getString("playerData");

                JSONObject playerJson = new JSONObject(playerData);
                // The stream comes from the "hls" object. A stream URL with a query string has the
                // query cut off and the intro offset set to 0. Every quality setter gets the same
                // URL.
                if (playerJson.has("resources")) {
                    JSONObject resources = playerJson.getJSONObject("resources").getJSONObject("hls");
                    String streamUrl = resources.getString("stream");
                    if (streamUrl.contains("?")) {
                        streamUrl = streamUrl.substring(0, streamUrl.indexOf('?'));
                        talk.setIntroductionDurationInSeconds(0L);
                    }

                    talk.setVideoStream64kUrl(streamUrl);
                    talk.setVideoStream180kUrl(streamUrl);
                    talk.setVideoStream320kUrl(streamUrl);
                    talk.setVideoStream450kUrl(streamUrl);
                    talk.setVideoStream600kUrl(streamUrl);
                    talk.setVideoStream950kUrl(streamUrl);
                    talk.setVideoStream1500kUrl(streamUrl);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                // The fallback reads the first entry of the "h264" array, again giving every
                // quality the same file.
                try {
                    String playerData = videoData.getString("playerData");
                    JSONObject playerJson = new JSONObject(playerData);
                    if (playerJson.has("resources")) {
                        JSONArray resources = playerJson.getJSONObject("resources").getJSONArray("h264");
                        JSONObject stream = new JSONObject(resources.get(0).toString());

                        talk.setVideoStream64kUrl(stream.getString("file"));
                        talk.setVideoStream180kUrl(stream.getString("file"));
                        talk.setVideoStream320kUrl(stream.getString("file"));
                        talk.setVideoStream450kUrl(stream.getString("file"));
                        talk.setVideoStream600kUrl(stream.getString("file"));
                        talk.setVideoStream950kUrl(stream.getString("file"));
                        talk.setVideoStream1500kUrl(stream.getString("file"));
                    }
                } catch (JSONException exx) {
                    exx.printStackTrace();
                }
            }

            try {
                // Speaker details come from the first speaker entry. When the key is missing or
                // parsing fails, the speaker name falls back to the thumb's speaker and the other
                // fields are blank.
                if (videoData.has("speakers")) {
                    JSONArray speakers = videoData.getJSONArray("speakers");
                    JSONObject speaker = speakers.getJSONObject(0);
                    talk.setSpeakerFirstName(speaker.getString("firstName"));
                    talk.setSpeakerLastName(speaker.getString("lastName"));
                    talk.setSpeakerWhoTheyAre(speaker.getString("whoTheyAre"));
                    talk.setSpeakerWhyListen(speaker.getString("whoTheyAre"));
                } else {
                    talk.setSpeakerFirstName(talkThumb.getSpeaker());
                    talk.setSpeakerLastName("");
                    talk.setSpeakerWhoTheyAre("");
                    talk.setSpeakerWhyListen("");
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                talk.setSpeakerFirstName(talkThumb.getSpeaker());
                talk.setSpeakerLastName("");
                talk.setSpeakerWhoTheyAre("");
                talk.setSpeakerWhyListen("");
            }

            // Records which caption language this talk was loaded with. Later guards compare this
            // stored code with 27.
            talk.setDownloadedLanguageCode(captionLanguage);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the controls and stops the progress loop; the caption loop keeps running.
     */
    public void hideControls() {
        handler.removeCallbacks(progressUpdater);
        controlLayout.setVisibility(View.GONE);
        toolbarHelper.hide();
    }

    /**
     * Toggles the extra control bar by its current visibility.
     */
    public void toggleExtraBar() {
        if (extraControlBar.getVisibility() == View.VISIBLE) {
            collapseExtraBar();
        } else {
            expandExtraBar();
        }
    }

    /**
     * Shown by LoadTalkTask when a stored download's video file is gone; the constructor shows the
     * dialog itself. Remove clears the offline data and relaunches the activity. Download restarts
     * the video download.
     */
    public class DownloadAgainDialog extends Dialog {

        public DownloadAgainDialog() {
            super(TalkDetailsFragImpActivity.this, 0);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.download_again_dialog);
            setCanceledOnTouchOutside(false);
            TextView remove = findViewById(R.id.btRemove);
            TextView download = findViewById(R.id.btDownload);

            // reloadButtonClick does not read its View argument, so null is passed.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDeleteOffline();
                    dismiss();
                    reloadButtonClick(null);
                }
            });

            // downloadRequested makes the completed download reload the thumbnail from the saved
            // image. Only startDownload runs here, without the image download or cache move that
            // startOfflineDownload adds.
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadRequested = true;
                    startDownload();
                    dismiss();
                }
            });

            show();
        }
    }

    private static class AnimationEndListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
        }
    }

    /**
     * Single-choice quality picker preselected at qualityIndex. A choice updates the label and
     * index, then switches the stream.
     */
    protected void showQualityDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.video_quality));
        // updateQualityLabel stores the index before switchQuality replaces the source.
        builder.setSingleChoiceItems(VideoConstants.resolutions, qualityIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                updateQualityLabel(item);
                switchQuality(item);
                dialog.dismiss();
                hideControls();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists the tabTitles built in onCreate, so the offered choices depend on the caption
     * language.
     */
    protected void showCaptionsDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.captions_dialog_title));
        builder.setSingleChoiceItems(tabTitles, captionMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                setCaptionMode(item);
                dialog.dismiss();
                hideControls();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The same pattern for playback speed; the new speed also rescales later caption delays.
     */
    protected void showPlaybackSpeedDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle(R.string.playback_speed_options);
        builder.setSingleChoiceItems(VideoConstants.playbackSpeedLabels, speedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                updateSpeedLabel(item);
                setPlaybackSpeed(item);
                dialog.dismiss();
                hideControls();
            }
        });

        // builder.show() both creates and shows the dialog, so dialog still holds it for the next
        // picker to dismiss.
        dialog = builder.show();
    }

    /**
     * languageIndex is an index into VideoConstants.languageCodes. The talk id comes from the
     * talk field.
     */
    public String buildSubtitleUrl(int languageIndex) {
        // Example: with site base S, talk id 42 and languageCodes[i] = c, the result is
        // S/talks/subtitles/id/42/lang/c.
        return AppPrefs.getTalkSiteUrl(this) + "/talks/subtitles/id/" + talk.getTalkId() + "/lang/" + VideoConstants.languageCodes[languageIndex];
    }

    /**
     * Loads the English captions and, when a translation applies, the translated ones, from cached
     * JSON. Runs on LoadTalkTask's worker thread and needs talk set.
     */
    public void loadCaptions() {
        if (talk != null) {
            if (talk.getTalkId() != -1) {
                // The English request always uses index 27. Its cache file name is the URL's
                // hashCode, the same name that moveCacheToFiles and clearOfflineFiles use.
                String url = buildSubtitleUrl(27);
                String name = String.valueOf(url.hashCode());
                StringBuilder alignedText = new StringBuilder();
                ArrayList<SentenceTiming> captionLines = new ArrayList<>(200);
                ArrayList<SentenceTiming> captionTranslationLines = new ArrayList<>(200);
                try {
                    JSONObject englishJson;
                    // A downloaded talk reads from the files dir, where moveCacheToFiles put the
                    // subtitle files; otherwise the cache dir is used.
                    if (downloaded) {
                        englishJson = new JSONObject(AppUtils.Downloader.readCachedText(url, getFilesDir(), name, this, 8640000L, true, true, true));
                    } else {
                        englishJson = new JSONObject(AppUtils.Downloader.readCachedText(url, getCacheDir(), name, this, 8640000L, true, true, true));
                    }

                    JSONArray captions = englishJson.getJSONArray("captions");
                    for (int i = 0; i < captions.length(); i++) {
                        String caption = captions.getJSONObject(i).getString("content");
                        Long startTime = Long.valueOf(captions.getJSONObject(i).getString("startTime"));
                        Long duration = Long.valueOf(captions.getJSONObject(i).getString("duration"));
                        SentenceTiming cp = new SentenceTiming(caption, startTime, duration);
                        // getStartOffset() stores the caption's start offset in fullSubtitleText.
                        // getEndOffset() stores the offset of the space appended after the
                        // caption. alignSubtitles matches sentence spans against both. Example: "Hi
                        // there" then "Bye" give offsets 0 / 8 and 9 / 12.
                        cp.setStartOffset(alignedText.length());
                        alignedText.append(NEWLINE_PATTERN.matcher(cp.getText()).replaceAll(Matcher.quoteReplacement(" ")));
                        alignedText.append(' ');
                        cp.setEndOffset(alignedText.length() - 1);
                        captionLines.add(cp);
                    }

                    // Set before the translation request, so a failure there still leaves the
                    // English text for alignment.
                    fullSubtitleText = alignedText.toString();

                    //Load caption translation
                    if (!VideoConstants.languageCodes[captionLanguage].equalsIgnoreCase("en") && talk.getDownloadedLanguageCode() != 27) {
                        // The translation uses the chosen language index with the same naming and
                        // directory rules as the English request.
                        url = buildSubtitleUrl(captionLanguage);
                        name = String.valueOf(url.hashCode());
                        try {
                            JSONObject translationJson;
                            if (downloaded) {
                                translationJson = new JSONObject(AppUtils.Downloader.readCachedText(url, getFilesDir(), name, this, 8640000L, true, true, true));
                            } else {
                                translationJson = new JSONObject(AppUtils.Downloader.readCachedText(url, getCacheDir(), name, this, 8640000L, true, true, true));
                            }

                            JSONArray cTranslation = translationJson.getJSONArray("captions");
                            for (int i = 0; i < cTranslation.length(); i++) {
                                String caption = cTranslation.getJSONObject(i).getString("content");
                                Long startTime = Long.valueOf(cTranslation.getJSONObject(i).getString("startTime"));
                                Long duration = Long.valueOf(cTranslation.getJSONObject(i).getString("duration"));
                                SentenceTiming cp = new SentenceTiming(caption, startTime, duration);
                                captionTranslationLines.add(cp);
                            }
                        } catch (Exception e) {
                            // A translation failure only leaves that list empty; the English
                            // captions are still stored below.
                            e.printStackTrace();
                        }
                    }

                    // The lists are only replaced after the English JSON parses. Any earlier
                    // failure keeps the previous lists.
                    englishSubtitles.setCaptions(captionLines);
                    translationSubtitles.setCaptions(captionTranslationLines);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get the intro duration from request data.
     * Source: https://www.ted.com/talks/subtitleInfo/id/[talk-id]
     */
    public long fetchIntroDuration(Talk talk) {
        // The cached text is read before the talk checks below; a null talk or an id of -1 then
        // returns 0.
        String url = (AppPrefs.getTalkSiteUrl(this) + "/talks/subtitleInfo/id/").concat(String.valueOf(talk.getTalkId()));
        // The cache name is built the same way as in fetchTalkDetails.
        String name = url.replace("https://", "").replace("/", "_");

        String jsonTxt = AppUtils.Downloader.readCachedText(url, getCacheDir(), name, this, 8640000L, true, true, true);

        // Any of these cases gives an offset of 0, so caption times and video positions coincide.
        if (talk == null || talk.getTalkId() == -1 || jsonTxt == null) {
            return 0;
        }

        long duration = 0;

        try {
            JSONObject metaJson = new JSONObject(jsonTxt);
            // A missing introDuration key gives 11820. A parse failure leaves 0, as do a talk id of
            // -1 and no text.
            duration = metaJson.optLong("introDuration", 11820L);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * Builds two numbered scripts from the aligned sentences, pairing English and translated
     * sentences by index. The first text puts the translation before the English line; the second
     * puts the English first. Non-premium users get the first ten entries followed by "...".
     */
    private void showScriptDialog() {
        onUserAction();

        StringBuilder englishScripts = new StringBuilder("");
        StringBuilder aToEScripts = new StringBuilder("");

        // Each entry looks like "1.\n" followed by one sentence, "\n-\n" and the other sentence,
        // with a blank line between entries.
        for (int i = 0; i < englishSubtitles.getSentences().size(); i++) {
            englishScripts.append(i + 1);
            englishScripts.append(".\n");

            aToEScripts.append(i + 1);
            aToEScripts.append(".\n");
            aToEScripts.append(NEWLINE_PATTERN.matcher(englishSubtitles.getSentences().get(i).getText()).replaceAll(Matcher.quoteReplacement("")));

            // Translated sentences can be fewer than English ones, so later entries show only
            // English.
            if (i < translationSubtitles.getSentences().size()) {
                aToEScripts.append("\n-\n");
                aToEScripts.append(NEWLINE_PATTERN.matcher(translationSubtitles.getSentences().get(i).getText()).replaceAll(Matcher.quoteReplacement(" ")));
                englishScripts.append(NEWLINE_PATTERN.matcher(translationSubtitles.getSentences().get(i).getText()).replaceAll(Matcher.quoteReplacement("")));
            }

            englishScripts.append("\n-\n");
            englishScripts.append(NEWLINE_PATTERN.matcher(englishSubtitles.getSentences().get(i).getText()).replaceAll(Matcher.quoteReplacement("")));
            aToEScripts.append("\n\n");
            englishScripts.append("\n\n");

            // i == 9 is the tenth entry, after which the loop stops.
            if (!isPremium) {
                if (i == 9) {
                    aToEScripts.append("...");
                    englishScripts.append("...");
                    break;
                }
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.DialogFragment etDialog = ScriptDialogFragment.newInstance(englishScripts.toString(), aToEScripts.toString(), isPremium, darkTheme);
        // Skips showing when a script dialog with this tag is already attached, so repeated taps
        // do not stack dialogs.
        if (fm.findFragmentByTag("fragment_script") == null) {
            etDialog.show(fm, "fragment_script");
        }
    }

    /**
     * Posts a notification under the same id that onResume and onDestroy cancel. Its intent
     * reopens this activity.
     */
    public void showPlayingNotification() {
        Intent notificationIntent = new Intent(this, TalkDetailsFragImpActivity.class);

        Notification notification = NotificationUtils.createNotification(this, notificationIntent,
                getResources().getString(R.string.app_name),
                talk.getTitle() + " is playing!");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NotificationUtils.NOTIFICATION_ID, notification);
    }

    /**
     * Provides the info page, the English list and, when a translation applies, the translated
     * list. The page count is fixed when the adapter is constructed.
     */
    private class TalkPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final String tabTitles[];
        final int tabCount;

        TalkPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // Three tabs when the chosen index is not 27 and no stored talk says otherwise; two
            // tabs otherwise.
            if (captionLanguage != 27 && (talk == null || talk.getDownloadedLanguageCode() != 27)) {
                this.tabCount = 3;
                tabTitles = new String[]{getResources().getString(R.string.details),
                        getResources().getString(R.string.en_sub),
                        VideoConstants.languageNames[captionLanguage]};
            } else {
                this.tabCount = 2;

                tabTitles = new String[]{getResources().getString(R.string.details),
                        getResources().getString(R.string.en_sub)};
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        /**
         * POSITION_NONE tells the pager to rebuild every page on notifyDataSetChanged, which the
         * text-size dialog uses.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * The pages reuse the fragment instances created in setUpViews, so the activity keeps
         * references to the same objects the pager shows.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return talkInfoFragment;
                case 1:
                    return englishSubtitleFragment;
                // Any position from 2 up maps to the translation list.
                default:
                    return translationSubtitleFragment;
            }
        }
    }

    /**
     * Loads talk details and captions in the background, then sets up the video source, thumbnail,
     * alignment and lists on the main thread.
     */
    private class LoadTalkTask extends AsyncTask<Integer, Integer, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingView != null) {
                loadingView.showLoading(TalkDetailsFragImpActivity.this);
            }
        }

        @Override
        protected Long doInBackground(Integer... ints) {
            // A talk found in the database skips the page fetch, but captions are always loaded.
            if (talk == null) {
                fetchTalkDetails();
            }
            loadCaptions();
            return null;
        }

        /**
         * Decides, in order: no talk, unavailable talk, downloaded copy, no stream, or stream.
         * Only the last two branches reach the shared setup at the end.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // No talk at all means nothing could be loaded, so the no-connection panel replaces
            // the content.
            if (talk == null) {
                if (rootContentViewLV != null) {
                    rootContentViewLV.setVisibility(View.GONE);
                }
                showNoInternet();
                if (loadingView != null)
                    loadingView.hideLoading();
                return;
            }

            // An id of -1 or no short URL marks the talk as unavailable. The reload button then
            // closes the activity.
            if (talk.getTalkId() == -1 || talk.getShortUrl() == null) {
                if (rootContentViewLV != null) {
                    rootContentViewLV.setVisibility(View.GONE);
                }

                showTalkNotAvailable();
                talkUnavailable = true;
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
                return;
            }

            RequestCreator picasso;
            // A downloaded talk plays from its local file and shows the saved thumbnail. The
            // delete icon replaces the download icon.
            if (downloaded) {
                // A stored path whose file is gone resets the flag, saves the talk and offers a
                // new download. The flag is not consulted again below.
                if (talk.getDownloadedVideoUrl() == null || !AppUtils.fileExists(talk.getDownloadedVideoUrl())) {
                    downloaded = false;
                    talk.setDownloadedVideo(0);
                    if (talkRepository != null) {
                        talkRepository.saveTalk(talk);
                    }
                    // The dialog shows itself from its constructor, so the created object is not
                    // kept.
                    new DownloadAgainDialog(); //ask user to download again.
                }

                downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_delete_forever);

                // An empty or null local path leaves the video without a source.
                if (mVideoView != null && talk.getDownloadedVideoUrl() != null && !talk.getDownloadedVideoUrl().equals("")) {
                    mVideoView.setVideoPath(talk.getDownloadedVideoUrl());
                }

                picasso = com.squareup.picasso.Picasso.get()
                        .load(new File(AppUtils.getImagePath(TalkDetailsFragImpActivity.this, talk.getTalkId())));
                picasso.placeholder(R.drawable.thumb_first_image);
                picasso.into(thumbnailIv);

            } else if (AppUtils.getTalkUrlForQuality(talk, 1) == null || AppUtils.getTalkUrlForQuality(talk, 1).isEmpty()) {
                // With no stream at quality 1 and no value from getSpeakerImageUrl, the talk
                // counts as unavailable.
                if (talk.getSpeakerImageUrl() == null) {
                    showTalkNotAvailable();
                    talkUnavailable = true;
                    loadingView.hideLoading();
                    return;
                }
                // getSpeakerImageUrl's value is passed to openYoutube, and back navigation then
                // runs.
                openYoutube(talk.getSpeakerImageUrl());
                Toast.makeText(TalkDetailsFragImpActivity.this, "This video just available on Youtube", Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else {
                // The streamed case: quality 1 first, then AppUtils.getPreferredTalkValue, then
                // the web thumbnail.
                downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_cloud_download);

                if (mVideoView != null && AppUtils.getTalkUrlForQuality(talk, 1) != null) {
                    mVideoView.setVideoPath(AppUtils.getTalkUrlForQuality(talk, 1));
                } else if (mVideoView != null && AppUtils.getPreferredTalkValue(talk) != null) {
                    mVideoView.setVideoPath(AppUtils.getPreferredTalkValue(talk));
                }

                picasso = com.squareup.picasso.Picasso.get().load(talk.getLargeImageUrl());
                picasso.placeholder(R.drawable.thumb_first_image);
                picasso.into(thumbnailIv);
            }

            // Alignment needs both the joined caption text and the caption list.
            if (!fullSubtitleText.isEmpty() && !englishSubtitles.getCaptions().isEmpty()) {
                alignSubtitles();
            }

            mVideoView.setPreviewImage(R.drawable.thumb_first_image);
            // The first-play button marks "not started yet"; onCaptionSelected and setRecordMode
            // check it.
            firstPlayBtnIv.setVisibility(View.VISIBLE);
            thumbCourtesyIv.setVisibility(View.VISIBLE);

            if (loadingView != null) {
                loadingView.hideLoading();
            }

            // Hands the loaded talk and caption lists to the pages.
            if (talkInfoFragment != null && englishSubtitleFragment != null && translationSubtitleFragment != null) {
                talkInfoFragment.updateTalk(talk);
                englishSubtitleFragment.setCaptions(englishSubtitles.getCaptions(), true);
                translationSubtitleFragment.setCaptions(translationSubtitles.getCaptions(), false);
            }

            // A 16:9 box for the video: a 1080 px wide screen gives 607 px.
            RelativeLayout.LayoutParams aspectRatioParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getScreenWidth() * 9 / 16);
            mVideoView.setLayoutParams(aspectRatioParams);
            // Fills the recorder panel with the first caption, or resets the index when there are
            // none.
            updateCaptionDisplay();
        }
    }

    /**
     * Same panel as showNoInternet, with the not-available texts.
     */
    private void showTalkNotAvailable() {
        noInternetFoundHeader.setText(getResources().getString(R.string.talk_not_available));
        noInternetFoundLogo.setImageResource(R.drawable.ic_lock);
        noInternetFoundBody.setText(getResources().getString(R.string.error_no_talk));
        noInternetFoundButton.setText(getResources().getString(R.string.find_another_talks));
        noInternetFound.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the video download, saves the thumbnail and moves the subtitle cache into the files
     * dir, so a later load with the downloaded flag reads everything from there. Without a network
     * only a toast is shown.
     */
    public void startOfflineDownload() {
        Toast toast;
        if (NetworkUtils.isNetworkConnected(this)) {
            startDownload();
            new DownloadImageTask().execute(talk.getLargeImageUrl());
            // Moves the subtitle files at download start, so they no longer sit in the cache dir.
            moveCacheToFiles();
            downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_delete_forever);
            toast = Toast.makeText(this, getResources().getString(
                    R.string.start_download),
                    Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(this, getResources().getString(
                    R.string.no_internet_connection),
                    Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Moves the English and translated subtitle files from the cache dir to the files dir, using
     * the same URL-hash names that loadCaptions reads.
     */
    public void moveCacheToFiles() {
        String url = buildSubtitleUrl(27);
        String name = String.valueOf(url.hashCode());

        File current = new File(getCacheDir() + "/" + name);
        File destination = new File(getFilesDir() + "/" + name);
        // renameTo returns false without throwing when a file is absent, so a missing subtitle
        // file just stays missing.
        current.renameTo(destination);

        url = buildSubtitleUrl(captionLanguage);
        name = String.valueOf(url.hashCode());
        current = new File(getCacheDir() + "/" + name);
        destination = new File(getFilesDir() + "/" + name);
        current.renameTo(destination);
    }

    /**
     * Clears the offline state: the talk's download flag, its database row and both saved subtitle
     * files.
     */
    private void clearOfflineFiles() {
        if (talk != null) {
            talk.setDownloadedVideo(0);
            // The whole row is deleted, so onCreate's hasTalk lookup misses next time and the talk
            // is fetched again.
            talkRepository.deleteTalk(
                    talk.getTalkId()
            );

            // The same URL-hash file names that moveCacheToFiles wrote.
            String enUrl = buildSubtitleUrl(27);
            String trUrl = buildSubtitleUrl(captionLanguage);
            AppUtils.deleteFile(getFilesDir() + "/" + enUrl.hashCode());
            AppUtils.deleteFile(getFilesDir() + "/" + trUrl.hashCode());
        }
    }

    /**
     * Fetches the talk's large image and saves it under the talk id, where LoadTalkTask and the
     * download completion read it back.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private String logTag = "DownloadImage";

        /**
         * Any failure logs and returns null; the null bitmap is still passed to saveImage.
         */
        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                Log.d(logTag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread after the fetch and saves the bitmap under the current
            // talk's id.
            AppUtils.saveImage(getApplicationContext(), result, talk.getTalkId());
        }
    }

    /**
     * Runs DownloadTask into the files dir and reports progress on the bar. The listener updates
     * flags, the database and the video source when the task finishes or is cancelled.
     */
    private void startDownload() {
        downloading = true;
        showProgress();
        // The listener captures the activity, so its callbacks update this screen's views and
        // fields.
        downloadTask = new DownloadTask(this, getFilesDir().getPath(), new DownloadTask.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                mProgressBar.setProgress(progress);
            }

            @Override
            public void onComplete(String path) {
                hideProgress();
                Toast toast;
                // Success requires a path that exists on disk. Anything else clears the offline
                // state and reports no connection.
                if (path != null && AppUtils.fileExists(path)) {
                    downloading = false;
                    downloaded = true;
                    talkThumb.setDownloaded(1);
                    talkRepository.saveTalkThumb(talkThumb);

                    talk.setDownloadedVideo(1);
                    talk.setDownloadedVideoUrl(path);
                    talk.setDownloadedLanguageCode(captionLanguage);
                    talkRepository.saveTalk(talk);

                    // Only the DownloadAgainDialog path sets this flag, so only that path reloads
                    // the thumbnail from the saved image.
                    if (downloadRequested) {
                        downloadRequested = false;
                        RequestCreator picasso = com.squareup.picasso.Picasso.get()
                                .load(new File(AppUtils.getImagePath(TalkDetailsFragImpActivity.this, talk.getTalkId())));
                        picasso.placeholder(R.drawable.thumb_first_image);
                        picasso.into(thumbnailIv);
                    }

                    // After onDestroy the view is null, so the data is saved but the source is not
                    // switched.
                    if (mVideoView == null) return;

                    long currentPosition = mVideoView.getCurrentPosition();

                    if (talk.getDownloadedVideoUrl() != null) {
                        mVideoView.setVideoPath(talk.getDownloadedVideoUrl());
                        // A negative position becomes 0 before the seek on the new local source.
                        if (currentPosition < 0) {
                            currentPosition = 0;
                        }

                        mVideoView.seekTo(currentPosition);
                    } else {
                        toast = Toast.makeText(TalkDetailsFragImpActivity.this,
                                "Download failed, continue online",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    // The failed download clears the flags and any subtitle files already moved
                    // into the files dir.
                    downloading = false;
                    downloaded = false;
                    downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_cloud_download);
                    clearOfflineFiles();
                    toast = Toast.makeText(TalkDetailsFragImpActivity.this, getResources().getString(
                            R.string.no_internet_connection),
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            // Cancellation resets both flags and the thumb's saved state, then clears offline
            // files the same way as a failure.
            @Override
            public void onDownloadCancelled() {
                downloading = false;
                downloaded = false;

                talkThumb.setDownloaded(0);
                talkRepository.saveTalkThumb(talkThumb);
                downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_cloud_download);

                clearOfflineFiles();

                hideProgress();
                Toast.makeText(TalkDetailsFragImpActivity.this,
                        getResources().getString(R.string.download_is_canceled),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Downloads the quality chosen in preferences, which need not match the streamed quality.
        downloadTask.execute(AppUtils.getTalkUrlForQuality(talk, AppPrefs.getVideoDownloadQuality(this)));
    }

    /**
     * Stores the whole caption text and opens the translate popup after 300 ms.
     */
    private void handleCaptionLongClick(TextView tv) {
        selectedText = tv.getText();
        // A separate Handler on the calling (main) thread, so onDestroy's cleanup of the shared
        // handler does not cancel this post.
        new Handler().postDelayed(new TranslatePopupTask(this, tv), 300);
    }

    /**
     * Starts text selection with an empty action menu: the inflated menu is cleared at once, and
     * onPrepareActionMode clears it again.
     */
    class SelectionActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Inflate our menu from a resource file
            mode.getMenuInflater().inflate(R.menu.style, menu);

            // Return true so that the action mode is shown
            menu.clear();
            return true;
        }

        /**
         * Returning false reports that the cleared menu did not change.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, final Menu menu) {
            menu.clear();
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

    }
}

/*
 * Runs a sentence-by-sentence listening screen for one talk: it shows a grid of numbered
 * sentences, marks the finished ones, and opens the chosen sentence in
 * ActiveDetailListeningActivity. setupData reads the talk and both subtitle lists from the
 * launching intent and builds the grid; onResume then either loads saved done-flags from TalkDao
 * or starts a DownloadTask for the video before any sentence can be opened. For users without
 * premium status, sentences from freeSentenceCount onward show as locked, and interstitial ads are
 * shown on a schedule tied to sentence opens and download progress. The sentenceDone array is
 * shared by the grid adapter, the reset menu item and the database saves.
 */
package com.tellador.videos.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.tellador.videos.db.TalkDao;
import com.tellador.videos.db.TalkDatabaseHelper;
import com.tellador.videos.entity.Sentence;
import com.tellador.videos.entity.Talk;
import com.tellador.videos.ui.BaseItemAdapter;
import com.tellador.videos.ui.DialogHelper;
import com.tellador.videos.ui.ViewHolder;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.AppUtils;
import com.tellador.videos.utils.DownloadTask;

import java.util.ArrayList;

public class ActiveListeningActivity extends BaseActivity  {
    @BindView(R.id.active_sentence_gridview) public GridView gridView;

    /**
     * Holds the English sentences, one grid cell per sentence.
     */
    private ArrayList<Sentence> engSubtitles;
    private ArrayList<Sentence> traSubtitles;
    Talk talk;
    /**
     * Indexed like engSubtitles: entry i is true once sentence i is finished and drives the tick
     * icon in cell i.
     */
    private boolean[] sentenceDone;
    private TalkDao talkRepository;

    public BaseItemAdapter<Sentence> sentenceAdapter;


    //download video variables
    public ProgressDialog progressDialog;
    @BindView(R.id.download_progress)
    public ProgressBar mProgressBar;
    private DownloadTask downloadTask;

    //Ads
    private AdView adView;
    private InterstitialAd interstitialAd;
    private boolean bannerAdLoaded;
    boolean adFree = false;
    /**
     * Static, so raising it to Integer.MAX_VALUE after a purchase confirm unlocks every sentence
     * for every instance of this screen in the same process.
     */
    public static int freeSentenceCount = 6;        //sentences open without unlocking
    /**
     * An interstitial is attempted when (sentenceOpenCount - 1) is a multiple of this value; see
     * onSentenceOpened.
     */
    private int interstitialInterval = 7;
    private int sentenceOpenCount = 0;

    @Override
    public void setupViews() {
        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_active_listening;
    }

    @Override
    public void setupData() {
        Intent intent = getIntent();
        talk = intent.getParcelableExtra("extra_talk");
        engSubtitles = intent.getParcelableArrayListExtra("extra_eng_subtitle");
        traSubtitles = intent.getParcelableArrayListExtra("extra_tra_subtitle");

        // Premium status from AppPrefs decides whether ads are loaded at all and whether any
        // sentence is locked.
        if (!adFree) {
            adFree = AppPrefs.getPremiumStatus(ActiveListeningActivity.this);
        }

        if (!adFree) {
            initAds();
        }



        initTalkRepository();
        // Every flag starts false; onResume may replace this array with the saved flags.
        sentenceDone = new boolean[engSubtitles.size()];
        setupSentenceGrid();

    }

    @Override
    public void setupListeners() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(talk.getTitle());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_active_listening, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reset clears every flag, stores the cleared array through TalkDao, and redraws the grid
        // so all ticks disappear.
        if (id == R.id.action_reset) {
            sentenceDone = new boolean[engSubtitles.size()];
            talk.setDictationFlags(sentenceDone);
            talkRepository.saveDictationStatus(talk);
            sentenceAdapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initTalkRepository() {
        TalkDatabaseHelper databaseHelper = new TalkDatabaseHelper(this);
        talkRepository = new TalkDao(databaseHelper);
    }

    private void setupSentenceGrid() {

        // convert reads the sentenceDone field each time a cell is bound, so assigning a new array
        // and calling notifyDataSetChanged is enough to refresh the ticks.
        sentenceAdapter = new BaseItemAdapter<Sentence>(this, engSubtitles, R.layout.item_sentence_grid) {
            @Override
            public void convert(ViewHolder holder, Sentence item, int position) {
                holder.setText(R.id.sentence_number_tv, String.valueOf(position + 1));
                holder.setVisibility(R.id.sentence_finish_iv,
                        sentenceDone[position] ? View.VISIBLE : View.INVISIBLE);
                // Without premium, cells from freeSentenceCount onward show "LOCKED"; with the
                // default of 6, cells 7 and up are locked.
                holder.setText(R.id.sentence_lock_tv, !adFree && position >= freeSentenceCount ? "LOCKED" : " ");
            }
        };
        gridView.setAdapter(sentenceAdapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            //only the first sentences are open, the rest are unlocked through the dialog
            if (!adFree && position >= freeSentenceCount) {
                DialogHelper.showPurchaseDialog(ActiveListeningActivity.this, new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showInterstitialAd();
                        // Raising the limit to Integer.MAX_VALUE makes the lock test in convert
                        // and in this listener false for every position.
                        freeSentenceCount = Integer.MAX_VALUE;
                        sentenceAdapter.notifyDataSetChanged();
                        gridView.setAdapter(sentenceAdapter);
                    }
                });
            } else if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                Toast.makeText(ActiveListeningActivity.this, getResources().getString(R.string.wait_to_the_download_finish), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(ActiveListeningActivity.this, ActiveDetailListeningActivity.class);
                intent.putExtra("extra_talk", talk);
                intent.putExtra("extra_eng_subtitle", engSubtitles);
                intent.putExtra("extra_tra_subtitle", traSubtitles);
                intent.putExtra("extra_position", position);
                startActivity(intent);
            }

            // This runs after whichever branch was taken, so taps on locked cells and taps refused
            // during a download also count toward the interstitial schedule.
            if (!adFree) {
                onSentenceOpened();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A running download already owns the screen, so the state is left untouched until it
        // finishes.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // The video counts as available when the download flag is 1 or 2 and the file is still on
        // disk; otherwise it is downloaded again.
        if ((talk.getDownloadedVideo() == 1 || talk.getDownloadedVideo() == 2)
                && AppUtils.fileExists(talk.getDownloadedVideoUrl())) {
            // When dictation flags already exist, the talk is reloaded from the database so
            // sentenceDone picks up progress saved from other screens; otherwise the current
            // all-false array is saved as the first record.
            if (talk.getIsDictationCreate() == 1) {
                talk = talkRepository.getTalkById(talk.getTalkId());
                sentenceDone = talk.getDictationFlags();
            } else {
                talk.setIsDictationCreate(1);
                talk.setDictationFlags(sentenceDone);
                talkRepository.saveDictationStatus(talk);
            }
            sentenceAdapter.notifyDataSetChanged();
        } else {
            String downloadUrl = AppUtils.getPreferredTalkValue(talk);
            downloadVideoForDictation(downloadUrl);
        }
    }



    /**
     * Shows a non-cancellable progress dialog plus the inline progress bar, then runs a
     * DownloadTask into the cache directory; the listener updates both views and stores the result
     * on the talk.
     */
    private void downloadVideoForDictation(String fileUrl) {
        Log.d("jane.dev","downloadVideoforDictation");
        // Prepare progress dialog when begin download
        progressDialog = new ProgressDialog(ActiveListeningActivity.this);
        progressDialog.setMessage(adFree ? "Loading data...\nIt will take a long time. Please wait..." : "Loading data...\nIt will take a long time. Ads will be showed during loading time. Please enjoy it!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        mProgressBar.setVisibility(View.VISIBLE);

        downloadTask = new DownloadTask(this, getCacheDir().getPath(), new DownloadTask.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                mProgressBar.setProgress(progress);
                if (progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
                // Attempts an interstitial at each nonzero multiple of 30 percent, that is at 30,
                // 60 and 90.
                if (progress != 0 && progress % 30 == 0) {
                    showInterstitialAd();
                }
            }

            @Override
            public void onComplete(String path) {
                mProgressBar.setVisibility(View.GONE);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null path means the download failed, so the screen closes with a no-connection
                // message; on success the talk is marked as downloaded (2), its local path is
                // stored and dictation flags are created if the talk had none.
                if (path != null) {
                    talk.setDownloadedVideo(2);
                    talk.setDownloadedVideoUrl(path);
                    if (talk.getIsDictationCreate() == 0) {
                        talk.setIsDictationCreate(1);
                        talk.setDictationFlags(sentenceDone);
                    }
                    talkRepository.saveTalk(talk);
                } else {
                    Toast.makeText(ActiveListeningActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onDownloadCancelled() {
                mProgressBar.setVisibility(View.GONE);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
                Toast.makeText(ActiveListeningActivity.this, getResources().getString(R.string.download_is_canceled), Toast.LENGTH_SHORT).show();
            }
        });
        downloadTask.execute(fileUrl);
    }

    public void onSentenceOpened() {
        // With sentenceOpenCount starting at 0, the first open gives (-1) % 7 = -1 in Java and
        // shows nothing; the second open gives 0 and shows an ad, and the next ones follow on the
        // 9th, 16th, and so on.
        if ((sentenceOpenCount - 1) % interstitialInterval == 0) {
            showInterstitialAd();
        }
        sentenceOpenCount++;
    }

    /* ADS */
    public void initAds() {

        // The completion callback is empty, so the banner and interstitial requests below are made
        // right away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        adView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdClicked() {
            }

            // The banner is made visible only after it has loaded.
            @Override
            public void onAdLoaded() {
                bannerAdLoaded = true;
                showBannerAd();
            }

            @Override
            public void onAdOpened() {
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
        AdRequest adRequest = new AdRequest.Builder().build();

        // Only one interstitial is held at a time; a failed load leaves the field null, so
        // showInterstitialAd logs and skips until a later load succeeds.
        InterstitialAd.load(this, getResources().getString(R.string.popup_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("jane.dev", loadAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.
                        Log.d("TAG", "The ad was dismissed, request new ads");
                        // Each dismissed ad triggers a new load, so another interstitial can be
                        // ready for the next trigger.
                        loadInterstitialAd();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when the ad failed to show full screen content.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when the ad is shown.
                        interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");

                    }
                });

                Log.i("jane.dev", "onAdLoaded");
            }

        });
    }

    public void showBannerAd() {
        if (adView != null && bannerAdLoaded) {
            adView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Called from the sentence-open schedule, download progress and purchase confirm; it does
     * nothing beyond logging when no ad has loaded yet.
     */
    public void showInterstitialAd(){
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }
}

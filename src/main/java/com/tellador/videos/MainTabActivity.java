/*
 * Runs the app's main screen, one list of talk thumbnails that switches between three sources
 * chosen by currentMode: talks scraped from the talk site's listing pages (0), bookmarked talks
 * (1) and downloaded talks (2). Picking a filter from the floating menu or the button panel stores
 * an index and starts a LoadTalksTask. On a worker thread, loadTalksFromWeb builds a listing URL,
 * reads it through a cache file and parses each result card into a TalkThumb. Then, on the UI
 * thread, the results are merged into allTalks and a copy is handed to TalkAdapter. Scrolling near
 * the end of the full list bumps pageNumber and runs the same task in append mode; the scroll
 * listener and the task share isLoadingMore and loadMoreItemCount. Bookmarks and downloads are
 * reread from TalkDao on every resume, and unless the saved status is premium, banner and
 * interstitial ads are loaded, with an interstitial offered on some resumes.
 */
package com.tellador.videos;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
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
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.theenglish.daily.ted.R;
import com.tellador.videos.db.TalkDao;
import com.tellador.videos.db.TalkDatabaseHelper;
import com.tellador.videos.entity.TalkThumb;
import com.tellador.videos.ui.LoadingDialogHelper;
import com.tellador.videos.ui.activity.SettingsActivity;
import com.tellador.videos.ui.activity.TalkDetailsFragImpActivity;
import com.tellador.videos.ui.promo.PromoteAppsDialog;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.AppUtils;
import com.tellador.videos.utils.DateUtils;
import com.tellador.videos.utils.DialogHelper;
import com.tellador.videos.utils.NetworkUtils;
import com.tellador.videos.utils.RateTracker;
import com.tellador.videos.utils.RemoteAppConfig;
import com.tellador.videos.utils.StartupChecker;
import com.tellador.videos.utils.VideoConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainTabActivity  extends AppCompatActivity {

    /**
     * The LITERAL flag makes each pattern match its exact text, so replaceAll swaps every
     * occurrence; httpsPattern, for instance, rewrites each "https" in a string, not only the
     * scheme.
     */
    private static final Pattern httpsPattern = Pattern.compile("https", Pattern.LITERAL);
    private static final Pattern spacePattern = Pattern.compile(" ", Pattern.LITERAL);
    private static final Pattern plusPattern = Pattern.compile(" ", Pattern.LITERAL);
    private static final Pattern quotePattern = Pattern.compile("&quot;", Pattern.LITERAL);
    /**
     * Matches one HTML-like tag, whether opening, closing or self-closing, with optional
     * attributes, so "<br/>", "</span>" and "<a href=x>" are each removed whole from a scraped
     * post date while the text between them is kept.
     */
    private static final Pattern tagPattern = Pattern.compile("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>");
    /**
     * Set true in onCreate and false in onDestroy; being static, it is shared by every instance of
     * this activity, so whichever instance was created or destroyed last decides its value.
     */
    public static boolean isVisible= false;

    @BindView(R.id.selection_button_panel)
    LinearLayout selectionButtonPanel;
    @BindView(R.id.mainContent)
    RelativeLayout mainContent;
    @BindView(R.id.noContentAvailable)
    RelativeLayout noContentAvailable;
    @BindView(R.id.noBookmarkFound)
    RelativeLayout noBookmarkFound;
    @BindView(R.id.noBookmarkFoundHeader)
    TextView noBookmarkFoundHeader;
    @BindView(R.id.noBookmarkFoundBody)
    TextView noBookmarkFoundBody;
    @BindView(R.id.noBookmarkFoundButton)
    TextView noBookmarkFoundButton;
    @BindView(R.id.bookmarkLogo)
    ImageView bookmarkLogo;
    @BindView(R.id.noInternetFound)
    RelativeLayout noInternetFound;
    @BindView(R.id.list_view)
    ListView listView;
    /**
     * Shows a copy of whichever list currentMode selects, so after any of the three lists changes,
     * setTalks must be called again before the change appears.
     */
    TalkAdapter talkAdapter;

    @BindView(R.id.menu_red)
    FloatingActionMenu menuRed;
    @BindView(R.id.sort_fab)
    FloatingActionButton sortFab;
    @BindView(R.id.topic_fab)
    FloatingActionButton topicFab;
    @BindView(R.id.language_fab)
    FloatingActionButton languageFab;
    @BindView(R.id.duration_fab)
    FloatingActionButton durationFab;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Looked up only in initAds, so it stays null when the user is premium; showBannerAd checks
     * for that.
     */
    private AdView adView;
    /**
     * Holds an interstitial that is loaded and not yet shown; it is null while loading, after a
     * failed load and as soon as the ad has been displayed.
     */
    private InterstitialAd interstitialAd;
    @BindView(R.id.buttonTopic)
    Button topicButton;
    @BindView(R.id.buttonLanguauge)
    Button langButton;
    @BindView(R.id.buttonDuration)
    Button durationButton;
    /**
     * Set by the banner's onAdLoaded; showBannerAd reveals the banner view only once this is true.
     */
    private boolean bannerLoaded;
    /**
     * Counts calls to maybeShowInterstitial and is incremented after each check, so together with
     * adInterval it spaces the interstitials out.
     */
    private int pageCounter = 0;
    private int adInterval = 7;
    /**
     * Starts false and is read from AppPrefs in onCreate; when true, initAds is skipped and no ad
     * objects are created.
     */
    boolean isPremium = false;
    LoadingDialogHelper talkLoadingHelper;

    /**
     * The item click, scroll, back and resume handlers all branch on this value, and only mode 0
     * loads further pages or shows the floating menu.
     */
    int currentMode = 0;
    /**
     * Accumulates every page loaded for the current filters; LoadTalksTask clears it when a new
     * list starts and appends to it for each later page.
     */
    ArrayList<TalkThumb> allTalks = new ArrayList<>(70);
    /**
     * Both lists are replaced with fresh ones from talkRepository in each onResume, so changes
     * made in other screens show up on return.
     */
    ArrayList<TalkThumb> bookmarkedTalks = new ArrayList<>(30);
    ArrayList<TalkThumb> downloadedTalks = new ArrayList<>(30);

    /**
     * Empty means the first page; the scroll listener sets "2", then "3" and so on, and the value
     * is sent as the page parameter and also becomes part of the cache filename.
     */
    String pageNumber = "";
    /**
     * Positions in the VideoConstants arrays: one index picks both the label shown to the user and
     * the code sent to the site, so each label array must stay aligned with its code array. Only
     * languageIndex is saved through AppPrefs; the others start at 0 for every new activity.
     */
    int languageIndex = 0, sortIndex = 0, topicIndex = 0, durationIndex = 0;
    /**
     * Spaces in the query become '+' both in the q parameter and in the cache filename; when the
     * query is empty, neither is added.
     */
    String searchQuery = "";
    /**
     * True from the moment the scroll listener asks for a next page until that task's
     * onPostExecute. It blocks a second page request and tells onPreExecute to append rather than
     * start over.
     */
    Boolean isLoadingMore = false;
    // The list's size when the last next page was asked for; a page that added nothing ends the
    // paging of this list.
    int loadMoreItemCount = 0;
    /**
     * Created in initRepository during onCreate; onResume reads bookmarks and downloads through
     * it, so initRepository must run before the first resume.
     */
    private TalkDao talkRepository;
    /**
     * Taken from the lighthouse menu icon in onCreateOptionsMenu; it stays null if that item is
     * missing or the cast fails, and every start or stop call checks for null.
     */
    private AnimationDrawable lightHouseAnimation;

    /**
     * Shared by the four floating buttons. Each case opens a list dialog, and when an item is
     * picked it stores the index, updates that button's label, starts a fresh LoadTalksTask and
     * closes the menu with animation.
     */
    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.language_fab:
                    // Only the language choice is saved through AppPrefs, so only it survives a
                    // restart; topic, sort and duration picks do not.
                    DialogHelper.showListDialog(MainTabActivity.this, getResources().getString(R.string.select_language), VideoConstants.languageNames, new DialogHelper.OnItemSelectedListener() {
                        @Override public void onItemSelected(int index) {
                            languageIndex = index;
                            AppPrefs.setLanguageCodeIndex(MainTabActivity.this, languageIndex);
                            String languageName = VideoConstants.languageNames[languageIndex];
                            languageFab.setLabelText(getString(R.string.language) + ": " + languageName);
                            // Started while isLoadingMore is false, so the task's onPreExecute
                            // treats this as a new list, resetting pageNumber and clearing
                            // allTalks; the new filter therefore begins at page one.
                            new LoadTalksTask(MainTabActivity.this).execute();
                            menuRed.toggle(true);
                        }
                    });
                    break;
                case R.id.topic_fab:
                    DialogHelper.showListDialog(MainTabActivity.this, getResources().getString(R.string.pick_a_topic), VideoConstants.topicLabels, new DialogHelper.OnItemSelectedListener() {
                        @Override public void onItemSelected(int index) {
                            topicIndex = index;
                            topicFab.setLabelText(getString(R.string.topic) + ": " + VideoConstants.topicLabels[topicIndex]);
                            new LoadTalksTask(MainTabActivity.this).execute();
                            menuRed.toggle(true);
                        }
                    });
                    break;
                case R.id.sort_fab:
                    DialogHelper.showListDialog(MainTabActivity.this, getResources().getString(R.string.choose_sort_type), VideoConstants.sortLabels, new DialogHelper.OnItemSelectedListener() {
                        @Override public void onItemSelected(int index) {
                            sortIndex = index;
                            sortFab.setLabelText(getString(R.string.sort) + ": " + VideoConstants.sortLabels[sortIndex]);
                            new LoadTalksTask(MainTabActivity.this).execute();
                            menuRed.toggle(true);
                        }
                    });
                    break;
                case R.id.duration_fab:
                    DialogHelper.showListDialog(MainTabActivity.this, getResources().getString(R.string.choose_duration_time), VideoConstants.durationLabels, new DialogHelper.OnItemSelectedListener() {
                        @Override public void onItemSelected(int index) {
                            durationIndex = index;
                            durationFab.setLabelText(getString(R.string.duration) + ": " + VideoConstants.durationLabels[durationIndex]);
                            new LoadTalksTask(MainTabActivity.this).execute();
                            menuRed.toggle(true);
                        }
                    });
                    break;
            }
            // Runs as soon as a button is tapped, before anything is picked in the dialog.
            noContentAvailable.setVisibility(View.GONE);
        }
    };

    /**
     * Runs on LoadTalksTask's worker thread, so it only reads the filter fields and fills the list
     * it is given, touching no views. It builds the listing URL from the four filter indexes,
     * pageNumber and searchQuery, reads the page through a cache file named from the same values,
     * and adds one TalkThumb per result card in page order.
     */
    private void loadTalksFromWeb(ArrayList<TalkThumb> loadedTalks) {
        // All talks or pick a topic
        final String[] languageCodes = VideoConstants.languageCodes;
        // Without a language code the URL ends in "/talks?"; with one, the language follows as
        // "&language=", so every later parameter can simply be appended as "&name=value".
        String url = AppPrefs.getTalkSiteUrl(this) + "/talks?";
        if (!languageCodes[languageIndex].isEmpty()) {
            url = AppPrefs.getTalkSiteUrl(this) + "/talks?&language=" + languageCodes[languageIndex];
        }
        final String[] topicCodes = VideoConstants.topicNames;
        // Topic and duration codes that are empty or "all" add no filter; spaces in a topic code
        // become '+', so a code "a b" is sent as "a+b".
        if (!topicCodes[topicIndex].isEmpty() && !topicCodes[topicIndex].equals("all")) {
            url = url + "&topics%5B%5D=" + spacePattern.matcher(topicCodes[topicIndex]).replaceAll(Matcher.quoteReplacement("+"));
        }
        final String[] durationCodes = VideoConstants.durationCodes;
        if (!durationCodes[durationIndex].isEmpty() && !durationCodes[durationIndex].equals("all")) {
            url = url + "&duration=" + durationCodes[durationIndex];
        }
        final String[] sortCodes = VideoConstants.sortCodes;
        if (!sortCodes[sortIndex].isEmpty()) {
            url = url + "&sort=" + sortCodes[sortIndex];
        }
        // pageNumber is empty for the first page, so that request carries no page parameter.
        if (!pageNumber.isEmpty()) {
            url = url + "&page=" + pageNumber;
        }
        if (!searchQuery.isEmpty()) {
            url = url + "&q=" + spacePattern.matcher(searchQuery).replaceAll(Matcher.quoteReplacement("+"));
        }

        // The cache name joins the same values without separators, so each combination of filters,
        // page and query gets its own file; page "2" and page "3" of one list, for example, end in
        // different names.
        String filename = languageCodes[languageIndex] + topicCodes[topicIndex] + pageNumber + durationCodes[durationIndex] + sortCodes[sortIndex] +
                plusPattern.matcher(searchQuery).replaceAll(Matcher.quoteReplacement("+")) + ".html";

        // When this returns null nothing is added, so the task sees an empty page; for a next-page
        // load the list then stops growing and no further page is requested.
        String talkPageString = AppUtils.Downloader.readCachedText(url, getCacheDir(), filename, this, 24 * 3600L, true, true, true);

        if (talkPageString == null) {
            return;
        }

        //now parse the result into a talkList
        Document talkPage = Jsoup.parse(talkPageString);
        // Each div.col inside div#browse-results is taken as one talk card, and every field below
        // is read from inside that card; a field missing from the markup comes back from Jsoup's
        // attr or text as an empty string.
        Elements tedTalks = talkPage.select("div#browse-results").select("div.col");
        for (Element ted : tedTalks) {
            String thumbImageUrl = ted.select("img.thumb__image").attr("src");
            // A value without "http" is treated as site-relative and prefixed with the site URL,
            // so "/img/a.jpg" becomes the site URL followed by "/img/a.jpg"; the video link below
            // is handled the same way.
            if (thumbImageUrl.indexOf("http") < 0) {
                thumbImageUrl = AppPrefs.getTalkSiteUrl(this) + thumbImageUrl;
            }
            // Before Lollipop every "https" in the image URL is rewritten to "http", so images on
            // those devices are requested over plain HTTP.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
                thumbImageUrl = httpsPattern.matcher(thumbImageUrl).replaceAll(Matcher.quoteReplacement("http"));
            }
            String thumbDuration = ted.select("span.thumb__duration").text();
            String thumbSpeaker = ted.select(".talk-link__speaker").text();
            String thumbVideoUrl = ted.select("a.ga-link").attr("href");
            // The video URL is the href of the first a.ga-link in the card that has one, while the
            // title below reads only the ga-link inside the h4, so the title still comes from the
            // heading when a card holds several links.
            if (thumbVideoUrl.indexOf("http") < 0) {
                thumbVideoUrl = AppPrefs.getTalkSiteUrl(this) + thumbVideoUrl;
            }
            String thumbTitle = ted.select("h4.h9.m5").select("a.ga-link").text();
            // Any literal "&quot;" still present in the title text becomes a double quote
            // character.
            if (thumbTitle.contains("&quot;")) {
                thumbTitle = quotePattern.matcher(thumbTitle).replaceAll(Matcher.quoteReplacement("\""));
            }
            String postDate = ted.select("span.meta__item").select("span.meta__val").text();
            // Tags are stripped only when a '<' appears; the result is then trimmed and prefixed,
            // so " X " is shown as "Posted: X".
            if (postDate.contains("<")) {
                postDate = tagPattern.matcher(postDate).replaceAll("");
            }
            postDate = "Posted: " + postDate.trim();

            TalkThumb tedTalkThumb = new TalkThumb(thumbVideoUrl, thumbTitle, thumbImageUrl, postDate, thumbDuration, thumbSpeaker);

            loadedTalks.add(tedTalkThumb);
        }
        //if not read any talkList, just delete the cached file
        if (tedTalks.size() <= 0) {
            // Runs only when the page yielded no cards; the file stored under this name in the
            // cache directory is deleted, so such a page is not kept for the same filters.
            File cachedFile = new File(getCacheDir(), filename);
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
        }
    }

    /**
     * Returns to mode 0 and shows allTalks as it stands, without reloading; it brings back the
     * floating menu and hides the up arrow, since in this mode back is handled by onBackPressed's
     * mode 0 branch.
     */
    private void showAllTalks() {
        setTitle(R.string.app_name);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        hideBookmarkEmptyView();
        menuRed.setVisibility(View.VISIBLE);
        currentMode = 0;
        talkAdapter.setTalks(allTalks);
    }

    /**
     * Unlike showAllTalks, this also hides the no-internet view and the floating menu and shows
     * the up arrow, whose press leads back to showAllTalks through onBackPressed. An empty list
     * fills the shared empty panel with the bookmark texts.
     */
    private void showBookmarks() {
        setTitle(R.string.bookmarks);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        noInternetFound.setVisibility(View.GONE);
        hideBookmarkEmptyView();
        menuRed.setVisibility(View.GONE);
        currentMode = 1;
        talkAdapter.setTalks(bookmarkedTalks);
        if (bookmarkedTalks.size() == 0) {
            showBookmarkEmptyState();
        }
    }

    /**
     * Takes the same steps as showBookmarks, but with the downloaded list and the download texts
     * for the empty panel.
     */
    private void showDownloads() {
        setTitle(R.string.offline_talks);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        noInternetFound.setVisibility(View.GONE);
        hideBookmarkEmptyView();
        menuRed.setVisibility(View.GONE);

        currentMode = 2;
        talkAdapter.setTalks(downloadedTalks);
        if (downloadedTalks.size() == 0) {
            showDownloadEmptyState();
        }
    }

    /**
     * Must run before the first onResume, which reads bookmarks and downloads through
     * talkRepository.
     */
    private void initRepository() {
        TalkDatabaseHelper talkDatabaseHelper = new TalkDatabaseHelper(this);
        talkRepository = new TalkDao(talkDatabaseHelper);
    }

    /**
     * Keeps its own list and copies whatever it is given, so the adapter never shares an ArrayList
     * with the activity; a change to allTalks appears only after setTalks.
     */
    private static class TalkAdapter extends BaseAdapter {

        ArrayList<TalkThumb> talks = new ArrayList<TalkThumb>(100);
        Context context;

        public TalkAdapter(Context context, ArrayList<TalkThumb> talks) {
            this.context = context;
            this.talks.addAll(talks);
        }

        /**
         * Replaces the whole contents and notifies the ListView, which then rebinds the visible
         * rows through getView.
         */
        public void setTalks(ArrayList<TalkThumb> talks) {
            this.talks.clear();
            this.talks.addAll(talks);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return talks.size();
        }

        @Override
        public Object getItem(int i) {
            return talks.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so an id names a row slot, not a particular talk,
            // and changes meaning after each setTalks.
            return i;
        }

        /**
         * Reuses the recycled row when one is passed in and inflates item_talk only when view is
         * null; every field is set again on each call, so nothing from the row's previous talk
         * survives.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(context);

            final TalkThumb item = (TalkThumb) getItem(i);

            if (view == null) {
                view = inflater.inflate(R.layout.item_talk, null);
            }
            ImageView thumbImage = view.findViewById(R.id.image);
            TextView thumbTitle = view.findViewById(R.id.title);
            TextView thumbSpeaker = view.findViewById(R.id.presenter);
            TextView thumbDate = view.findViewById(R.id.postDate);
            TextView thumbDuration = view.findViewById(R.id.duration);

            thumbTitle.setText(item.getTitle());
            thumbSpeaker.setText(item.getSpeaker());
            thumbDuration.setText(item.getDuration());
            thumbDate.setText(item.getPost());

            // A talk without an image URL gets its bitmap cleared; without this, a recycled row
            // would keep the previous talk's picture.
            if (item.getLargeImageUrl() != null && item.getLargeImageUrl().length() > 0) {
                // Picasso loads the image off the UI thread into this row's ImageView, showing
                // main_item_holder until it arrives, then resizes it to 120 by 110 pixels and
                // crops it from the center.
                RequestCreator requestCreator = Picasso.get()
                        .load(item.getLargeImageUrl());
                requestCreator.placeholder(R.drawable.main_item_holder);
                requestCreator.centerCrop();
                requestCreator.resize(120, 110);
                requestCreator.into(thumbImage);

            } else {
                thumbImage.setImageBitmap(null);
            }
            return view;
        }
    }

    /**
     * Handles the three panel buttons. Each one resets pageNumber to the first page and hides the
     * no-content view before opening its dialog; a view with any other id reaches the default
     * branch and nothing more happens.
     */
    public void onClickHandle(View view) {
        pageNumber = "";
        noContentAvailable.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.buttonTopic:
                // Unlike the other two panel buttons, a topic pick does not toggle the floating
                // menu.
                DialogHelper.showListDialog(this, getResources().getString(R.string.pick_a_topic), VideoConstants.topicLabels, new DialogHelper.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        topicIndex = index;
                        topicButton.setText(VideoConstants.topicLabels[topicIndex]);
                        new LoadTalksTask(MainTabActivity.this).execute();
                    }
                });
                return;
            case R.id.buttonLanguauge:
                DialogHelper.showListDialog(this, getResources().getString(R.string.select_language), VideoConstants.languageNames, new DialogHelper.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        languageIndex = index;
                        AppPrefs.setLanguageCodeIndex(MainTabActivity.this, languageIndex);
                        langButton.setText(VideoConstants.languageNames[languageIndex]);
                        new LoadTalksTask(MainTabActivity.this).execute();
                        menuRed.toggle(false);
                    }
                });
                return;
            case R.id.buttonDuration:
                DialogHelper.showListDialog(this, getResources().getString(R.string.choose_duration_time), VideoConstants.durationLabels, new DialogHelper.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        durationIndex = index;
                        durationButton.setText(VideoConstants.durationLabels[durationIndex]);
                        new LoadTalksTask(MainTabActivity.this).execute();
                        menuRed.toggle(false);
                    }
                });
                break;
            default:
                return;
        }
    }

    /**
     * The empty panel is shown only in modes 1 and 2, so the back press this sends always returns
     * to the full list through showAllTalks.
     */
    @OnClick({R.id.noBookmarkFoundButton})
    public void closeBookmarkClicked(View view) {
        onBackPressed();
    }

    public void hideBookmarkEmptyView() {
        noBookmarkFound.setVisibility(View.GONE);
    }

    /**
     * super.onBackPressed is never called, so this method never closes the screen itself. In mode
     * 0 it closes an open floating menu, or else constructs a PromoteAppsDialog; in modes 1 and 2
     * it returns to the full talk list.
     */
    @Override
    public void onBackPressed() {
        if (currentMode == 0) {
            if(menuRed.isOpened()){
                menuRed.close(true);
            } else {
                new PromoteAppsDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
            }
        } else {
            showAllTalks();
        }
    }

    /**
     * The order of steps matters. setContentView comes before setupToolbar and ButterKnife.bind,
     * which look up views in that layout. talkRepository, the adapter, talkLoadingHelper and the
     * saved languageIndex are all in place before the first LoadTalksTask, because its
     * onPreExecute shows the loading helper and its request uses the saved language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isVisible =true;
        setupToolbar(false, true);
        setTitle(R.string.app_name);
        ButterKnife.bind(this);

        // isPremium starts false, so the saved status is always read on create.
        if (!isPremium) {
            isPremium = AppPrefs.getPremiumStatus(this);
        }

        if (!isPremium) {
            initAds();
        }
        // update the security provider on old devices
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            // On API 20 and lower the security provider is updated through Google Play services
            // before any request is made; a repairable failure shows a notification, and
            // unavailable Play services are ignored so startup carries on.
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesRepairableException e) {
                GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), this);
            } catch (GooglePlayServicesNotAvailableException e) {
            }
        }

        // StartupChecker runs only when a network connection is present at creation.
        if (NetworkUtils.isNetworkConnected(this)) {
            StartupChecker startupChecker = new StartupChecker();
            startupChecker.check(this);
        }
        initRepository();
        // The adapter starts with a copy of allTalks, which is still empty at this point; rows
        // arrive through setTalks when the first load finishes.
        talkAdapter = new TalkAdapter(this, allTalks);
        listView.setAdapter(talkAdapter);

        talkLoadingHelper = new LoadingDialogHelper();

        // The saved language index has to be read before the first load and before the language
        // label is built below.
        languageIndex = AppPrefs.getLanguageCodeIndex(this);
        noInternetFound.setVisibility(View.GONE);
        noContentAvailable.setVisibility(View.GONE);
        new LoadTalksTask(this).execute();

        // The position indexes the list for the current mode, and a position beyond that list's
        // end is ignored instead of throwing. The chosen TalkThumb is passed to
        // TalkDetailsFragImpActivity under the key "extra_talk_thumb".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MainTabActivity.this, TalkDetailsFragImpActivity.class);
                ArrayList<TalkThumb> talks;

                if (currentMode == 0) {
                    if (position >= allTalks.size()) {
                        return;
                    }
                    talks = allTalks;
                } else if (currentMode == 1) {
                    if (position >= bookmarkedTalks.size()) {
                        return;
                    }
                    talks = bookmarkedTalks;
                } else {
                    if (position >= downloadedTalks.size()) {
                        return;
                    }
                    talks = downloadedTalks;
                }
                intent.putExtra("extra_talk_thumb", talks.get(position));
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            // Fires on every scroll frame, so the guards below limit it to one request per page.
            // Example: with 36 rows, first visible row 20 and 6 rows visible, 26 >= 36 - 10 holds;
            // if no load is running and 36 exceeds the size recorded at the last request,
            // pageNumber goes from "" to "2", or from "2" to "3".
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (currentMode != 0) {
                    return; //don't load more talks
                }
                // Once scrolled, anywhere from 10 rows before the end, so a fling past that row
                // still loads the next page.
                if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 10) {
                    // check not loading more..
                    if (totalItemCount != 0 && !isLoadingMore && totalItemCount > loadMoreItemCount) {
                        // isLoadingMore is set before execute so that the task's onPreExecute sees
                        // it and appends to allTalks instead of clearing it.
                        loadMoreItemCount = totalItemCount;
                        isLoadingMore = true;
                        pageNumber = pageNumber.isEmpty() ? "2" : String.valueOf(Integer.valueOf(pageNumber) + 1);
                        new LoadTalksTask(MainTabActivity.this).execute();
                    }
                }
            }
        });
        // FAB init
        topicFab.setOnClickListener(fabClickListener);
        languageFab.setOnClickListener(fabClickListener);
        durationFab.setOnClickListener(fabClickListener);
        sortFab.setOnClickListener(fabClickListener);
        menuRed.setClosedOnTouchOutside(true);
        // Only the language label is set here, because the language is the only filter restored
        // from preferences.
        languageFab.setLabelText(getString(R.string.language) + ": " + VideoConstants.languageNames[languageIndex]);
        // auto fetch new content
        long lastUpdate = AppPrefs.getLongPref(this, "LAST_UPDATE_APPS_DATA_TIME", 0L);
        // The apps info is fetched again once at least 3 days have passed since the last
        // successful fetch; the default 0L is used when no fetch has been recorded.
        if (DateUtils.daysBetween(lastUpdate, System.currentTimeMillis()) >= 3) {
            fetchAppsInfo();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.light_house);
        if (item != null) {
            try {
                // If the icon is not an AnimationDrawable, the cast throws, the exception is
                // printed and the menu is still built. Otherwise the looping animation starts half
                // a second later through a Handler.
                lightHouseAnimation = (AnimationDrawable) item.getIcon();
                lightHouseAnimation.setOneShot(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lightHouseAnimation != null && !lightHouseAnimation.isRunning()) {
                            lightHouseAnimation.start();
                        }
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Premium users see neither the remove-ads item nor the lighthouse item, which would open
        // the interstitial.
        if (AppPrefs.getPremiumStatus(this)) {
            menu.findItem(R.id.removeAds).setVisible(false);
            if (item != null) {
                item.setVisible(false);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       isVisible = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item reaches the runnable posted below, which restarts the lighthouse
        // animation if it is not running; items passed on to super skip that and return super's
        // result.
        switch (item.getItemId()) {
            case R.id.settingItem:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.alltalks:
                showAllTalks();
                break;
            case R.id.bookmarks:
                showBookmarks();
                break;
            case R.id.downloaded_talk:
                showDownloads();
                break;
            case R.id.light_house:
                showInterstitialAd();
                break;
            case R.id.rate_app:
                new RateTracker(this, new LoadingDialogHelper()).showRateDialog();
                break;
            // The removeAds item does nothing here beyond the animation restart that follows.
            case R.id.removeAds:
                break;
            // The toolbar's up arrow is shown only in modes 1 and 2, and its press takes the same
            // path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (lightHouseAnimation != null && !lightHouseAnimation.isRunning()) {
                    lightHouseAnimation.start();
                }

            }
        });
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stop is posted to the handler's queue rather than run at once, matching how the
        // starts are posted in onResume and onOptionsItemSelected.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (lightHouseAnimation != null && lightHouseAnimation.isRunning()) {
                    lightHouseAnimation.stop();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // Bookmarks and downloads are reread on every resume; in modes 1 and 2 the list and the
        // empty panel are refreshed too, so changes made in the details screen appear on return.
        bookmarkedTalks = talkRepository.getBookmarkedTalkThumbs();
        downloadedTalks = talkRepository.getDownloadedTalkThumbs();

        // The empty panel is hidden first and shown again only if the current mode's list is still
        // empty.
        hideBookmarkEmptyView();

        if (talkAdapter != null) {
            if (currentMode == 1) {
                talkAdapter.setTalks(bookmarkedTalks);
                if (bookmarkedTalks.size() == 0) {
                    showBookmarkEmptyState();
                }
            } else if (currentMode == 2) {
                talkAdapter.setTalks(downloadedTalks);
                if (downloadedTalks.size() == 0) {
                    showDownloadEmptyState();
                }
            }
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (lightHouseAnimation != null && !lightHouseAnimation.isRunning()) {
                    lightHouseAnimation.start();
                }

            }
        });
        super.onResume();
        // Runs after super.onResume, once per resume, including the first resume after onCreate.
        maybeShowInterstitial();

    }


    public void maybeShowInterstitial() {
        // Java's remainder keeps the sign of the left side, so with pageCounter at 0 the test is
        // -1 % 7, which is -1, and fails; it passes when pageCounter is 1, 8, 15 and so on, which
        // is the 2nd, 9th and 16th call. If no ad is loaded at that moment the turn is skipped,
        // not deferred.
        if ((pageCounter - 1) % adInterval == 0) {
            showInterstitialAd();
        }
        pageCounter++;
    }

    @OnClick(R.id.reload)
    public void reload(View view) {
        // The flags are written into getIntent() itself and so stay on that intent; the activity
        // is then started again with it.
        getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(getIntent());
    }

    /**
     * Called only when the user is not premium, and after setContentView, because it looks up
     * adView in the layout. The banner is made visible only from onAdLoaded; a failed load leaves
     * it as the layout has it.
     */
    public void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
        adView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                bannerLoaded = true;
                showBannerAd();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError err) {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        loadBannerAd();
        loadInterstitialAd();

    }

    /**
     * Installs the layout's toolbar as the action bar and fetches it with findViewById itself, so
     * it works before ButterKnife.bind; onCreate calls it with no up arrow and with the title
     * shown.
     */
    public void setupToolbar(boolean homeButtonEnabled, boolean showTitleEnable) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(homeButtonEnabled);
            getSupportActionBar().setDisplayShowTitleEnabled(showTitleEnable);
        }
    }

    public void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Each successful load stores the ad in interstitialAd. The field is cleared once the ad
     * shows, and a new load starts when the user dismisses it. A failed load clears the field and
     * starts no retry, so showInterstitialAd finds nothing until another load succeeds.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        InterstitialAd.load(this,getResources().getString(R.string.popup_ad_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ky.nd", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitial) {
                        interstitialAd = interstitial;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed, request new ads");
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Set the ad reference to null so you don't show the ad
                                // a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                        Log.i("ky.nd", "onAdLoaded");
                    }
                });
    }


    public void showBannerAd() {
        if (adView != null && bannerLoaded) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only logs when no ad is loaded, which is always the case for premium users, since initAds
     * never runs for them and the field is never set.
     */
    public void showInterstitialAd() {

        if (interstitialAd != null) {
            interstitialAd.show(MainTabActivity.this);
        } else{
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }

    }

    /**
     * Bookmarks and downloads share one empty panel. This method and showDownloadEmptyState each
     * rewrite all its texts and its icon, so whichever ran last decides what it shows.
     */
    public void showBookmarkEmptyState() {
        noBookmarkFound.setVisibility(View.VISIBLE);
        noBookmarkFoundHeader.setText(getResources().getString(R.string.bookmarks_zero_state_title));
        noBookmarkFoundBody.setText(getResources().getString(R.string.course_bookmarks_zero_state_body));
        noBookmarkFoundButton.setText(getResources().getString(R.string.close_bookmarks));
        bookmarkLogo.setImageResource(R.drawable.ic_bookmark);
    }

    public void showDownloadEmptyState() {
        noBookmarkFound.setVisibility(View.VISIBLE);
        noBookmarkFoundHeader.setText(getResources().getString(R.string.downloads_zero_state_title));
        noBookmarkFoundBody.setText(getResources().getString(R.string.course_downloads_zero_state_body));
        noBookmarkFoundButton.setText(getResources().getString(R.string.close_downloads));
        bookmarkLogo.setImageResource(R.drawable.ic_file_download);
    }

    /**
     * Sends one GET to the apps info URL through a new Volley queue. Only a successful response is
     * saved and stamps LAST_UPDATE_APPS_DATA_TIME, so after an error the 3-day check in onCreate
     * still passes and the next launch tries again.
     */
    private void fetchAppsInfo() {
        Volley.newRequestQueue(this).add(
                new StringRequest(Request.Method.GET, AppPrefs.getAppsInfoUrl(this),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String jsonStr) {
                                RemoteAppConfig.saveAppsInfo(getApplicationContext(), jsonStr);
                                AppPrefs.putLongPref(
                                        getApplicationContext(),
                                        "LAST_UPDATE_APPS_DATA_TIME",
                                        System.currentTimeMillis()
                                );
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    /**
     * Loads one listing page in three steps. onPreExecute decides from isLoadingMore whether this
     * is a new list or a next page, doInBackground fetches and parses into loadedTalks off the UI
     * thread, and onPostExecute merges into allTalks and updates the views. As an inner class it
     * reads and writes the activity's fields directly.
     */
    private class LoadTalksTask extends AsyncTask<Void, Void, Void> {

        Context context;
        // Filled on the worker thread and joined to allTalks on the UI thread; a new list (not a
        // next page) replaces what an earlier task left there.
        ArrayList<TalkThumb> loadedTalks = new ArrayList<>();
        /**
         * Set only in onPreExecute, and only for a new list; it tells onPostExecute to clear
         * allTalks before adding.
         */
        boolean newList;

        private LoadTalksTask(Context context) {
            this.context = context;
        }

        /**
         * Only loadTalksFromWeb runs here, since views may be changed only on the UI thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            loadTalksFromWeb(loadedTalks);
            return null;
        }

        /**
         * An empty result shows the no-internet view when offline and the no-content view
         * otherwise; neither appears when the list has rows.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (newList) {
                allTalks.clear();
            }
            allTalks.addAll(loadedTalks);
            talkAdapter.setTalks(allTalks);
            talkLoadingHelper.dismiss();
            if (!NetworkUtils.isNetworkConnected(MainTabActivity.this) && allTalks.size() == 0) {
                noInternetFound.setVisibility(View.VISIBLE);
            } else if (allTalks.size() == 0) {
                noContentAvailable.setVisibility(View.VISIBLE);
            }
            // Clearing this lets the scroll listener ask for the following page.
            isLoadingMore = false;
        }

        /**
         * With isLoadingMore false this is a new list: page, load count and allTalks are reset and
         * the loading dialog is shown, so a filter change always starts from page one with an
         * empty list. During a next-page load all of these are left as they are.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isLoadingMore) {
                newList = true;
                pageNumber = "";
                loadMoreItemCount = 0;
                allTalks.clear();
                talkLoadingHelper.show(context);
            }
        }

    }

}

/*
 * Shows a talk's captions as a single-choice list that the host drives during playback. The host
 * supplies captions and the translation flag through setCaptions, moves the highlight with
 * setCheckedPosition, scrollToCenter or scrollToPosition, and gets caption taps back through
 * SubtitleInteractionListener. onAttach requires the host activity to implement that listener.
 * When translation is enabled, a long press splits the caption into words, lets the user pick one,
 * and opens a bottom sheet that fetches its translation over the network with Volley. The inner
 * CaptionAdapter renders each caption on one line and applies the text size and reading-mode
 * colours pushed in through the fragment.
 */
package com.tellador.videos.ui.appFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.theenglish.daily.ted.R;
import com.tellador.videos.entity.SentenceTiming;
import com.tellador.videos.ui.activity.ConfigTranslateActivity;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.AppUtils;
import com.tellador.videos.utils.NetworkUtils;
import com.tellador.videos.utils.TranslationParser;
import com.tellador.videos.utils.encrypt.JNIUtils;

import com.android.volley.Request;
import com.android.volley.Response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 */
public class SubtitleFragment extends Fragment implements TextToSpeech.OnInitListener {
    /**
     * Set in onViewCreated. The methods the host calls check it for null because they can be
     * called before the view exists.
     */
    ListView captionListView;
    /**
     * Only the adapter's starting list: setCaptions hands a new list to the adapter and leaves
     * this field unchanged.
     */
    ArrayList<SentenceTiming> captions  = new ArrayList<>(200);
    CaptionAdapter adapter = new CaptionAdapter(captions);
    /**
     * The word chooser currently shown, if any; a new long press dismisses it before opening
     * another.
     */
    public androidx.appcompat.app.AlertDialog dialog;
    /**
     * Set by setCaptions. It decides whether a long press opens the word chooser, and it is passed
     * along with every caption tap.
     */
    boolean translationEnabled = false;

    /**
     * Mode UNSPECIFIED with size 0, so a row measured with it takes its natural height.
     */
    private static final int UNSPECIFIED_MEASURE_SPEC = View.MeasureSpec
            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /**
     * Matches a literal newline, used by getView to flatten multi-line captions.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\n", Pattern.LITERAL);
    private TextToSpeech tts;
    private SubtitleInteractionListener listener;

    /**
     * Offset is half the list height minus half the item's measured height. For example, an 800 px
     * list and a 100 px item give 350. A fresh row is built and measured with unspecified specs on
     * every call.
     */
    public static int getCenteredOffset(final ListView listView, final int position) {
        final View item = listView.getAdapter().getView(position, null, listView);
        item.measure(UNSPECIFIED_MEASURE_SPEC, UNSPECIFIED_MEASURE_SPEC);

        return listView.getHeight() / 2 - item.getMeasuredHeight() / 2;
    }

    public SubtitleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_talk_subtitle, container, false);
    }
    /**
     * Called from onViewCreated once captionListView is bound. Single choice mode lets
     * setCheckedPosition highlight one caption at a time. The stored caption text size is applied
     * before the first rows are drawn.
     */
    private void setupList() {

        captionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        captionListView.setAdapter(adapter);
        captionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCaptionClicked(position);
            }
        });
        adapter.setCaptionTextSize(AppPrefs.getCaptionTextSize(getActivity()));
        setupLongClickListener();
    }
    /**
     * Public and null-guarded, so it does nothing until onViewCreated has bound the list.
     */
    public void setupLongClickListener() {
        if(captionListView !=null) {
            captionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, final View itemView, int position, long id) {
                    if(dialog!=null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // sentenceText stays null unless translation is on, so the whole translation
                    // block below is skipped otherwise.
                    String sentenceText = null;
                    if(adapter!=null && translationEnabled) {
                        SentenceTiming caption = (SentenceTiming) adapter.getItem(position);
                        sentenceText = caption.getText();
                    }

                    if(translationEnabled) {
                        //do translation
                        if (sentenceText != null && !sentenceText.equals("")) {
                            // Splits on runs of non-word characters: "Hello, world!" gives
                            // ["Hello", "world"], while "..." gives an empty array and so no
                            // dialog. A caption starting with punctuation, such as " Hi", yields a
                            // leading empty string, which the isEmpty check below skips.
                            final String[] words = sentenceText.split("\\W+");
                            if (words.length > 0) {
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.select_word_to_translate);
                                builder.setSingleChoiceItems(words, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int index) {
                                        final String word = words[index];
                                        // The sheet is built in a Runnable posted 10 ms later on
                                        // the pressed row's view, while the chooser itself is
                                        // dismissed right after posting.
                                        itemView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!word.isEmpty()) {
                                                    final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(getActivity());
                                                    View sheetView = getLayoutInflater().inflate(R.layout.translate_fragment_bottom_sheet, null);
                                                    bottomSheetDialog.setContentView(sheetView);

                                                    final TextView tvInput = sheetView.findViewById(R.id.tvInput);
                                                    final TextView tvOutput = sheetView.findViewById(R.id.tvOutput);
                                                    TextView tvOption = sheetView.findViewById(R.id.tvOption);
                                                    final TextView tvOutputLanguage = sheetView.findViewById(R.id.tvOutputLanguage);
                                                    final TextView tvNoNetwork = sheetView.findViewById(R.id.tvNoNetwork);
                                                    final ProgressBar progressBar = sheetView.findViewById(R.id.progressBar);
                                                    tvOption.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            bottomSheetDialog.dismiss();
                                                            Intent i = new Intent(getActivity(), ConfigTranslateActivity.class);
                                                            startActivity(i);
                                                        }
                                                    });

                                                    tvInput.setText(word);
                                                    // The target language name and code come from two
                                                    // separate string preferences, with defaults "Hindi"
                                                    // and "hi"; tvOption closes the sheet and opens
                                                    // ConfigTranslateActivity.
                                                    tvOutputLanguage.setText(AppPrefs.getStringPref(getActivity(), "PREF_TRANSLATE_LANGUAGE", "Hindi"));

                                                    if (NetworkUtils.isNetworkConnected(getActivity())) {

                                                        String translateCode = AppPrefs.getStringPref(getActivity(), "PREF_TRANSLATE_CODE", "hi");
                                                        // A one-element array so the anonymous response
                                                        // listener can write the result into a local it
                                                        // cannot reassign.
                                                        final String[] translatedText = {""};
                                                        try {
                                                            String encoded = AppUtils.encodeUrl(word);
                                                            // For the word "cat" and code "hi", the final URL is
                                                            // the translate base URL plus
                                                            // "/language/translate/v2?key=…&source=en&target=hi&q=cat",
                                                            // with the word URL-encoded first.
                                                            String resource = "?key=" + JNIUtils.getTranslateAPIkey(getActivity()) + "&source=en&target=" + translateCode + "&q=" + encoded;
                                                            String requestUrl = new URL(AppPrefs.getTranslateUrl(getActivity()) + "/language/translate/v2" + resource).toString();

                                                            // A new request queue is created for each lookup.
                                                            // Both listeners hide the progress bar. tvNoNetwork
                                                            // is shown on an error or when the parsed
                                                            // translation is null or empty.
                                                            Volley.newRequestQueue(getActivity()).add(new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {

                                                                @Override
                                                                public void onResponse(String response) {
                                                                    translatedText[0] = TranslationParser.parseTranslatedText(response);

                                                                    if (translatedText[0] == null || translatedText[0].isEmpty()) {
                                                                        tvNoNetwork.setVisibility(View.VISIBLE);
                                                                    } else {
                                                                        tvOutput.setText(translatedText[0]);
                                                                    }
                                                                    progressBar.setVisibility(View.GONE);
                                                                }
                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(com.android.volley.VolleyError error) {
                                                                    Log.e("ky.nd", "onErrorResponse: " + error.toString());
                                                                    tvNoNetwork.setVisibility(View.VISIBLE);
                                                                    progressBar.setVisibility(View.GONE);
                                                                }
                                                            }));

                                                        } catch (MalformedURLException e) {
                                                            Log.e("ky.nd", "callGoogleToTranslate: ", e);
                                                        }
                                                    } else {
                                                        tvNoNetwork.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.GONE);
                                                    }

                                                    // The sheet is shown at once, with the progress bar
                                                    // visible until one of the listeners above, or the
                                                    // offline branch, hides it.
                                                    bottomSheetDialog.show();
                                                }
                                            }
                                        }, 10);
                                        dialogInterface.dismiss();
                                    }
                                });
                                // Kept so the next long press can dismiss this chooser first.
                                dialog = builder.show();
                            }
                        }
                    }

                    // A long press on the English list opens the word dialog and is consumed, so no
                    // item click follows on release.
                    return translationEnabled;
                }
            });
        }
    }

    /**
     * Forwards the tapped position and the current translationEnabled flag to the host. It does
     * nothing while no listener is attached, as after onDetach.
     */
    public void onCaptionClicked(int position) {
        if(listener!=null) {
            listener.onCaptionSelected(position,translationEnabled);
        }
    }
    public void setCaptionTextSize(float scale) {
        if(adapter!= null) {
            adapter.setCaptionTextSize(scale);
        }
    }
    public void setReadingMode(boolean readingMode){
        if(adapter!= null) {
            adapter.setReadingMode(readingMode);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        captionListView = view.findViewById(R.id.caption_list_view);
        setupList();
    }

    /**
     * In single choice mode, checking this row unchecks the previously highlighted one.
     */
    public void setCheckedPosition(int position) {
        if(captionListView !=null)
        captionListView.setItemChecked(position, true);
    }
    public void scrollToCenter(int position) {
        // getCenteredOffset builds the row at position, so only a row of the list is centred: the
        // caller's index is -1 before the first caption and any index on an empty list.
        if(captionListView !=null && position >= 0 && position < captionListView.getCount()) {
            captionListView.smoothScrollToPositionFromTop(position, getCenteredOffset(captionListView, position), 300);
        }
    }
    /**
     * Scrolls only until the row is visible; scrollToCenter places it mid-list instead.
     */
    public void scrollToPosition(int position) {
        if(captionListView !=null)
            captionListView.smoothScrollToPosition(position);
    }
    /**
     * Swapping the adapter's list redraws the rows through notifyDataSetChanged; the translation
     * flag is recorded for later long presses and taps.
     */
    public void setCaptions(ArrayList<SentenceTiming> captions,boolean translationEnabled) {
        if(adapter!= null)
            adapter.setCaptions(captions);
        this.translationEnabled = translationEnabled;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here at attach time, not later at the
        // first tap.
        if (context instanceof SubtitleInteractionListener) {
            listener = (SubtitleInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SubtitleInteractionListener");
        }
    }
    public interface SubtitleInteractionListener {
        void onCaptionSelected(int position,boolean translationEnabled);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created during field initialisation, before any context exists, so it
        // receives the activity here for resolving text colours in getView.
        adapter.setContext(getActivity());
    }

    /**
     * TextToSpeech callback. On success it selects US English and logs when that language lacks
     * data or is unsupported; on failure it only logs.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            int result=tts.setLanguage(Locale.US);

            if (result==TextToSpeech.LANG_MISSING_DATA ||
                    result== TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");            }

        }
        else {
            Log.e("TTS", "Initilization Failed!");        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so taps after detaching reach no host.
        listener = null;
    }
    /**
     * Backs the list with a list of SentenceTiming. Every setter calls notifyDataSetChanged so
     * visible rows pick up the new text size, captions or colours.
     */
    private class CaptionAdapter extends  BaseAdapter {
        Context context;
        int textSize = 16;
        boolean readingMode = false;

        public CaptionAdapter(ArrayList<SentenceTiming> captions) {
            this.captions = captions;
        }

        private void setContext(Context context) {
            this.context = context;
        }
        public void setCaptionTextSize(float scale) {
            // The size is 16 sp scaled and truncated: a scale of 1.25 gives 20, and 1.1 gives 17.
            textSize = (int) (16 * scale);
            notifyDataSetChanged();
        }
        public void setCaptions(ArrayList<SentenceTiming> captions) {
            this.captions = captions;
            notifyDataSetChanged();
        }
        public void setReadingMode(boolean readingMode) {
            this.readingMode = readingMode;
            notifyDataSetChanged();
        }
        /**
         * getCount, getItem and getView read this list directly, so it must be non-null; the
         * constructor and setCaptions set it.
         */
        ArrayList<SentenceTiming> captions ;

        @Override
        public int getCount() {
            return captions.size();

        }

        @Override
        public Object getItem(int i) {
            return captions.get(i);

        }

        @Override
        public long getItemId(int i) {
            return i;

        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // getContext() resolves to the enclosing fragment's context, not the adapter's context
            // field.
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            SentenceTiming caption = (SentenceTiming) getItem(i);
            // Recycled rows are reused, so every attribute set below must be set again on each
            // call to avoid showing stale values.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.caption_list_item_layout, null);
            }
           TextView text = convertView.findViewById(R.id.caption);
            // Newlines inside a caption become spaces, so each caption reads as one line;
            // quoteReplacement keeps the replacement literal.
            text.setText(NEWLINE_PATTERN.matcher(caption.getText()).replaceAll(Matcher.quoteReplacement(" ")));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
            if(readingMode){
                convertView.setBackgroundResource(R.drawable.background_readingmode_selector);
                // context comes from setContext in onCreate. Until it is set, the text colour stays as
                // the layout defines it.
                if(context!=null)text.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white_khoi));

            }else{
                convertView.setBackgroundResource(R.drawable.background_selector);
                if(context!=null)text.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_light_focused));
            }


            return convertView;
        }
    }
}

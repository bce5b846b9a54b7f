/*
 * Shows a talk's title, presenter name and two about sections, with a dark or light theme and a
 * scalable text size. The four strings live in fields: newInstance arguments supply the title and
 * presenter, and updateTalk replaces all four from a Talk and writes them into whichever views are
 * bound. Once the view exists, onCreateView applies the stored theme flag and the text scale from
 * AppPrefs, and onViewCreated then calls bindTexts to write the stored strings. applyTheme and
 * applyTextScale touch the views without null checks, so they work only while the views are bound.
 */
package com.tellador.videos.ui.appFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.theenglish.daily.ted.R;
import com.tellador.videos.entity.Talk;
import com.tellador.videos.utils.AppPrefs;

public class TalkInfoFragment extends Fragment {
    @BindView(R.id.talk_title_tv)
    TextView talkTitleTV;
    @BindView(R.id.talk_presenter_tv)
    TextView talkPresenterTV;
    @BindView(R.id.about_talk_title_tv)
    TextView aboutTalkTitleTv;
    @BindView(R.id.about_talk_content_tv)
    TextView aboutTalkContainerTv;
    @BindView(R.id.about_presenter_title_tv)
    TextView aboutPresenterTitleTv;
    @BindView(R.id.about_presenter_container_tv)
    TextView aboutPresenterContainerTV;
    @BindView(R.id.info_fragment_rootview)
    CoordinatorLayout rootViewCoordinatorLayout;

    /**
     * Remembered so onCreateView can reapply the last theme when the view is rebuilt.
     */
    boolean darkMode = false;
    /**
     * Empty until updateTalk runs, so the about sections start blank.
     */
    private String presenterInfo = "";
    private String talkInfo = "";
    private String talkTitle;
    private String presenterTitle;

    /**
     * Writes the stored strings, so text set by updateTalk before the view existed still appears.
     */
    private void bindTexts() {
        talkTitleTV.setText(talkTitle);
        talkPresenterTV.setText(presenterTitle);
        aboutTalkTitleTv.setText(getResources().getString(R.string.about_the_talk));
        aboutTalkContainerTv.setText(talkInfo);
        aboutPresenterTitleTv.setText(getResources().getString(R.string.about_presenter));
        aboutPresenterContainerTV.setText(presenterInfo);
    }

    /**
     * The keys "talkTitle" and "presentorTitle" must match those read in onCreate.
     */
    public static TalkInfoFragment newInstance(String talkTitle, String presenterTitle) {
        TalkInfoFragment fragment = new TalkInfoFragment();
        Bundle args = new Bundle();
        args.putString("talkTitle", talkTitle);
        args.putString("presentorTitle", presenterTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Stores the flag before recoloring, so a later view rebuild keeps the same theme.
     */
    public void applyTheme(boolean isDarkModeOn) {
        this.darkMode = isDarkModeOn;
        if (isDarkModeOn) {
            rootViewCoordinatorLayout.setBackgroundResource(R.color.blue_gray_90);
            talkTitleTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            talkPresenterTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.silver));
            aboutTalkTitleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            aboutTalkContainerTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayf4));
            aboutPresenterTitleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            aboutPresenterContainerTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayf4));
        } else {
            rootViewCoordinatorLayout.setBackgroundResource(R.color.white_khoi);
            talkTitleTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.medium_jungle_green));
            talkPresenterTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.silver));
            aboutTalkTitleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark_grey));
            aboutTalkContainerTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.dim_gray));
            aboutPresenterTitleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark_grey));
            aboutPresenterContainerTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.dim_gray));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sizes are truncated to whole sp: level 1.5 turns the 21sp title into (int) 31.5 = 31sp.
     */
    public void applyTextScale(float level) {
        talkTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (21 * level));
        talkPresenterTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (16 * level));
        aboutTalkTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (18 * level));
        aboutTalkContainerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * level));
        aboutPresenterTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (18 * level));
        aboutPresenterContainerTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * level));
    }


    /**
     * Fields are always updated; views are written only when bound, and otherwise bindTexts shows
     * the values once the view is created.
     */
    public void updateTalk(Talk newModel) {
        presenterInfo = newModel.getSpeakerWhoTheyAre();
        talkInfo = newModel.getDescription();
        talkTitle = newModel.getTitle();
        // A null first or last name appears as "null" in the joined name.
        presenterTitle = newModel.getSpeakerFirstName() + " " + newModel.getSpeakerLastName();
        if (aboutPresenterContainerTV != null) {
            aboutTalkContainerTv.setText(talkInfo);
        }
        if (aboutPresenterContainerTV != null) {
            aboutPresenterContainerTV.setText(presenterInfo);
        }
        if (talkTitleTV != null) {
            talkTitleTV.setText(talkTitle);
        }
        if (talkPresenterTV != null) {
            talkPresenterTV.setText(presenterTitle);
        }
    }

    /**
     * Called from onViewCreated, after onCreateView has bound the views.
     */
    protected void onViewReady(View view, Bundle savedInstanceState) {
        bindTexts();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            talkTitle = getArguments().getString("talkTitle");
            presenterTitle = getArguments().getString("presentorTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_talk_info, container, false);
        ButterKnife.bind(this, root);
        // Must follow ButterKnife.bind, since both calls write to the bound views.
        applyTheme(darkMode);
        applyTextScale(AppPrefs.getGeneralTextSize(getActivity()));
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

/*
 * Runs a word-ordering exercise: the English sentence starts fully masked with stars, its
 * translation is shown in full, and its spans are laid out as shuffled tappable chips. onCreate
 * builds the parallel spans and shuffledPositions lists from the arguments, and onCreateView then
 * makes one chip per list index, using that index as the chip's view id. Each tap goes to onClick,
 * which checks the chip against count, the position of the next expected span, and on a match
 * unmasks text up to that span and disables the chip. After the last span it sets completed and
 * reports the sentence position to the host activity.
 */
package com.tellador.videos.ui.appFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nex3z.flowlayout.FlowLayout;
import com.theenglish.daily.ted.R;
import com.tellador.videos.entity.Sentence;
import com.tellador.videos.utils.Span;

import java.util.ArrayList;

public class ActiveSentenceFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.eng_sentence_tv)
    TextView engSentenceTv;
    @BindView(R.id.trans_sentence_tv)
    TextView transSentenceTv;
    private Sentence engSentence;
    private Sentence transSentence;
    private int sentencePos;
    /**
     * The host activity, captured in onAttach and cleared in onDetach.
     */
    private ActiveSentenceFragment.OnSentenceCompletedListener listener;

    /**
     * Number of chips matched so far, which is also the sentence-order position of the span
     * expected next.
     */
    private int count = 0;
    private boolean completed = false;
    /**
     * spans and shuffledPositions are parallel lists. shuffledPositions.get(i) is the place of
     * spans.get(i) among the kept spans, in sentence order. Each chip's view id is its index i in
     * these lists.
     */
    private ArrayList<Span> spans = new ArrayList<>(100);
    private ArrayList<Integer> shuffledPositions = new ArrayList<>(100);
    @BindView(R.id.flow_layout_list)
    FlowLayout mFlowLayoutList;

    /**
     * Runs once from onCreate, so both lists are filled before onCreateView turns each index into
     * a chip.
     */
    private void prepareSpans() {
        Span s;
        for (int i = 0; i < engSentence.getSpans().length; i++) {
            if (isValidSpanText(engSentence.getSpans()[i].extract(engSentence.getText()).toString())) {
                spans.add(engSentence.getSpans()[i]);
                // The place among the kept spans (count's steps), not i, which skips left-out ones.
                shuffledPositions.add(shuffledPositions.size());
            }
        }
        // Shuffle spans and their positions together
        for (int i = 0, n = spans.size(); i < n; i++) {
            // Math.random() is in [0,1), so k falls in [i, n-1]; with n=3 and i=0, k is 0, 1 or 2,
            // and indices already fixed are never chosen again.
            int k = (int) (Math.random() * (n - i)) + i;
            int temp = shuffledPositions.get(i);
            shuffledPositions.set(i, shuffledPositions.get(k));
            shuffledPositions.set(k, temp);

            s = spans.get(i);
            spans.set(i, spans.get(k));
            spans.set(k, s);
        }
    }

    /**
     * Rejects dash and ellipsis tokens, so no chip is made for them and they are not counted.
     */
    private static boolean isValidSpanText(String text) {
        return !text.equals("--") && !text.equals("...") && !text.equals("--");
    }

    /**
     * The three keys must match the ones read back in onCreate.
     */
    public static ActiveSentenceFragment newInstance(Sentence engSentence, Sentence transSentence, int sentencePos) {
        ActiveSentenceFragment fragment = new ActiveSentenceFragment();
        Bundle args = new Bundle();
        args.putParcelable("eng_sentence_key", engSentence);
        args.putParcelable("trans_sentence_key", transSentence);
        args.putInt("sentence_pos_key", sentencePos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing once the fragment has been detached and the listener cleared.
     */
    public void notifySentenceCompleted(int pos) {
        if (listener != null) {
            listener.onSentenceCompleted(pos);
        }
    }

    // Replaces every non-space character from endIndex on with '*'
    public String maskSentence(int endIndex) {
        StringBuffer stars = new StringBuffer(engSentence.getText());
        for (int i = endIndex; i < engSentence.getText().length(); i++) {
            if (stars.charAt(i) != ' ') {
                stars.setCharAt(i, '*');
            }
        }
        return stars.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
        if (context instanceof ActiveSentenceFragment.OnSentenceCompletedListener) {
            listener = (ActiveSentenceFragment.OnSentenceCompletedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSentenceCompletedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            engSentence = getArguments().getParcelable("eng_sentence_key");
            transSentence = getArguments().getParcelable("trans_sentence_key");
            sentencePos = getArguments().getInt("sentence_pos_key");
        }
        // Needs the arguments from newInstance; without them engSentence stays null and this call
        // throws.
        prepareSpans();
    }

    @Override
    public void onClick(View v) {
        try {
            // A tap matches when the chip holds the expected position, or when its text equals the
            // expected span's text, so repeated words can be tapped in either order. Example: kept
            // spans A,B,C shuffled to spans=[C,A,B], shuffledPositions=[2,0,1]; with count 0 only
            // chip id 1 (A) passes the first test.
            if ((!completed && count < spans.size() && shuffledPositions.get(v.getId()) == count) || (
                    spans.get(shuffledPositions.indexOf(count)).extract(engSentence.getText()).equals((spans.get(v.getId()).extract(engSentence.getText()))))) {
                count++;
                // Unmasks up to the start of the next expected span; after the last one it unmasks
                // up to the end of the sentence's final span, including any span left out as a
                // chip.
                engSentenceTv.setText(count == spans.size() ? maskSentence(engSentence.getSpans()[engSentence.getSpans().length - 1].getEnd())
                        : maskSentence(spans.get(shuffledPositions.indexOf(count)).getStart()));
                ((TextView) v).setTextColor(ContextCompat.getColor(getActivity(), R.color.disable_color));
                // A matched chip cannot be tapped again.
                v.setClickable(false);

                // Resets count and sets completed so the first test no longer accepts taps.
                if (count >= spans.size()) {
                    count = 0;
                    completed = true;
                    notifySentenceCompleted(sentencePos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something wrong!. Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_active_sentence, container, false);
        ButterKnife.bind(this, root);
        // maskSentence(0) hides every non-space character.
        engSentenceTv.setText(maskSentence(0));
        transSentenceTv.setText(transSentence.getText());

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < spans.size(); i++) {
            TextView chip = new TextView(getActivity());
            chip.setLayoutParams(lp);
            int padding16 = getActivity().getResources().getDimensionPixelSize(R.dimen.common_side_padding_16);
            int padding8 = getActivity().getResources().getDimensionPixelSize(R.dimen.common_side_padding_8);
            chip.setPadding(padding16, padding8, padding16, padding8);
            chip.setText(spans.get(i).extract(engSentence.getText()).toString());
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Small ids 0..n-1 let onClick index both lists directly with v.getId().
            chip.setId(i);
            chip.setTextColor(ContextCompat.getColor(getActivity(), R.color.bookmark_blue));
            chip.setOnClickListener(this);
            chip.setBackgroundResource(R.drawable.selector_action_click_rec);
            chip.setClickable(true);
            mFlowLayoutList.addView(chip);
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Implemented by the host activity to learn which sentence position was finished.
     */
    public interface OnSentenceCompletedListener {
        void onSentenceCompleted(int sentencePos);
    }
}

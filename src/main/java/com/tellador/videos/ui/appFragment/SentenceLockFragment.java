/*
 * Shows a locked-sentence screen whose header is "# " followed by the first argument, with an
 * unlock button. The button's click, wired by the generated binding, opens the purchase dialog;
 * confirming it runs the activity's back handling to leave this screen. Views are bound in
 * onCreateView, after onCreate has read the header from the arguments.
 */
package com.tellador.videos.ui.appFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.theenglish.daily.ted.R;
import com.tellador.videos.ui.DialogHelper;

public class SentenceLockFragment extends Fragment {
    @BindView(R.id.locked_sentence_layout)
    RelativeLayout lockedSentenceLayout;
    @BindView(R.id.lock_sentence_header)
    TextView lockSentenceHeader;
    @BindView(R.id.button_unlock)
    Button lockSentenceButtonUnlock;
    private String header;
    private OnLockInteractionListener listener;

    /**
     * param1 becomes the header text; param2 is stored in the arguments.
     */
    public static SentenceLockFragment newInstance(String param1, String param2) {
        SentenceLockFragment fragment = new SentenceLockFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement the interface, listener just stays null.
        if (context instanceof OnLockInteractionListener) {
            listener = (OnLockInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            header = getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @OnClick(R.id.button_unlock)
    public void onButtonUnlockClick() {
        // The callback runs only when the dialog is confirmed.
        DialogHelper.showPurchaseDialog(getActivity(), new DialogHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_sentence_lock, container, false);
        ButterKnife.bind(this, root);
        // A missing header shows as "# null", since Java string concatenation turns null into
        // "null".
        lockSentenceHeader.setText("# " + header);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnLockInteractionListener {

    }
}

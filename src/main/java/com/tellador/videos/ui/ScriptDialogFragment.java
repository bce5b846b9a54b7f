package com.tellador.videos.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.theenglish.daily.ted.R;

/**
 * The talk's script, numbered sentence by sentence, in one of two orders that the caller builds
 * (each sentence with its translation above or below it). The switch button flips between them
 * without closing the dialog. The caller already cuts the script after ten sentences without
 * premium; the title then says it is a preview.
 */
public class ScriptDialogFragment extends DialogFragment {

    private static final String ARG_FIRST_SCRIPT = "first_script";
    private static final String ARG_SECOND_SCRIPT = "second_script";
    private static final String ARG_PREMIUM = "premium";
    private static final String ARG_DARK = "dark";

    private boolean showingSecond = false;

    public static ScriptDialogFragment newInstance(String firstScript, String secondScript,
                                                   boolean premium, boolean dark) {
        ScriptDialogFragment fragment = new ScriptDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FIRST_SCRIPT, firstScript);
        args.putString(ARG_SECOND_SCRIPT, secondScript);
        args.putBoolean(ARG_PREMIUM, premium);
        args.putBoolean(ARG_DARK, dark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String firstScript = args.getString(ARG_FIRST_SCRIPT);
        final String secondScript = args.getString(ARG_SECOND_SCRIPT);
        boolean premium = args.getBoolean(ARG_PREMIUM);
        boolean dark = args.getBoolean(ARG_DARK);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),
                dark ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(premium ? R.string.script : R.string.script_preview);

        // Built with the dialog's themed context, so the text follows the dark or light theme.
        Context themed = builder.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        ScrollView scrollView = new ScrollView(themed);
        final TextView scriptTv = new TextView(themed);
        scriptTv.setPadding(padding, padding, padding, padding);
        scriptTv.setTextIsSelectable(true);
        scriptTv.setText(showingSecond ? secondScript : firstScript);
        scrollView.addView(scriptTv);
        builder.setView(scrollView);

        builder.setPositiveButton(R.string.OK, null);
        builder.setNeutralButton(R.string.switch_script_order, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Set here rather than through the builder, which would close the dialog.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showingSecond = !showingSecond;
                        scriptTv.setText(showingSecond ? secondScript : firstScript);
                    }
                });
            }
        });
        return dialog;
    }
}

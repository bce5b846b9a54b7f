package com.tellador.videos.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.theenglish.daily.ted.R;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.ConfirmCallback;

/**
 * Dialogs of the talk and practice screens. The loading spinner is per instance; the others are
 * static.
 */
public class DialogHelper {

    /**
     * Text scales run from 0.5 to 2.0 in steps of 0.1; 1.0 is the normal size.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float SCALE_STEP = 0.1f;
    private static final int SCALE_STEPS = 15;

    private final LoadingDialogHelper loadingDialog = new LoadingDialogHelper();

    public void showLoading(Context context) {
        loadingDialog.show(context);
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * A slider for the text scale, starting at the saved one. Every change is saved and passed to
     * onChange; lifting the finger calls onRelease. caption true sets the caption size only (the
     * captions over the video in landscape); false sets the general size, which the details page
     * reads, and the caption size too, since that dialog scales the caption lists as well.
     */
    public static void showTextSizeDialog(final Context context, boolean dark, final boolean caption,
                                          final OnTextScaleListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                dark ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.text_size);

        // Built with the dialog's themed context, so the text follows the dark or light theme.
        Context themed = builder.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(themed);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        final TextView valueTv = new TextView(themed);
        valueTv.setGravity(Gravity.CENTER_HORIZONTAL);
        final SeekBar seekBar = new SeekBar(themed);
        seekBar.setMax(SCALE_STEPS);
        layout.addView(valueTv);
        layout.addView(seekBar);

        float saved = caption ? AppPrefs.getCaptionTextSize(context) : AppPrefs.getGeneralTextSize(context);
        int progress = Math.round((saved - MIN_SCALE) / SCALE_STEP);
        seekBar.setProgress(Math.max(0, Math.min(SCALE_STEPS, progress)));
        valueTv.setText(Math.round(toScale(seekBar.getProgress()) * 100) + "%");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float scale = toScale(progress);
                valueTv.setText(Math.round(scale * 100) + "%");
                if (!caption) {
                    AppPrefs.setGeneralTextSize(context, scale);
                }
                AppPrefs.setCaptionTextSize(context, scale);
                listener.onChange(scale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onRelease(toScale(seekBar.getProgress()));
            }
        });

        builder.setView(layout);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    private static float toScale(int progress) {
        // Rounded to one decimal so that, for example, step 7 gives 1.2 and not 1.2000000476.
        return Math.round((MIN_SCALE + progress * SCALE_STEP) * 10) / 10f;
    }

    /**
     * Asks whether to unlock the locked sentences. Confirming only calls onConfirm; what follows
     * (an ad, then the unlock) is the caller's.
     */
    public static void showPurchaseDialog(Context context, final OnConfirmListener listener) {
        com.tellador.videos.utils.DialogHelper.showConfirmDialog(context, true,
                context.getString(R.string.unlock_title),
                context.getString(R.string.unlock_message),
                context.getString(R.string.unlock),
                context.getString(R.string.cancel),
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        listener.onConfirm();
                    }
                });
    }

    public interface OnTextScaleListener {
        void onChange(float scale);

        void onRelease(float scale);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}

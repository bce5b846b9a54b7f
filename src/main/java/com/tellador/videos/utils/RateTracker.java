package com.tellador.videos.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.theenglish.daily.ted.R;
import com.tellador.videos.ui.AppRaterCallback;
import com.tellador.videos.ui.LoadingDialogHelper;

/**
 * The rate dialog of the main menu. It uses the same rate_dialog layout as the exit dialog, without
 * its exit button. Each time the store page opens from here, the rate count in AppPrefs goes up.
 */
public class RateTracker {

    private final Activity activity;
    private final LoadingDialogHelper loadingHelper;

    public RateTracker(Activity activity, LoadingDialogHelper loadingHelper) {
        this.activity = activity;
        this.loadingHelper = loadingHelper;
    }

    public void showRateDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.rate_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView cancelTv = dialog.findViewById(R.id.btCancle);
        TextView exitTv = dialog.findViewById(R.id.btExit);
        TextView rateTv = dialog.findViewById(R.id.btRate);
        // Rating from the menu does not leave the app.
        exitTv.setVisibility(View.GONE);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Shown while the store page is being opened.
                loadingHelper.show(activity);
                new AppRater(activity, new AppRaterCallback() {
                    @Override
                    public void onRateOpened(Activity activity) {
                        loadingHelper.dismiss();
                        AppPrefs.setRateCount(activity, AppPrefs.getRateCount(activity) + 1);
                        Toast.makeText(activity, activity.getResources().getString(R.string.rate_content),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRateFailed(Activity activity) {
                        loadingHelper.dismiss();
                        super.onRateFailed(activity);
                    }
                }).rate();
            }
        });
        dialog.show();
    }
}

/*
 * Presents a bottom sheet of actions for a talk and hands the chosen action to a
 * TalkOptionListener. onCreateView inflates the sheet, binds its seven buttons and routes all
 * their clicks to onClick. onViewCreated then asks the listener which of five of those buttons to
 * show. The listener must be set with setListener before the view is created for those visibility
 * choices to apply. Each click forwards one callback and dismisses the sheet.
 */
package com.tellador.videos.ui.appFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.theenglish.daily.ted.R;

public class TalkOptionSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements View.OnClickListener {

    protected TextView viewScriptButton;
    protected TextView bookmarksButton;
    protected TextView viewOnWebButton;
    protected TextView unBookmarksButton;
    protected TextView saveOfflineButton;
    protected TextView cancelDownloadButton;
    protected TextView deleteOfflineButton;
    TalkOptionListener listener;

    public TalkOptionSheet() {
    }

    /**
     * Each of the five toggleable buttons is hidden with GONE, so it takes no space, when the
     * listener says so. The script and web buttons are never changed here and keep the layout's
     * visibility. With no listener, all seven keep the layout's visibility.
     */
    private void updateButtonVisibility() {

        if (listener != null) {
            bookmarksButton.setVisibility(listener.isBookmarksVisible() ? View.VISIBLE : View.GONE);
            unBookmarksButton.setVisibility(listener.isUnBookmarkVisible() ? View.VISIBLE : View.GONE);
            saveOfflineButton.setVisibility(listener.isSaveOfflineVisible() ? View.VISIBLE : View.GONE);
            cancelDownloadButton.setVisibility(listener.isCancelDownloadVisible() ? View.VISIBLE : View.GONE);
            deleteOfflineButton.setVisibility(listener.isDeleteOfflineVisible() ? View.VISIBLE : View.GONE);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the bottom sheet dialog with this fragment's theme, so a theme set through the
        // DialogFragment style applies to the sheet.
        return new com.google.android.material.bottomsheet.BottomSheetDialog(getActivity(), getTheme());
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the button fields, which updateButtonVisibility
        // dereferences when a listener is set.
        updateButtonVisibility();
    }

    /**
     * The five is…Visible methods are read once each time the view is created; the other seven are
     * click callbacks, one per button.
     */
    public interface TalkOptionListener {
        boolean isSaveOfflineVisible();

        boolean isDeleteOfflineVisible();

        boolean isCancelDownloadVisible();

        boolean isBookmarksVisible();

        boolean isUnBookmarkVisible();

        void onBookmark();

        void onUnBookmark();

        void onSaveForOffline();

        void onCancelDownload();

        void onViewScript();

        void onViewOnWeb();

        void onDeleteOffline();
    }

    /**
     * A plain field: while it is null, a click reaches no listener but still calls dismiss().
     */
    public void setListener(TalkOptionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.talk_option_sheet, container, false);
        viewScriptButton = v.findViewById(R.id.viewscript);
        bookmarksButton = v.findViewById(R.id.bookmarks);
        unBookmarksButton = v.findViewById(R.id.un_bookmarks);
        viewOnWebButton = v.findViewById(R.id.viewOnWeb);
        saveOfflineButton = v.findViewById(R.id.save_for_offline);
        cancelDownloadButton = v.findViewById(R.id.cancel_downloading);
        deleteOfflineButton = v.findViewById(R.id.delete_offline_content);
        // All seven buttons share this fragment as their click listener, and onClick tells them
        // apart by view id.
        viewScriptButton.setOnClickListener(this);
        bookmarksButton.setOnClickListener(this);
        unBookmarksButton.setOnClickListener(this);
        viewOnWebButton.setOnClickListener(this);
        saveOfflineButton.setOnClickListener(this);
        cancelDownloadButton.setOnClickListener(this);
        deleteOfflineButton.setOnClickListener(this);
        return v;
    }


    @Override
    public void onClick(View v) {

        // Every case forwards to the listener when one is set, then calls dismiss() whether or not a
        // listener exists.
        switch (v.getId()){

            case R.id.bookmarks:
                if (listener != null) {
                    listener.onBookmark();
                }
                dismiss();
                break;
            case R.id.cancel_downloading:
                if (listener != null) {
                    listener.onCancelDownload();
                }
                dismiss();
                break;
            case R.id.delete_offline_content:
                if (listener != null) {
                    listener.onDeleteOffline();
                }
                dismiss();
                break;
            case R.id.save_for_offline:
                if (listener != null) {
                    listener.onSaveForOffline();
                }
                dismiss();
                break;
            case R.id.un_bookmarks:
                if (listener != null) {
                    listener.onUnBookmark();
                }
                dismiss();
                break;
            case R.id.viewOnWeb:
                if (listener != null) {
                    listener.onViewOnWeb();
                }
                dismiss();
                break;
            case R.id.viewscript:
                if (listener != null) {
                    listener.onViewScript();
                }
                dismiss();
                break;
        }
    }
}

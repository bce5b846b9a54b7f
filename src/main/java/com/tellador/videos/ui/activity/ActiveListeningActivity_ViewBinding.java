/*
 * ButterKnife view binding for ActiveListeningActivity: the constructor finds the sentence grid
 * and the download progress bar in the source view, failing on a missing or mistyped view, and
 * unbind clears both fields.
 */
package com.tellador.videos.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.theenglish.daily.ted.R;

public class ActiveListeningActivity_ViewBinding implements Unbinder {
    private ActiveListeningActivity target;

    public ActiveListeningActivity_ViewBinding(ActiveListeningActivity target, View source) {
        this.target = target;

        target.gridView = Utils.findRequiredViewAsType(source, R.id.active_sentence_gridview, "field 'gridView'", GridView.class);
        target.mProgressBar =  Utils.findRequiredViewAsType(source, R.id.download_progress, "field 'mProgressBar'", ProgressBar.class);

    }

    @Override
    public void unbind() {
        ActiveListeningActivity target = this.target;
        // unbind may run only once; a second call throws because the target has already been
        // dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridView = null;
        target.mProgressBar = null;
    }
}

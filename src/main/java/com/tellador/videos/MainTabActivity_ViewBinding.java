/*
 * Fills a MainTabActivity's view fields from an inflated layout, attaches click handlers to two
 * buttons, and reverses all of it on unbind. The constructor looks up each required view by id
 * under source and checks its type, so the layout must contain every listed id. The two clickable
 * views are kept in this object so unbind can detach their listeners. unbind works once; a second
 * call throws.
 */
package com.tellador.videos;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.theenglish.daily.ted.R;

public class MainTabActivity_ViewBinding implements Unbinder {
  /**
   * Used by unbind to clear the activity's fields; it is set to null there to mark the binding as
   * cleared.
   */
  private MainTabActivity target;

  /**
   * Kept only so unbind can remove the click listener; the same view is also stored in the
   * activity's noBookmarkFoundButton field.
   */
  private View noBookmarkFoundButtonView;

  /**
   * The activity has no field for this button, so this is the only reference kept for detaching
   * its listener in unbind.
   */
  private View noInternetFoundButtonView;

  public MainTabActivity_ViewBinding(final MainTabActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not the given class; the
    // quoted text names the field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.noBookmarkFound = Utils.findRequiredViewAsType(source, R.id.noBookmarkFound, "field 'noBookmarkFound'", RelativeLayout.class);
    target.noBookmarkFoundHeader = Utils.findRequiredViewAsType(source, R.id.noBookmarkFoundHeader, "field 'noBookmarkFoundHeader'", TextView.class);
    target.noBookmarkFoundBody = Utils.findRequiredViewAsType(source, R.id.noBookmarkFoundBody, "field 'noBookmarkFoundBody'", TextView.class);
    target.bookmarkLogo = Utils.findRequiredViewAsType(source, R.id.bookmarkLogo, "field 'bookmarkLogo'", ImageView.class);
    // Looked up as a plain View first because it serves both a field and a click method, and the
    // error text names both uses.
    view = Utils.findRequiredView(source, R.id.noBookmarkFoundButton, "field 'noBookmarkFoundButton' and method 'closeBookmarkClicked'");
    target.noBookmarkFoundButton = Utils.castView(view, R.id.noBookmarkFoundButton, "field 'noBookmarkFoundButton'", TextView.class);
    noBookmarkFoundButtonView = view;
    // The debouncing listener suppresses rapid repeated clicks before it calls
    // closeBookmarkClicked with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeBookmarkClicked(v);
      }
    });
    target.topicButton = Utils.findRequiredViewAsType(source, R.id.buttonTopic, "field 'topicButton'", Button.class);
    target.langButton = Utils.findRequiredViewAsType(source, R.id.buttonLanguauge, "field 'langButton'", Button.class);
    target.durationButton = Utils.findRequiredViewAsType(source, R.id.buttonDuration, "field 'durationButton'", Button.class);
    target.selectionButtonPanel = Utils.findRequiredViewAsType(source, R.id.selection_button_panel, "field 'selectionButtonPanel'", LinearLayout.class);
    target.noInternetFound = Utils.findRequiredViewAsType(source, R.id.noInternetFound, "field 'noInternetFound'", RelativeLayout.class);
    target.noContentAvailable = Utils.findRequiredViewAsType(source, R.id.noContentAvailable, "field 'noContentAvailable'", RelativeLayout.class);
    target.menuRed = Utils.findRequiredViewAsType(source, R.id.menu_red, "field 'menuRed'", FloatingActionMenu.class);
    target.sortFab = Utils.findRequiredViewAsType(source, R.id.sort_fab, "field 'sortFab'", FloatingActionButton.class);
    target.topicFab = Utils.findRequiredViewAsType(source, R.id.topic_fab, "field 'topicFab'", FloatingActionButton.class);
    target.languageFab = Utils.findRequiredViewAsType(source, R.id.language_fab, "field 'languageFab'", FloatingActionButton.class);
    target.durationFab = Utils.findRequiredViewAsType(source, R.id.duration_fab, "field 'durationFab'", FloatingActionButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mainContent'", RelativeLayout.class);
    // Bound only for its click method, so no field on the activity is assigned.
    view = Utils.findRequiredView(source, R.id.noInternetFoundButton, "method 'reload'");
    noInternetFoundButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reload(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainTabActivity target = this.target;
    // Reading target into a local and then nulling the field makes unbind one-shot; a repeat call
    // finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field stops the activity from holding views after unbinding.
    target.listView = null;
    target.noBookmarkFound = null;
    target.noBookmarkFoundHeader = null;
    target.noBookmarkFoundBody = null;
    target.bookmarkLogo = null;
    target.noBookmarkFoundButton = null;
    target.topicButton = null;
    target.langButton = null;
    target.durationButton = null;
    target.selectionButtonPanel = null;
    target.noInternetFound = null;
    target.noContentAvailable = null;
    target.menuRed = null;
    target.sortFab = null;
    target.topicFab = null;
    target.languageFab = null;
    target.durationFab = null;
    target.toolbar = null;
    target.mainContent = null;

    // Removing the listeners releases the anonymous classes that capture the activity.
    noBookmarkFoundButtonView.setOnClickListener(null);
    noBookmarkFoundButtonView = null;
    noInternetFoundButtonView.setOnClickListener(null);
    noInternetFoundButtonView = null;
  }
}

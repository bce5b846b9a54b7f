/*
 * Picks one random app entry from the JSON list kept by PromoteAppsStore and, from the constructor
 * alone, either shows a dialog or finishes the host activity. If the picked package is not
 * installed, the promo layout shows its icon, name and description, and its rate button opens the
 * market URL. If it is installed and the shared rate-click count is below 4, the layout is swapped
 * for a rate prompt. Otherwise, and on empty or unparsable data, the activity is finished. Both
 * rate buttons raise the same count in AppPrefs.
 */
package com.tellador.videos.ui.promo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.theenglish.daily.ted.R;
import com.tellador.videos.MainTabActivity;
import com.tellador.videos.ui.AppRaterCallback;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.AppRater;
import com.tellador.videos.utils.PackageChecker;
import com.tellador.videos.utils.PromoteAppsStore;
import com.tellador.videos.utils.UrlOpener;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteAppsDialog extends Dialog {

	private TextView cancelTv;
	private TextView rateTv;
	private TextView exitTv;
	private TextView titleTv;
	private TextView appName;
	private ImageView ratePic;
	private TextView messageTv;
	private MainTabActivity mainActivity;

	/**
	 * Callers only construct the dialog; show() or mainActivity.finish() is called before the
	 * constructor returns, so nothing else needs calling afterwards.
	 */
	public PromoteAppsDialog(final MainTabActivity mainActivity, int themeResId) {
		super(mainActivity);
		this.mainActivity = mainActivity;
		setContentView(R.layout.promote_apps_dialog);
		setCanceledOnTouchOutside(false);
		// These views are bound before parsing so the not-installed path further down can fill
		// them.
		cancelTv = findViewById(R.id.btCancle);
		exitTv = findViewById(R.id.btExit);
		rateTv = findViewById(R.id.btRate);
		titleTv = findViewById(R.id.titleTv);
		appName = findViewById(R.id.app_name);
		ratePic = findViewById(R.id.image_rate_tip);

		messageTv = findViewById(R.id.mesageTv);

		String appsJson = PromoteAppsStore.getAppsJson(mainActivity);
		// An empty string means no stored list, and control drops through to finish() at the end.
		if (!appsJson.equals("")) {
			try {
				JSONArray apps = new JSONArray(appsJson);
				int maxApps = apps.length() - 1;
				int minApps = 0;
				Random rand = new Random();
				// Draws an index in 0..length-1; a list of 5 gives nextInt(5). An empty array
				// gives nextInt(0), which throws, and the catch below leads to finish().
				int n = rand.nextInt(maxApps - minApps + 1) + minApps;
				JSONObject randomApp = apps.getJSONObject(n);
				// An entry for this package is dropped and a new index is drawn from the shortened
				// array. JSONArray.remove exists only from KitKat, hence the version check; on
				// older versions the entry stays. If it was the only entry, nextInt(0) throws and
				// the activity finishes.
				if (randomApp.optString("package", "").equals(
						"com.theenglish.daily.ted")
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					apps.remove(n);
					rand = new Random();
					n = rand.nextInt(apps.length());
					randomApp = apps.getJSONObject(n);
				}
				// Missing keys give empty strings rather than exceptions.
				final String marketUrl = randomApp.optString("market_url", "");
				final String appNameStr = randomApp.optString("app_name", "");
				final String packageName = randomApp.optString("package", "");
				final String messageText = randomApp.optString("app_des", "");
				String urlPic = randomApp.optString("app_icon", "");
				// ========Show rate dialog====
				if (PackageChecker.isInstalled(packageName, mainActivity.getPackageManager())) {

					// The rate prompt is offered while fewer than 4 rate clicks are recorded. Both
					// rate handlers increment this count, so from the fourth click on, an
					// installed pick finishes the activity without showing a dialog.
					if( AppPrefs.getNumRatesClick(mainActivity) < 4) {

						// Replacing the content view discards the promo views, so each one is
						// looked up again in the new layout before listeners are attached.
						setContentView(R.layout.rate_dialog);
						setCanceledOnTouchOutside(false);
						cancelTv = findViewById(R.id.btCancle);
						exitTv = findViewById(R.id.btExit);
						rateTv = findViewById(R.id.btRate);
						titleTv = findViewById(R.id.titleTv);
						ratePic = findViewById(R.id.image_rate_tip);

						messageTv = findViewById(R.id.mesageTv);

						cancelTv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});

						exitTv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mainActivity.finish();
							}
						});

						rateTv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new AppRater(mainActivity, new AppRaterCallback()).rate();
								Toast.makeText(
										mainActivity,
										mainActivity
												.getResources()
												.getString(
														R.string.rate_content),
										Toast.LENGTH_LONG).show();
								AppPrefs.setNumRatesClick(mainActivity,
										AppPrefs.getNumRatesClick(mainActivity) + 1);
								dismiss();
							}
						});
						// Returning right after show() keeps execution out of the promo setup and
						// the final finish().
						show();
						return;
					}
					else {
						mainActivity.finish();
					}
					return;
				}
				// ====================== end ===========
				Picasso picasso = Picasso.get();
				RequestCreator requestCreator = picasso.load(urlPic);
				requestCreator.placeholder(R.drawable.the_english_daily);
				requestCreator.into(ratePic);

				appName.setText(appNameStr);
				messageTv.setText(messageText);
				rateTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							// A built market intent is tried first. On any exception, openUrl is
							// the fallback, and if that finds no activity a toast is shown. The
							// click is counted and the dialog dismissed whether or not opening
							// succeeded.
							mainActivity.startActivity(UrlOpener.buildIntent(mainActivity, marketUrl));

						} catch (Exception e) {
							e.printStackTrace();
							try {
								UrlOpener.getInstance().openUrl(mainActivity, marketUrl);
							} catch (ActivityNotFoundException e2) {
								Log.w("ky.nd", "openURL() failed to open URL", e2);
								Toast.makeText(mainActivity, R.string.message_couldnt_open, Toast.LENGTH_SHORT).show();
							}
						}
						AppPrefs.setNumRatesClick(mainActivity,
								AppPrefs.getNumRatesClick(mainActivity) + 1);
						dismiss();
					}
				});

				cancelTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				exitTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mainActivity.finish();
					}
				});
				show();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mainActivity.finish();
	}

}

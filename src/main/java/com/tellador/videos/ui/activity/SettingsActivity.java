/*
 * Hosts the settings screen. onCreate inflates the layout, sets up the toolbar with an up button
 * and a title, and adds SettingsFragment into the frame. The options menu animates a light-house
 * icon for non-premium users and hides it for premium ones. The menu items open the store page, a
 * feedback mail draft or the privacy policy. Back and up both return to MainTabActivity.
 */
package com.tellador.videos.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.theenglish.daily.ted.R;
import com.tellador.videos.MainTabActivity;
import com.tellador.videos.ui.appFragment.SettingsFragment;
import com.tellador.videos.utils.AppPrefs;

import java.lang.reflect.Field;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Kept as a field so the delayed runnable can start the icon animation after the menu is
     * built.
     */
    private AnimationDrawable lightHouseAnimation;
    protected Toolbar toolbar;
    boolean premiumUser = false;

    /**
     * Builds a mail subject from the app name, the Android release, the matching version-code name
     * with its SDK number, and the app version, e.g. "android: 13, TIRAMISU, sdk=33".
     */
    private void sendFeedbackEmail() {
        String versionName;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pInfo = null;
        }
        versionName = pInfo.versionName;
        String appName = getResources().getString(R.string.app_name);
        String reportMsg = "";
        reportMsg += appName + " Feedback";
        reportMsg += "\nandroid: " + android.os.Build.VERSION.RELEASE;
        // Scans each public constant of Build.VERSION_CODES. getInt ignores the object argument
        // for static fields, and a field that cannot be read keeps -1, so it never matches.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;
            try {
                fieldValue = field.getInt(new Object());

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Every constant equal to the running SDK level is appended, so if several share the
            // value, each name appears.
            if (fieldValue == android.os.Build.VERSION.SDK_INT) {
                reportMsg += ", ";
                reportMsg += fieldName + ", ";
                reportMsg += "sdk=" + fieldValue;
            }
        }
        reportMsg += "\nApp Version: " + versionName;
        String to = "feedback@mail.example";
        String subject = reportMsg;
        // Address and subject are encoded into one mailto link, and a chooser lets the user pick
        // the mail app.
        intent.setData(Uri.parse("mailto:" + Uri.encode(to) + "?subject=" + Uri.encode(subject)));
        startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Support method that initializes and sets up the toolbar.
     */
    public void setupToolbar(boolean homeButtonVisible, boolean titleVisible) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(homeButtonVisible);
            getSupportActionBar().setDisplayShowTitleEnabled(titleVisible);
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP reuses an existing MainTabActivity in the task and finishes the activities
        // above it; the default back handling is not called.
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(true, true);
        setTitle(R.string.settings_title);
        // commitAllowingStateLoss lets the transaction go through even after state has been saved.
        getFragmentManager().beginTransaction().add(R.id.settings_frame_layout,
                new SettingsFragment()).commitAllowingStateLoss();

        if (!premiumUser) {
            premiumUser = AppPrefs.getPremiumStatus(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        MenuItem lightHouseMenuItem = menu.findItem(R.id.light_house);

        if (lightHouseMenuItem != null) {
            try {
                // If the icon is not an AnimationDrawable, the cast fails and the catch below
                // leaves the icon static.
                lightHouseAnimation = ((AnimationDrawable) lightHouseMenuItem.getIcon());
                lightHouseAnimation.setOneShot(false);
                // The start is delayed by 500 ms and is skipped if the animation is already
                // running.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lightHouseAnimation != null) {
                            if (!lightHouseAnimation.isRunning()) lightHouseAnimation.start();
                        }
                    }
                }, 500);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Premium status is read fresh from preferences here, not from the premiumUser field.
        if (AppPrefs.getPremiumStatus(this) && lightHouseMenuItem != null) {
            lightHouseMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String appPackageName = this.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_rate:
                SettingsActivity.this.startActivity(rateIntent);
                overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
                Toast.makeText(this, getResources().getString(R.string.rate_content), Toast.LENGTH_LONG).show();
                // Each rate tap adds one to the stored counter, e.g. 2 becomes 3.
                AppPrefs.setNumRatesClick(this, AppPrefs.getNumRatesClick(this) + 1);
                break;
            case R.id.action_feedback:
                sendFeedbackEmail();
                break;
            case R.id.privacy_policy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy"));
                startActivity(browserIntent);
                overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
                break;
        }
        // True is returned for every item, including ones the switch does not handle.
        return true;
    }
}

/*
 * Builds the playback and download settings screen from a preference XML resource and binds each
 * entry to a value held in AppPrefs. onCreate calls initPreferences, which loads the XML first. It
 * then seeds each checkbox from AppPrefs and installs listeners that write changes back. The two
 * list-like entries open single-choice dialogs instead and show the current choice as a coloured
 * summary. The SD card option depends on the storage write permission: it is forced off when the
 * permission is absent, and a change requests the permission on M and above.
 * onRequestPermissionsResult settles the checkbox and stored value once the answer arrives under
 * the same request code.
 */
package com.tellador.videos.ui.appFragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.theenglish.daily.ted.R;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.VideoConstants;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPreferences runs here, before onCreateView inflates the layout. Inside it,
        // addPreferencesFromResource must come before any findPreference call, or the keys would
        // not be found.
        initPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Wraps message in a span that colours every character, from index 0 to its length, with the
     * colour resource res. It is used for the summaries of the two dialog-backed entries.
     */
    private Spannable createColoredText(String message, int res) {
        // get a spannable
        Spannable spanText = new SpannableString(message);
        //set the color
        spanText.setSpan(new ForegroundColorSpan(
                        getResources().getColor(res)), 0, spanText.length(),
                0);
        return spanText;
    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.pref_talk_playback);

        // If the permission is not held now, the stored flag is cleared, so the checkbox seeded
        // below cannot show the SD card option as enabled without storage access.
        int result = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean granted = result == PackageManager.PERMISSION_GRANTED;
        if(!granted){
            AppPrefs.setSdCardEnabled(getActivity(),false);
        }
        // Each key must exist in the loaded XML, and this entry must be a CheckBoxPreference for
        // the cast on the next line.
        Preference sdCardPreference = findPreference("enable_download_sd_card");
        ((CheckBoxPreference) sdCardPreference).setChecked(AppPrefs.getSdCardEnabled(getActivity()));
        sdCardPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppPrefs.setSdCardEnabled(getActivity(), (Boolean) newValue);
                // Returning false tells the framework not to apply the change to the preference
                // itself; AppPrefs already holds the new value.
                return false;
            }
        });
        final Preference onlyWifiPreference = findPreference("download_on_wifi_only");
        ((CheckBoxPreference) onlyWifiPreference).setChecked(AppPrefs.getDownloadWifiOnly(getActivity()));
        onlyWifiPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean requireWifi = (Boolean) newValue;
                Toast.makeText(getActivity(), R.string.settings_download_location_warning,Toast.LENGTH_SHORT).show();
                AppPrefs.setDownloadWifiOnly(getActivity(), requireWifi);
                // Returning true lets the checkbox take the new value that was just stored in
                // AppPrefs.
                return true;
            }

        });
        final Preference backgroundAudioPreference = findPreference("background_audio_mode");
        ((CheckBoxPreference) backgroundAudioPreference).setChecked(AppPrefs.getBackgroundAudioMode(getActivity()));
        backgroundAudioPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean backgroundAudio = (Boolean) newValue;
                Toast.makeText(getActivity(), R.string.settings_download_location_warning,Toast.LENGTH_SHORT).show();
                AppPrefs.setBackgroundAudioMode(getActivity(), backgroundAudio);
                return true;
            }

        });

        // This replaces the SD card listener set above. It asks for permission when it is missing
        // on M and above; otherwise it stores the choice and shows the warning toast.
        findPreference("enable_download_sd_card").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int result = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean granted = result == PackageManager.PERMISSION_GRANTED;
                    if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Ask for storage access; the answer arrives in onRequestPermissionsResult

                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                112);

                    } else {
                        // Below M, or when the permission is already held, the choice is stored
                        // straight away.
                        AppPrefs.setSdCardEnabled(getActivity(), (Boolean) newValue);
                        Toast.makeText(getActivity(), R.string.settings_download_location_warning,Toast.LENGTH_SHORT).show();
                    }
                // Returning true lets the checkbox flip at once, even while a permission request
                // is pending; onRequestPermissionsResult then sets the final checked state.
                return true;
            }
        });

        final Preference videoQualityPreference = findPreference("video_download_quality");
        // The stored quality is an index into VideoConstants.resolutions, so it must lie within
        // that array; a stored 1 shows resolutions[1] as the summary.
        videoQualityPreference.setSummary(createColoredText(VideoConstants.resolutions[AppPrefs.getVideoDownloadQuality(getActivity())], R.color.black_50));
        videoQualityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showVideoQualityDialog(videoQualityPreference);
                return true;
            }
        });

        final Preference contentLanguagePreference = findPreference("content_language");
        // The stored language index is used the same way, against VideoConstants.languageNames,
        // and must likewise be in range.
        contentLanguagePreference.setSummary(createColoredText(VideoConstants.languageNames[AppPrefs.getLanguageCodeIndex(getActivity())], R.color.black_50));
        contentLanguagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showContentLanguageDialog(contentLanguagePreference);
                return true;
            }
        });


    }

    /**
     * Shows languageNames as a single-choice list with the stored index pre-selected. Tapping the
     * row that is already selected only closes the dialog. Any other row stores the new index and
     * updates the summary of the preference passed in, then closes.
     */
    private void showContentLanguageDialog(final Preference preference) {
        final int selectedIndex = AppPrefs.getLanguageCodeIndex(getActivity());
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_language);
        builder.setSingleChoiceItems(VideoConstants.languageNames, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == selectedIndex) {
                    dialog.dismiss();
                    return;
                }
                AppPrefs.setLanguageCodeIndex(getActivity(), which);
                preference.setSummary(createColoredText(VideoConstants.languageNames[which], R.color.black_50));
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same flow as showContentLanguageDialog, over VideoConstants.resolutions and the stored
     * download quality index.
     */
    private void showVideoQualityDialog(final Preference preference) {
        final int selectedIndex = AppPrefs.getVideoDownloadQuality(getActivity());
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pref_title_video_download_quality);
        builder.setSingleChoiceItems(VideoConstants.resolutions, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == selectedIndex) {
                    dialog.dismiss();
                    return;
                }
                AppPrefs.setVideoDownloadQuality(getActivity(), which);
                preference.setSummary(createColoredText(VideoConstants.resolutions[which], R.color.black_50));
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Receives the answer to the request made by the SD card listener, matched by the same request
     * code 112. An empty grantResults counts as a denial and unchecks the option, undoing the flip
     * that listener allowed.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only handle our storage permission request
        switch (requestCode) {

            case 112:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((CheckBoxPreference) findPreference("enable_download_sd_card")).setChecked(true);
                    // On a grant, the option is both checked and stored as enabled, and the same
                    // warning toast as the direct path is shown.
                    AppPrefs.setSdCardEnabled(getActivity(), true);
                    Toast.makeText(getActivity(), R.string.settings_download_location_warning,Toast.LENGTH_SHORT).show();

                } else {
                    ((CheckBoxPreference) findPreference("enable_download_sd_card")).setChecked(false);
                }
                break;
        }

    }

}

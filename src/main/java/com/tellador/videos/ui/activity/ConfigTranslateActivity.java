/*
 * Lets the user choose a translation language from a spinner and stores both the chosen language
 * name and its code in AppPrefs. Two newline-joined strings, one of codes and one of display
 * names, are split into parallel arrays so that index i in one pairs with index i in the other.
 * setupData fills the spinner with the names, preselects the entry whose code matches the saved
 * PREF_TRANSLATE_CODE (default "hi"), and then writes both preferences whenever the selection
 * changes.
 */
package com.tellador.videos.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.theenglish.daily.ted.R;
import com.tellador.videos.base.BaseActivity;
import com.tellador.videos.entity.LanguageCode;
import com.tellador.videos.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class ConfigTranslateActivity extends BaseActivity {

    Spinner languageSpinner;
    /**
     * Language codes, one per line; the order must match languageNameList, since the two are
     * paired only by position after splitting.
     */
    public static String languageCodeList ="af\n" + "sq\n" + "am\n" + "ar\n" + "hy\n" + "az\n" + "eu\n" + "be\n" + "bn\n" + "bs\n" + "bg\n" + "ca\n" + "ceb\n" + "zh-CN\n" + "zh-TW\n" + "co\n" + "hr\n" + "cs\n" + "da\n" + "nl\n" + "en\n" + "eo\n" + "et\n" + "fi\n" + "fr\n" + "fy\n" + "gl\n" + "ka\n" + "de\n" + "el\n" + "gu\n" + "ht\n" + "ha\n" + "haw\n" + "iw\n" + "hi\n" + "hmn\n" + "hu\n" + "is\n" + "ig\n" + "id\n" + "ga\n" + "it\n" + "ja\n" + "jw\n" + "kn\n" + "kk\n" + "km\n" + "ko\n" + "ku\n" + "ky\n" + "lo\n" + "la\n" + "lv\n" + "lt\n" + "lb\n" + "mk\n" + "mg\n" + "ms\n" + "ml\n" + "mt\n" + "mi\n" + "mr\n" + "mn\n" + "my\n" + "ne\n" + "no\n" + "ny\n" + "ps\n" + "fa\n" + "pl\n" + "pt\n" + "pa\n" + "ro\n" + "ru\n" + "sm\n" + "gd\n" + "sr\n" + "st\n" + "sn\n" + "sd\n" + "si\n" + "sk\n" + "sl\n" + "so\n" + "es\n" + "su\n" + "sw\n" + "sv\n" + "tl\n" + "tg\n" + "ta\n" + "te\n" + "th\n" + "tr\n" + "uk\n" + "ur\n" + "uz\n" + "vi\n" + "cy\n" + "xh\n" + "yi\n" + "yo\n" + "zu";
    /**
     * Display names shown in the spinner, one per line and in the same order as languageCodeList.
     */
    public static String languageNameList="Afrikaans\n" +
        "Albanian\n" +
        "Amharic\n" +
        "Arabic\n" +
        "Armenian\n" +
        "Azeerbaijani\n" +
        "Basque\n" +
        "Belarusian\n" +
        "Bengali\n" +
        "Bosnian\n" +
        "Bulgarian\n" +
        "Catalan\n" +
        "Cebuano\n" +
        "Chinese (Simplified)\n" +
        "Chinese (Traditional)\n" +
        "Corsican\n" +
        "Croatian\n" +
        "Czech\n" +
        "Danish\n" +
        "Dutch\n" +
        "English\n" +
        "Esperanto\n" +
        "Estonian\n" +
        "Finnish\n" +
        "French\n" +
        "Frisian\n" +
        "Galician\n" +
        "Georgian\n" +
        "German\n" +
        "Greek\n" +
        "Gujarati\n" +
        "Haitian Creole\n" +
        "Hausa\n" +
        "Hawaiian\n" +
        "Hebrew\n" +
        "Hindi\n" +
        "Hmong\n" +
        "Hungarian\n" +
        "Icelandic\n" +
        "Igbo\n" +
        "Indonesian\n" +
        "Irish\n" +
        "Italian\n" +
        "Japanese\n" +
        "Javanese\n" +
        "Kannada\n" +
        "Kazakh\n" +
        "Khmer\n" +
        "Korean\n" +
        "Kurdish\n" +
        "Kyrgyz\n" +
        "Lao\n" +
        "Latin\n" +
        "Latvian\n" +
        "Lithuanian\n" +
        "Luxembourgish\n" +
        "Macedonian\n" +
        "Malagasy\n" +
        "Malay\n" +
        "Malayalam\n" +
        "Maltese\n" +
        "Maori\n" +
        "Marathi\n" +
        "Mongolian\n" +
        "Myanmar (Burmese)\n" +
        "Nepali\n" +
        "Norwegian\n" +
        "Nyanja (Chichewa)\n" +
        "Pashto\n" +
        "Persian\n" +
        "Polish\n" +
        "Portuguese (Portugal, Brazil)\n" +
        "Punjabi\n" +
        "Romanian\n" +
        "Russian\n" +
        "Samoan\n" +
        "Scots Gaelic\n" +
        "Serbian\n" +
        "Sesotho\n" +
        "Shona\n" +
        "Sindhi\n" +
        "Sinhala (Sinhalese)\n" +
        "Slovak\n" +
        "Slovenian\n" +
        "Somali\n" +
        "Spanish\n" +
        "Sundanese\n" +
        "Swahili\n" +
        "Swedish\n" +
        "Tagalog (Filipino)\n" +
        "Tajik\n" +
        "Tamil\n" +
        "Telugu\n" +
        "Thai\n" +
        "Turkish\n" +
        "Ukrainian\n" +
        "Urdu\n" +
        "Uzbek\n" +
        "Vietnamese\n" +
        "Welsh\n" +
        "Xhosa\n" +
        "Yiddish\n" +
        "Yoruba\n" +
        "Zulu";

    String[] languageNameArray;

    List<LanguageCode> languageItems = new ArrayList<>();


    @Override
    public void setupViews() {

        languageSpinner = findViewById(R.id.spinnerOut);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_config_translate;
    }

    @Override
    public void setupData() {

        // Both lists are split on "\n", so neither may contain a blank entry or an extra newline,
        // or every later pair would shift by one.
        languageNameArray = languageNameList.split("\n");
        final String[] languageCodes = languageCodeList.split("\n");


        // The loop runs over the name count and reads the code at the same index, so the code list
        // must have at least as many entries as the name list.
        for(int i=0;i<languageNameArray.length; i++){
            LanguageCode language = new LanguageCode();
            language.setCode(languageCodes[i]);
            language.setLanguage(languageNameArray[i]);
            languageItems.add(language);
        }

        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(
            this, android.R.layout.simple_list_item_1, languageNameArray);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);

        // Restores the saved choice by comparing codes without regard to case; if the saved code
        // is not in the list, no selection is set and the spinner keeps its default first entry.
        for (int i =0; i<languageCodes.length; i++){
            if(languageCodes[i].equalsIgnoreCase(AppPrefs.getStringPref(this,"PREF_TRANSLATE_CODE","hi"))){
                languageSpinner.setSelection(i);
            }
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,  long id) {
                // The position indexes both arrays, so the stored name and code always come from
                // the same pair.
                AppPrefs.putStringPref(ConfigTranslateActivity.this, "PREF_TRANSLATE_LANGUAGE", languageNameArray[position]);
                AppPrefs.putStringPref(ConfigTranslateActivity.this, "PREF_TRANSLATE_CODE", languageCodes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @Override
    public void setupListeners() {

    }

}

package gr.prirorex.wordsearch;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the supported languages as code/name pairs and the index of the chosen one.
 * populateLanguages must run first, since the list starts out null.
 */
class LanguageSelector {
    private int selectedIndex;
    private ArrayList<KeyValue> languages = null;

    /**
     * Index of the device language, else of English, else 0. After populateLanguages the chosen
     * entry already sits at the front, so this then returns 0.
     */
    int findLocaleIndex() {
        // retrieve the language of the phone
        String currentLanguage = Locale.getDefault().getLanguage();
        //loop through the languages the game supports
        for (int i = 0; i < languages.size(); i++) {
            //if this is the language of the phone then select it
            if (languages.get(i).key.equals(currentLanguage)) {
                return i;
            }
        }

        //if there is no match, fall back to English
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).key.equals("en")) {
                return i;
            }
        }
        return 0;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    void populateLanguages() {
        //for each language add a KeyValue pair
        languages = new ArrayList<>();
        languages.add(new KeyValue("bg", "Български"));
        languages.add(new KeyValue("de", "Deutsche"));
        languages.add(new KeyValue("el", "Ελληνικά"));
        // Recorded before English is added, so it is English's position (3). It is the fallback
        // when the device language is not in the list.
        int englishIndex = languages.size();
        languages.add(new KeyValue("en", "English"));
        languages.add(new KeyValue("es", "Español"));
        languages.add(new KeyValue("fr", "Français"));
        languages.add(new KeyValue("it", "Italiano"));
        languages.add(new KeyValue("nl", "Nethrlands"));
        languages.add(new KeyValue("pt", "Português"));
        languages.add(new KeyValue("ru", "Русский язык"));

        // retrieve the language of the phone
        String currentLanguage = Locale.getDefault().getLanguage();

        int languageIndex = englishIndex;
        //loop through the languages the game supports
        for (int i = 0; i < languages.size(); i++) {
            //if this is the language of the phone then select it
            if (languages.get(i).key.equals(currentLanguage)) {
                languageIndex = i;
                break;
            }
        }

        // Move the chosen entry to the front; entries before it shift down by one. With a French
        // device, fr moves from 5 to 0 and bg through en become 1 through 4.
        KeyValue chosen = languages.get(languageIndex);
        languages.remove(languageIndex);
        languages.add(0, chosen);
    }

    void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * An unknown code selects index 0, which after populateLanguages is the device language or
     * English.
     */
    void selectLanguage(String code) {
        //loop through the languages
        int selectedIndex = 0;
        for (int i = 0; i < languages.size(); i++) {
            //if we find the language requested then select it
            if (languages.get(i).key.equals(code)) {
                selectedIndex = i;
                break;
            }
        }
        setSelectedIndex(selectedIndex);
    }

    String getSelectedCode() {
        // A negative index yields an empty string rather than a list lookup.
        if (selectedIndex < 0) return "";
        return languages.get(selectedIndex).key;
    }

    String getSelectedName() {
        if (selectedIndex < 0) return "";
        return languages.get(selectedIndex).value;
    }

    /**
     * Opens the asset named after the code, for example el.png. A missing asset prints the error
     * and returns null, and a failed decode also gives null.
     */
    Bitmap loadFlag(String iso) {
        //get the asset
        AssetManager am = MainActivity.instance.getAssets();
        InputStream istr;
        try {
            //open the flag with requested ISO code
            istr = am.open(iso + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        //load the actual bitmap from the stream
        Bitmap flag = BitmapFactory.decodeStream(istr);
        try {
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Expects the selected index to be within the list; there is no check for a negative value
     * here.
     */
    String getCurrentCode() {
        return languages.get(selectedIndex).key;
    }


    String getCodeAt(int which) {
        return languages.get(which).key;
    }


    void showLanguageDialog() {
        final int size = MainActivity.getUsableSize();
        String choice = MainActivity.instance.getResources().getString(R.string.selectlanguage);
        ListView lv = MainActivity.instance.createGameLayout(choice);
        LanguageAdapter mAdapter = new LanguageAdapter(MainActivity.instance, size / 8);

        // Rows are added in list order, so a clicked position is also an index into languages.
        // Each label reads like "Français (fr)".
        for (int i = 0; i < languages.size(); i++) {
            mAdapter.addLanguage(languages.get(i).value + " (" + languages.get(i).key + ")", loadFlag(languages.get(i).key));
        }
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Errors from switching language are printed and kept inside the click handler.
                try {
                    MainActivity.instance.selectLanguage(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

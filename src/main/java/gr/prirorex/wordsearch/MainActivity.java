/*
 * Runs the main screen of the word search app. On creation it records the display size and,
 * outside a test lab run, starts ads and checks ad consent. It counts launches to offer a rating
 * prompt, then restores the saved language, category and subcategory from the "default"
 * preferences. The game data, language selector, layout, activity instance and screenState are
 * static, so they outlive a recreated activity. A recreated activity finds the earlier instance
 * and redraws the screen that screenState names. The selection methods change the game or language
 * state, save the choices and return to the menu, and onBackPressed steps back through the same
 * states.
 */
package gr.prirorex.wordsearch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener
{

    /**
     * onCreate fills this in and leaves it at (0,0) if no window manager or display is available.
     * getUsableSize and createGameLayout read it, so they need onCreate to have run first.
     */
    private static Point screenSize = null;
    /**
     * savedIndex and savedSub are captured by showCategories, so Back from the category list
     * (state 2) can restore the earlier selection.
     */
    private int savedIndex;
    private String savedSub = "";
    /**
     * onDestroy dismisses this dialog if it is set and then clears the field.
     */
    FullscreenDialog dialog = null;
    /**
     * Assigned before the form loads, so the listener's onConsentFormLoaded can show it.
     */
    private ConsentForm consentForm = null;

    /**
     * The most recently created activity. The static helpers read the theme, resources,
     * preferences and content resolver through it, so they depend on onCreate having set it.
     * onCreate also compares the earlier value to decide between showing the menu and resuming.
     */
    static MainActivity instance = null;

    /**
     * Created only when null, so the loaded categories and selections survive when the activity is
     * recreated.
     */
    static WordSearchData game = null;
    static LanguageSelector languages;
    static GameLayout screen = null;
    /**
     * Set to true once the consent status is known or the consent form is closed. Nothing in this
     * class sets it back to false.
     */
    static boolean adsConsented = false;

    // 1 = languages, 2 = categories, 3 = subcategories, 5 = game with words, 6 = game without words
    static int screenState;

    /**
     * Read from pref_mute in loadPreferences and written through setMuted.
     */
    private boolean muted = false;

    /**
     * Opens the app's store page through the market: scheme. It then clears pref_app_rate, which
     * showRateDialogIfDue checks before it asks again.
     */
    private void rateApp()
    {
        Intent startOnMarket =
                new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
        startActivity(startOnMarket);

        // stop asking for a rating
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE).edit();
        editor.putBoolean("pref_app_rate", false);
        editor.apply();
    }

    /**
     * Requests the current consent status. If the status is still UNKNOWN the form is shown; any
     * other status marks ads as consented. When the update fails, adsConsented keeps its earlier
     * value.
     */
    private void checkConsent() {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN) {
                    showConsentForm();
                } else {
                    adsConsented = true;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    private void showConsentForm() {
        // If the URL cannot be parsed, privacyUrl stays null and is still passed to the builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://policies.google.com/technologies/partner-sites");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormOpened() {
            }

            @Override
            public void onConsentFormLoaded() {
                consentForm.show();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // The flag is set on close whatever status or ad-free choice the user made.
                adsConsented = true;
            }
        });
        // Offers both the personalized and the non-personalized ad options on the form.
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        // consentForm is assigned before load() runs, so the listener's call to consentForm.show()
        // finds it set.
        consentForm = builder.build();

        consentForm.load();
    }

    /**
     * Sends a plain-text share of the store page through a chooser. Both the share intent and the
     * chooser are given FLAG_ACTIVITY_NEW_TASK.
     */
    private void shareApp()
    {
        Context context = getApplicationContext();
        String title = context.getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        String text = "https://play.google.com/store/apps/details?id=com.example.wordsearch";
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.open_with));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * Restores the saved state in a fixed order. It fills the language list, selects the saved
     * language (or the locale's language when none is saved), and points the game at that
     * language's directory. Only after the categories load does it apply the saved category and
     * subcategory. An exception is printed and leaves whatever state was reached by then.
     */
    private void loadPreferences()
    {
        languages = new LanguageSelector();
        try
        {
            languages.populateLanguages();
            //Load from preferences
            SharedPreferences myPrefs = instance.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);
            String sLang = myPrefs.getString("language", "");
            if (sLang.isEmpty())
            {
                // On first run no language is saved yet, so the code at the locale's index is
                // used.
                sLang = languages.getCodeAt(languages.findLocaleIndex());
            }
            String category = myPrefs.getString("category", "");

            String sub = myPrefs.getString("sub", "");

            languages.selectLanguage(sLang);

            game.initForDirectory(languages.getCurrentCode());

            int categoryCount = game.loadCategories();
            if (categoryCount == 0)
            {
                // Returning here also skips reading pref_mute, so muted stays false.
                return;
            }
            game.selectCategoryById(category);
            game.setSelectedSubId(sub);

            muted = myPrefs.getBoolean("pref_mute", false);

        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the screen for the static screenState kept from the previous activity. States 5 and
     * 6 show the menu first and then reopen the game with or without the word list. State 0 or any
     * unlisted value shows only the menu.
     */
    private void resumeScreen()
    {
        switch (screenState)
        {
            case 2:
            {
                try
                {
                    showCategories();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            }
            case 3:
            {
                // The subcategory list is not kept between activities, so it is loaded again from
                // the game data.
                List<WordData> subCategories = game.loadSubCategories();
                showSubCategories(subCategories);
                break;
            }
            case 1:
            {
                showLanguages();
                break;
            }
            case 6:
            {
                screen.showMenu();
                openGame(true, false);
                break;
            }
            case 5:
            {
                screen.showMenu();
                openGame(true, true);
                break;
            }
            default:
            {
                screen.showMenu();
                break;
            }
        }
    }

    /**
     * Builds a dialog with three buttons. Rate opens the store and stops future prompts. Feedback
     * opens an email and also stops future prompts. Ask later only dismisses the dialog, so the
     * prompt comes back at the next due launch.
     */
    private AlertDialog createRateDialog(String title, String text)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(
                getString(R.string.dialog_app_rate), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        rateApp();
                    }
                }
        );

        builder.setNegativeButton(
                getString(R.string.dialog_your_feedback), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        sendFeedback(MainActivity.this);

                        // stop asking for a rating
                        SharedPreferences.Editor editor =
                                MainActivity.this.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("pref_app_rate", false);
                        editor.apply();
                    }
                }
        );

        builder.setNeutralButton(
                getString(R.string.dialog_ask_later), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                }
        );
        builder.setMessage(text);
        builder.setTitle(title);

        return builder.create();
    }

    /**
     * Gives the side of the largest square that fits below the action bar. For example, a
     * 1080x1920 screen with a 168-pixel action bar gives min(1080, 1752) = 1080.
     */
    public static int getUsableSize()
    {
        Point size = MainActivity.getScreenSize();

        final int actionBarHeight = getActionBarHeight();
        int height = size.y - actionBarHeight;

        return (Math.min(size.x, height));
    }

    public static Point getScreenSize()
    {
        return screenSize;
    }

    /**
     * Converts the theme's actionBarSize attribute to pixels. It returns 0 when the theme does not
     * define the attribute.
     */
    static int getActionBarHeight()
    {
        final TypedValue tv = new TypedValue();
        if (instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            return TypedValue.complexToDimensionPixelSize(tv.data, instance.getResources().getDisplayMetrics());
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns true when the com.android.vending package is installed and its label is neither null
     * nor "Market". A missing package returns false.
     */
    public static boolean isMarketAvailable(Context context)
    {
        PackageManager pm = context.getPackageManager();

        try
        {
            ApplicationInfo ai = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES).applicationInfo;
            String label = (String) ai.loadLabel(pm);
            return (label != null && !label.equals("Market"));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return (false);
        }
    }

    /**
     * Opens an email chooser addressed to the feedback mailbox. The body holds the OS version, app
     * version, brand, model and manufacturer. Any failure is only logged.
     */
    public static void sendFeedback(Context context)
    {
        String mailto = "feedback@mail.example";

        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pi.versionName;

            String subject = "Feedback for Your Android App";
            String body = "\n\n----------------------------------\n Device OS: Android \n Device OS version: " +
                    android.os.Build.VERSION.RELEASE + "\n App Version: " + version + "\n Device Brand: " + android.os.Build.BRAND
                    + "\n Device Model: " + android.os.Build.MODEL + "\n Device Manufacturer: " + android.os.Build.MANUFACTURER;

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
            emailIntent.putExtra(Intent.EXTRA_CC, "");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.setType("message/rfc822");
            context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));

        }
        catch (Exception e)
        {
            Log.d("OpenFeedback", e.getMessage());
        }
    }

    /**
     * Shows the rating dialog when rating is still wanted and the stored launch count ends in 9.
     * onCreate increments the count before calling this, so the dialog appears on the 9th launch,
     * the 19th, and so on. It is shown only when the store app is available.
     */
    private void showRateDialogIfDue()
    {
        SharedPreferences myPrefs = getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);
        boolean bAskForRating = myPrefs.getBoolean("pref_app_rate", true);
        long launch_count = myPrefs.getLong("pref_launch_count", 0);

        if (bAskForRating && ((launch_count % 10) == 9))
        {
            if (isMarketAvailable(getApplicationContext()))
            {
                String title = getString(R.string.rate_app_title);
                String text = getString(R.string.rate_app_message);

                AlertDialog dialog = createRateDialog(title, text);
                dialog.show();
            }
        }
    }

    /**
     * Reads the system setting that Firebase Test Lab sets. The method returns true only when that
     * value is exactly "true".
     */
    public boolean isTestLabRun() {
        String testLabSetting =
                Settings.System.getString(instance.getContentResolver(), "firebase.test.lab");
        if (testLabSetting == null) {
            return false;
        }

        return testLabSetting.equals("true");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Created only when null, so a recreated activity keeps the same layout and game objects.
        if (screen == null)
        {
            screen = new GameLayout();
        }
        if (game == null)
        {
            game = new WordSearchData();
        }

        super.onCreate(savedInstanceState);
        // The earlier instance is captured before it is replaced, to tell a first start from a
        // recreation.
        MainActivity oldInstance = instance;
        instance = this;

        // Reset on every creation, so it holds the current display size, including after a
        // rotation.
        screenSize = new Point(0, 0);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display dsp = wm.getDefaultDisplay();
            if (dsp != null) {
                dsp.getSize(screenSize);
            }
        }


        // During a test lab run, ad initialization and the consent check are skipped.
        if (!isTestLabRun()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {
                }
            });

            checkConsent();
        } else {
            Log.e("TestMode OnCreate Start", "");
        }

        // Increment launch counter
        SharedPreferences myPrefs = getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);
        // The increment is stored before showRateDialogIfDue reads the count on the next line.
        long launch_count = myPrefs.getLong("pref_launch_count", 0) + 1;

        SharedPreferences.Editor edit = myPrefs.edit();
        edit.putLong("pref_launch_count", launch_count);
        edit.apply();

        showRateDialogIfDue();
        // loadPreferences reads preferences through instance and uses game, so it must run after
        // both are set above.
        loadPreferences();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A first creation starts at the menu. A recreation restores the screen named by
        // screenState.
        if (oldInstance == null)
        {
            screen.showMenu();
        }
        else
        {
            resumeScreen();
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * Selects the category only if it changed, then loads its subcategories. If there are none or
     * just one, the choice is saved and the menu is shown. Otherwise the app moves to state 3 and
     * lists the subcategories. Preferences are saved on both paths.
     */
    public void selectCategory(int index)
    {
        if (game.getCategoryIndex() != index)
        {
            game.selectCategoryByIndex(index);
        }
        List<WordData> subCategories = game.loadSubCategories();
        if (subCategories == null || subCategories.size() <= 1)
        {
            savePreferences();
            screen.showMenu();
            return;
        }
        savePreferences();
        screenState = 3;
        showSubCategories(subCategories);
    }

    /**
     * A new index points the game at the language's directory and loads its categories. If there
     * are none, it returns without saving or showing the menu. Otherwise it selects the first
     * category, clears the subcategory and saves. Picking the current language only returns to the
     * menu.
     */
    public void selectLanguage(int index) throws IOException
    {
        if (languages.getSelectedIndex() != index)
        {
            languages.setSelectedIndex(index);
            game.initForDirectory(languages.getCurrentCode());
            int categoryCount = game.loadCategories();
            if (categoryCount == 0)
            {
                return;
            }
            game.selectCategoryByIndex(0);
            game.setSelectedSubId("");
            savePreferences();
        }
        screen.showMenu();
    }

    public void selectSubCategory(int index)
    {
        game.selectSubByIndex(index);
        savePreferences();
        screen.showMenu();
    }

    /**
     * The state records a game with words (5) or without (6), so resumeScreen reopens the same mode.
     */
    public void openGame(boolean bFromIntermediate, boolean bShowHints)
    {
        screenState =  bShowHints ? 5 : 6;
        screen.openDialog(bFromIntermediate, bShowHints);
    }

    /**
     * Writes the same three keys that loadPreferences reads back: language, category and sub.
     */
    public void savePreferences()
    {
        SharedPreferences.Editor edit = instance.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE).edit();
        edit.putString("language", languages.getSelectedCode());
        edit.putString("category", game.getCategoryId());
        edit.putString("sub", game.getSelectedSubId());
        edit.apply();
    }

    /**
     * Updates the field and persists pref_mute, so the setting holds across launches.
     */
    public void setMuted(boolean muted)
    {
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE).edit();
        this.muted = muted;
        edit.putBoolean("pref_mute", muted);
        edit.apply();
    }

    /**
     * Returns true without inflating a menu during a test lab run or when the store app is
     * missing, so no menu items appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (isTestLabRun()) {
            return true;
        }

        if (!isMarketAvailable(getApplicationContext()))
        {
            return true;
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each known item id starts its own action. The result always comes from the superclass.
        int id = item.getItemId();

        if (id == R.id.action_rate)
        {
            rateApp();
        }
        else if (id == R.id.action_webpage)
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-app-page/"));
            instance.startActivity(browserIntent);
        }
        else if (id == R.id.action_invite)
        {
            try
            {

                shareApp();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if (id == R.id.action_other_apps)
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
            startActivity(browserIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        // Dismissing the dialog before destruction keeps it from outliving its activity.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * From the sub list (3), Back returns to the category list. From the category list (2), it
     * restores the selection that showCategories saved. The listed states return to the menu, and
     * any other state uses default Back handling.
     */
    @Override
    public void onBackPressed()
    {
        switch (screenState)
        {
            case 3:
            {
                try
                {
                    showCategories();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return;
            }
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            {
                break;
            }
            case 2:
            {
                // restore the selection that was active before the category list opened
                if (savedIndex < 0)
                {
                    savedIndex = 0;
                }
                game.selectCategoryByIndex(savedIndex);
                game.setSelectedSubId(savedSub);
                break;
            }
            default:
                super.onBackPressed();
                return;
        }
        savePreferences();
        screen.showMenu();
    }

    /**
     * Sets state 2 first. It then saves the current subcategory and the index that
     * initForDirectory returns, for onBackPressed to restore. The category list opens only when
     * there is more than one category. On an I/O failure it returns with the state already set to
     * 2.
     */
    public void showCategories()
    {
        screenState = 2;
        savedSub = game.getSelectedSubId();
        savedIndex = game.initForDirectory(languages.getCurrentCode());

        int categoryCount;
        try
        {
            categoryCount = game.loadCategories();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return;
        }

        if (categoryCount > 1)
        {
            game.showCategoryList();
        }
    }

    public void showLanguages()
    {
        screenState = 1;
        languages.showLanguageDialog();
    }

    /**
     * Sets state 3 so that Back and resumeScreen know the subcategory list is showing.
     */
    public void showSubCategories(List<WordData> list)
    {
        screenState = 3;
        game.showSubCategoryList(list);
    }

    /**
     * Replaces the content with the game layout: a header at the top left and a list below it. The
     * margin is usableSize/100 and the header is usableSize/13. For example, usable size 1080 and
     * height 1752 give a margin of 10, a header of 83, and a list 1586 pixels tall that starts at
     * y = 93.
     */
    ListView createGameLayout(String sTitle)
    {
        Point point = getScreenSize();
        int height = point.y - getActionBarHeight();
        int usableSize = getUsableSize();
        int margin = usableSize / 100;
        int cyHeader = usableSize / 13;

        instance.setContentView(R.layout.game);
        FrameLayout layout = instance.findViewById(R.id.layout);

        BigTextView textView = new BigTextView(this);

        textView.setTextSize(cyHeader);
        textView.applyHeaderStyle();
        textView.setText(sTitle);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(point.x - 2 * margin, cyHeader);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layout.addView(textView, layoutParams);

        ListView listView = new ListView(instance);

        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(point.x - 2 * margin, height - cyHeader * 2);
        listParams.leftMargin = margin;
        listParams.topMargin = cyHeader + margin;
        layout.addView(listView, listParams);

        return listView;
    }

    /**
     * Builds a key per language and category. For example, code "en" and category code "animals"
     * give "pref_used_words_en-animals".
     */
    public String getUsedWordsPrefKey()
    {
        String key = languages.getSelectedCode() + "-" + game.getCategoryCode();
        key = "pref_used_words_" + key;
        return (key);
    }

    public boolean getMuted()
    {
        return muted;
    }
}

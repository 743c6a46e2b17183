/*
 * Runs each feature end to end through the harness: the menu and its launch count; the language,
 * category and sub-category lists; playing and finding words; the New, info and sound buttons; the
 * end-of-words prompt; back navigation; recreation and restart; the options menu; the rating
 * prompt; and the banner. Each test checks what the player would see, such as titles, list rows
 * and what the word list draws, together with the shared preferences that carry progress and
 * choices between runs. The expected texts follow the English word sets, where Animals holds 12
 * words split into 6 farm and 6 wild, and Fruits holds 8.
 */
package gr.prirorex.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job the app offers, from its start, through the views a player uses. */
public class JobsTest extends AppTest {
    /**
     * Animals split by sub category; together these are the 12 English Animals words, and a found
     * word's list tells which sub's count it raises.
     */
    static final List<String> FARM = Arrays.asList("HORSE", "SHEEP", "GOAT", "DUCK", "PIG", "COW");
    static final List<String> WILD = Arrays.asList("LION", "TIGER", "BEAR", "WOLF", "ZEBRA", "FOX");

    String gameTitle() {
        return ((TextView) game(R.id.category)).getText().toString();
    }

    Intent opened() {
        // Removes and returns the oldest started intent, or null when none is left, so each call
        // uses up one start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheMenuAndCountsTheLaunch() {
        start();
        // The menu title shows the category with found over total words.
        assertEquals("Animals (0/12)", title());
        assertNotNull(activity.findViewById(R.id.button_play1));
        assertNotNull(activity.findViewById(R.id.button_play2));
        assertNotNull(activity.findViewById(R.id.button_languages));
        assertEquals("Category", ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(1).getContentDescription());
        // Preferences start empty, so the first start leaves the launch counter at 1.
        assertEquals(1, prefs().getLong("pref_launch_count", 0));
    }

    @Test
    public void languageListSwitchesLanguageAndSavesIt() {
        start();
        play(R.id.button_languages);
        // Ten languages are listed; English comes first because the test locale is English, and
        // the rest follow in code order.
        assertEquals(10, list().getCount());
        assertEquals("English (en)", text(0));
        assertEquals("Български (bg)", text(1));
        assertNotNull(((ImageView) row(9).findViewById(R.id.rowlanguageimage)).getDrawable());
        tapRow(1);
        // Bulgarian Animals has 8 words, so the total follows the chosen language's own word set.
        assertEquals("Животни (0/8)", title());
        assertEquals("bg", prefs().getString("language", ""));

        play(R.id.button_languages);
        tapRow(0);
        openCategories();
        tapRow(0);
        tapRow(1);
        play(R.id.button_languages);
        tapRow(0);
        // the current language only returns: the sub category stays
        assertEquals("Animals - Wild animals (0/6)", title());
    }

    @Test
    public void categoryListShowsProgressAndSelects() {
        start();
        // Four Fruits words are marked used before the list opens, so that row reads 4/8 and takes
        // a progress colour.
        prefs().edit().putString("pref_used_words_en-fruits", "PEAR|PLUM|LEMON|MANGO").apply();
        openCategories();
        assertEquals("Animals (0/12)", text(0));
        TextView animals = (TextView) row(0);
        // A category with nothing found gets a plain white background.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) animals.getBackground()).getColor());
        TextView fruits = (TextView) row(1);
        assertEquals("Fruits (4/8)", fruits.getText().toString());
        // With 4 of 8 found, both the row background and its text colour come from progress step
        // 3.
        assertEquals(MainActivity.screen.getProgressColor(3), ((ColorDrawable) fruits.getBackground()).getColor());
        assertEquals(MainActivity.screen.getProgressTextColor(3), fruits.getCurrentTextColor());

        tapRow(1);
        assertEquals("Fruits (4/8)", title());
        assertEquals("fruits", prefs().getString("category", ""));
        openCategories();
        tapRow(0);
        // Tapping a category that has sub categories opens the sub list, screen state 3, instead
        // of going back to the menu.
        assertEquals(3, MainActivity.screenState);
        assertEquals("Farm animals (0/6)", text(0));
    }

    @Test
    public void subCategoryIsSelectedAndItsProgressShown() throws Exception {
        start();
        openCategories();
        tapRow(0);
        tapRow(1);
        assertEquals("Animals - Wild animals (0/6)", title());
        assertEquals("wild", prefs().getString("sub", ""));

        play(R.id.button_play1);
        // Once the wild sub is chosen, only wild animals are placed in the grid.
        assertTrue(WILD.containsAll(puzzle().words));
        find(puzzle().words.get(0));
        activity.dialog.onBackPressed();
        // Back closes the game, and the menu title counts the found word in the sub's total; the
        // sub's own list row shows the same count.
        assertEquals("Animals - Wild animals (1/6)", title());
        openCategories();
        tapRow(0);
        assertEquals("Wild animals (1/6)", text(1));
    }

    @Test
    public void playOpensTheGame() throws Exception {
        start();
        play(R.id.button_play1);
        for (int id : new int[]{R.id.wordsearchview, R.id.wordsview, R.id.info, R.id.buttonNew, R.id.buttonSound, R.id.adView}) {
            assertEquals(View.VISIBLE, game(id).getVisibility());
        }
        // The info button stays hidden until a word has been found.
        assertEquals(View.INVISIBLE, game(R.id.buttonInfo).getVisibility());
        assertEquals("Animals (0/12)", gameTitle());
        TextCanvas list = wordList();
        // The word list draws each word in a single drawText call, in puzzle order.
        assertEquals(puzzle().words, list.texts);
        // the last column, like each, has room for the widest word
        float widest = 0, lastColumn = 0;
        for (float[] at : list.places) {
            widest = Math.max(widest, at[2] - at[0]);
            lastColumn = Math.max(lastColumn, at[0]);
        }
        assertTrue(lastColumn + widest <= game(R.id.wordsview).getWidth());
        // Playing leaves screenState at 5.
        assertEquals(5, MainActivity.screenState);
    }

    @Test
    public void playWithoutWordsHidesTheWordsNotFound() throws Exception {
        start();
        play(R.id.button_play2);
        List<String> words = puzzle().words;
        find(words.get(1));
        TextCanvas list = wordList();
        // In this mode an unfound word is drawn as one "- " per letter, so a 5-letter word draws
        // as "- - - - - ".
        assertEquals("- ".repeat(words.get(0).length()), list.texts.get(0));
        assertEquals(words.get(1), list.texts.get(1));
    }

    @Test
    public void findingAWordMarksIt() throws Exception {
        start();
        play(R.id.button_play1);
        WordGrid grid = puzzle();
        String word = grid.words.get(0);
        find(word);

        // The info panel shows the found word followed by its detail text.
        assertEquals(word + ": " + grid.wordDetails[0], ((TextView) game(R.id.info)).getText().toString());
        assertEquals(View.VISIBLE, game(R.id.buttonInfo).getVisibility());
        // Exactly one MediaPlayer was created for the find sound, and it was started.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Used words are stored under a key per language and category, joined with |, the form
        // loadWords reads back.
        assertEquals(word, prefs().getString("pref_used_words_en-animals", ""));
        // Sub progress is a count stored under a key built from the language path and the sub id
        // of the word's sub category.
        assertEquals(1, prefs().getLong("foundsub_en/animals.gan_" + (FARM.contains(word) ? "farm" : "wild"), 0));
        assertEquals("Animals (1/12)", gameTitle());
        TextCanvas list = wordList();
        // The found first word is struck through; the second word is not.
        assertEquals(Arrays.asList(true, false), list.struck.subList(0, 2));
        assertEquals(0xFFAF0000, (int) list.colors.get(0));
        // The grid draws one line, for the one word found.
        assertEquals(1, new TextCanvas(game(R.id.wordsearchview)).lines);

        // a drag over another word that the system cancels, the same word again, and two letters
        // that spell nothing, change nothing
        int[] at = locate(grid, grid.words.get(1));
        LetterGridView view = press(at[0], at[1], at[2], at[3]);
        touch(view, MotionEvent.ACTION_CANCEL, 0, 0);
        draw(view);
        assertFalse(grid.isFound(1));
        find(word);
        // Two cells are shorter than any word, since every word has 3 to 6 letters.
        drag(0, 0, 1, 0);
        // None of the three attempts played a sound, stored a word or raised the count a second
        // time.
        assertEquals(1, players.size());
        assertEquals(word, prefs().getString("pref_used_words_en-animals", ""));
        assertEquals("Animals (1/12)", gameTitle());
    }

    @Test
    public void completingAGridBuildsALargerOne() throws Exception {
        start();
        play(R.id.button_play1);
        WordGrid first = puzzle();
        List<String> found = new ArrayList<>(first.words);
        for (String word : found) find(word);

        // a 6 by 6 grid holds at most about 10 of the 12 animals, so some are left for the next
        assertEquals(7, prefs().getInt("size_animals", 0));
        assertNotSame(first, puzzle());
        assertTrue(puzzle().getWidth() >= 7);
        assertFalse(puzzle().words.isEmpty());
        // None of the words just found is used again.
        for (String word : puzzle().words) assertFalse(found.contains(word));
    }

    @Test
    public void newButtonBuildsAPuzzleOfUnusedWords() throws Exception {
        start();
        play(R.id.button_play1);
        WordGrid first = puzzle();
        String word = first.words.get(0);
        find(word);
        // No idle follows the click, because the click builds the new puzzle straight away,
        // leaving out the word already found.
        game(R.id.buttonNew).performClick();
        assertNotSame(first, puzzle());
        assertFalse(puzzle().words.isEmpty());
        assertFalse(puzzle().words.contains(word));
    }

    @Test
    public void infoOpensTheFoundWordsPage() throws Exception {
        start();
        play(R.id.button_play1);
        WordGrid grid = puzzle();
        find(grid.words.get(0));
        String url = grid.wordSources[0];
        assertTrue(url.startsWith("https://en.wikipedia.org/wiki/"));

        // The info button and a tap on the info text both open the found word's source page, with
        // ACTION_VIEW.
        game(R.id.buttonInfo).performClick();
        assertEquals(url, opened().getDataString());
        game(R.id.info).performClick();
        Intent intent = opened();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());

        for (String bad : new String[]{"", "http://x", "ftp://example.org/file"}) {
            // None of these three starts an activity, while the plain http address below does.
            MainActivity.screen.openUrl(bad);
        }
        assertNull(opened());
        MainActivity.screen.openUrl("http://example.org");
        assertEquals("http://example.org", opened().getDataString());
    }

    @Test
    public void tappingAListedWordOpensItsPage() throws Exception {
        start();
        play(R.id.button_play1);
        WordGrid grid = puzzle();
        TextCanvas list = wordList();
        // The line height is the baseline gap between the first two words; touches are aimed at a
        // line's middle or upper part above its baseline.
        float line = list.places.get(1)[1] - list.places.get(0)[1];
        int last = list.texts.size() - 1;
        float[] at = list.places.get(last);
        // One pixel into the last word and half a line above its baseline selects that word's
        // page.
        touch(game(R.id.wordsview), MotionEvent.ACTION_DOWN, at[0] + 1, at[1] - line / 2);
        assertEquals(grid.wordSources[last], opened().getDataString());
        // the upper half of the first word
        at = list.places.get(0);
        touch(game(R.id.wordsview), MotionEvent.ACTION_DOWN, at[0] + 1, at[1] - line * 3 / 4);
        assertEquals(grid.wordSources[0], opened().getDataString());
    }

    static int corner(ImageButton button) {
        // A pixel near the top-left of the button's bitmap, which differs between the sound-on and
        // muted images.
        return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(2, 2);
    }

    @Test
    public void soundButtonMutesAndIsRemembered() throws Exception {
        start();
        play(R.id.button_play1);
        ImageButton sound = game(R.id.buttonSound);
        int on = corner(sound);
        sound.performClick();
        assertNotEquals(on, corner(sound));
        assertTrue(prefs().getBoolean("pref_mute", false));
        find(puzzle().words.get(0));
        // While muted, finding a word creates no player at all.
        assertTrue(players.isEmpty());

        restart();
        // The mute setting comes back from preferences after a restart.
        assertTrue(activity.getMuted());
        play(R.id.button_play1);
        sound = game(R.id.buttonSound);
        sound.performClick();
        assertEquals(on, corner(sound));
        assertFalse(prefs().getBoolean("pref_mute", true));
    }

    @Test
    public void endOfWordsAsksToStartAgain() throws Exception {
        // Every Fruits word is marked used before start, so nothing is left to play.
        String all = "APPLE|PEAR|PLUM|LEMON|MANGO|GRAPE|PEACH|MELON";
        RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit()
                .putString("category", "fruits").putString("pref_used_words_en-fruits", all).apply();
        start();
        assertEquals("Fruits (8/8)", title());

        play(R.id.button_play1);
        // Playing with no words left shows a prompt to start again instead of a game.
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        // The negative button leaves the game closed and the progress as it was.
        end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(activity.dialog);
        assertEquals("Fruits (8/8)", title());

        play(R.id.button_play1);
        end = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button clears the used words and opens a new game at 0/8.
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", prefs().getString("pref_used_words_en-fruits", all));
        assertFalse(puzzle().words.isEmpty());
        assertEquals("Fruits (0/8)", gameTitle());
    }

    @Test
    public void backReturnsToTheScreenBefore() throws Exception {
        start();
        play(R.id.button_play1);
        find(puzzle().words.get(0));
        activity.dialog.onBackPressed();
        assertNull(activity.dialog);
        assertEquals("Animals (1/12)", title());

        openCategories();
        tapRow(0);
        // Back from the sub list returns to the category list, screen state 2.
        activity.onBackPressed();
        assertEquals(2, MainActivity.screenState);
        assertEquals("Fruits (0/8)", text(1));

        tapRow(1);
        openCategories();
        // Back from the category list returns to the menu with the title unchanged.
        activity.onBackPressed();
        assertEquals("Fruits (0/8)", title());

        play(R.id.button_languages);
        activity.onBackPressed();
        // Back from the language list ends in screen state 8, with the menu title still shown.
        assertEquals(8, MainActivity.screenState);
        assertEquals("Fruits (0/8)", title());
    }

    void recreate() {
        // recreate destroys and rebuilds the activity in the same process, so the static state is
        // kept, unlike restart.
        controller.recreate();
        idle();
        activity = controller.get();
    }

    @Test
    public void recreatingBringsBackTheOpenScreen() throws Exception {
        start();
        play(R.id.button_languages);
        recreate();
        assertEquals("English (en)", text(0));
        activity.onBackPressed();
        openCategories();
        recreate();
        assertEquals("Fruits (0/8)", text(1));
        tapRow(0);
        recreate();
        assertEquals("Farm animals (0/6)", text(0));
        tapRow(0);
        recreate();
        assertEquals("Animals - Farm animals (0/6)", title());

        play(R.id.button_play1);
        WordGrid grid = puzzle();
        find(grid.words.get(0));
        recreate();
        assertNotNull(activity.dialog);
        // After recreation the game dialog holds the same puzzle object, with the found word still
        // struck through.
        assertSame(grid, puzzle());
        assertTrue(wordList().struck.get(0));
    }

    @Test
    public void restartRestoresTheSavedChoices() throws Exception {
        start();
        play(R.id.button_languages);
        tapRow(2);
        restart();
        assertEquals("Tiere (0/8)", title());

        play(R.id.button_languages);
        tapRow(0);
        openCategories();
        tapRow(0);
        tapRow(1);
        play(R.id.button_play1);
        game(R.id.buttonSound).performClick();
        restart();
        assertEquals("Animals - Wild animals (0/6)", title());
        assertTrue(activity.getMuted());
    }

    static void installStore() {
        PackageInfo store = new PackageInfo();
        // Installs a package under the store's name; the options menu and the rating prompt show
        // only while it is installed.
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.nonLocalizedLabel = "Play Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    Menu menu() {
        idle();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void optionsMenuOpensTheStoreAndPages() {
        start();
        // Without the store installed the menu has no items.
        assertEquals(0, menu().size());
        installStore();
        activity.invalidateOptionsMenu();
        Menu menu = menu();
        assertEquals(4, menu.size());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        assertEquals("market://details?id=gr.prirorex.wordsearch", opened().getDataString());
        // Opening the rating page stores pref_app_rate as false.
        assertFalse(prefs().getBoolean("pref_app_rate", true));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_webpage));
        assertEquals("https://www.facebook.com/example-app-page/", opened().getDataString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_other_apps));
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", opened().getDataString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_invite));
        // Invite opens a chooser whose wrapped intent is a send.
        Intent share = opened().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    AlertDialog launch(long count) {
        // The stored count is set one below the target because the start inside restart adds one:
        // launch(9) runs as the ninth launch.
        prefs().edit().putLong("pref_launch_count", count - 1).apply();
        restart();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void ratingPromptComesOnDueLaunches() {
        installStore();
        start();
        // The prompt shows on launch 9; after the neutral button, launch 10 shows none.
        AlertDialog prompt = launch(9);
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertNull(launch(10));

        // On launch 19 the negative button opens an email chooser, and launch 29 then shows no
        // prompt.
        launch(19).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent mail = opened().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertNull(launch(29));

        prefs().edit().putBoolean("pref_app_rate", true).apply();
        // With pref_app_rate set back to true, launch 39 prompts and the positive button opens the
        // store page; launch 49 shows none.
        launch(39).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=gr.prirorex.wordsearch", opened().getDataString());
        assertNull(launch(49));
    }

    @Test
    public void bannerLoadsOnceConsentIsGiven() {
        start();
        // Consent is already given after start in the test setup; it is cleared here so the
        // banner's wait can be seen.
        assertTrue(MainActivity.adsConsented);
        MainActivity.adsConsented = false;
        play(R.id.button_play2);
        AdView banner = (AdView) ((ViewGroup) game(R.id.adView)).getChildAt(0);
        // The banner gets no ad unit while consent is missing.
        assertNull(banner.getAdUnitId());
        MainActivity.adsConsented = true;
        // Within a second of main-looper time the banner notices the consent and takes its ad
        // unit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("YOUR_ADMOB_AD_UNIT_ID_EN", banner.getAdUnitId());
    }
}

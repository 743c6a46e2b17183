/*
 * Tests the rules the jobs rest on, directly on WordSearchData, WordGrid and LanguageSelector.
 * They check that every language's word files load valid words with hints and source links, and
 * that used words and other sub categories are left out. They also check that the word goal
 * follows progress and the stored size, that grid generation places, fills and matches words, and
 * that the language order follows the device locale.
 */
package gr.prirorex.wordsearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The rules the jobs rest on: grid placement and selection, word loading, goals, languages. */
public class RulesTest extends AppTest {
    /**
     * The ten language codes in the order the list shows them after the leading language.
     */
    static final String[] CODES = {"bg", "de", "el", "en", "es", "fr", "it", "nl", "pt", "ru"};

    static List<String> loaded(WordSearchData game) {
        List<String> words = new ArrayList<>();
        // Null entries are skipped; the rest are the words that loadWords kept.
        for (String word : game.rawWordLines) if (word != null) words.add(word);
        return words;
    }

    @Test
    public void everyLanguageLoadsItsCategoriesAndWords() throws Exception {
        start();
        WordSearchData game = MainActivity.game;
        for (String code : CODES) {
            MainActivity.languages.selectLanguage(code);
            // A directory must be set up before loadCategories; each category is then selected by
            // index and its words are loaded.
            game.initForDirectory(code);
            int categories = game.loadCategories();
            assertTrue(code, categories >= 1);
            for (int c = 0; c < categories; c++) {
                game.selectCategoryByIndex(c);
                assertTrue(code, game.loadWords());
                List<String> words = loaded(game);
                assertEquals(code, "0/" + words.size(), game.getProgressText());
                for (int i = 0; i < words.size(); i++) {
                    // Every word is 3 to 6 uppercase letters in its own script.
                    assertTrue(words.get(i), words.get(i).matches("\\p{Lu}{3,6}"));
                    assertFalse(game.wordHints[i].isEmpty());
                    assertTrue(game.wordSources[i].startsWith("https://" + code + ".wikipedia.org/wiki/"));
                }
            }
        }
    }

    @Test
    public void loadWordsLeavesOutUsedWordsAndOtherSubCategories() {
        start();
        WordSearchData game = MainActivity.game;
        // Empty entries between bars are ignored; only HORSE and LION are removed, leaving 10 of
        // the 12.
        prefs().edit().putString("pref_used_words_en-animals", "HORSE||LION|").apply();
        game.selectCategoryByIndex(0);
        assertTrue(game.loadWords());
        List<String> words = loaded(game);
        assertEquals(10, words.size());
        assertFalse(words.contains("HORSE") || words.contains("LION"));

        // Choosing the wild sub keeps only its words, and LION is still left out.
        game.setSelectedSubId("wild");
        assertTrue(game.loadWords());
        assertEquals(Arrays.asList("TIGER", "BEAR", "WOLF", "ZEBRA", "FOX"), loaded(game));

        prefs().edit().putString("pref_used_words_en-animals", String.join("|", JobsTest.FARM) + "|" + String.join("|", JobsTest.WILD)).apply();
        game.selectCategoryByIndex(0);
        // With all 12 words used, loadWords returns false.
        assertFalse(game.loadWords());
    }

    @Test
    public void wordGoalGrowsWithProgressUpToTheStoredSize() {
        start();
        WordSearchData game = MainActivity.game;
        assertEquals(6, game.getWordGoal());
        prefs().edit().putString("pref_used_words_en-animals", "HORSE|SHEEP|GOAT|DUCK|PIG|COW").apply();
        game.selectCategoryByIndex(0);
        assertEquals(6, game.getWordGoal());
        prefs().edit().putInt("size_animals", 10).apply();
        assertEquals(10, game.getWordGoal());
        prefs().edit().putInt("size_animals", 20).apply();
        // A stored 10 is used as it is, while a stored 20 gives 6 + 6 * 14 / 12 = 13, so with 6 of
        // 12 found the goal is held below the stored size.
        assertEquals(6 + 6 * 14 / 12, game.getWordGoal());
        game.incrementSizePref();
        // incrementSizePref stores the current goal plus one, 13 + 1 = 14.
        assertEquals(6 + 6 * 14 / 12 + 1, prefs().getInt("size_animals", 0));
        // no category selected
        game.initForDirectory("en");
        // With no category selected the goal falls back to 6.
        assertEquals(6, game.getWordGoal());
    }

    static String direction(int[] at) {
        return at[1] == at[3] ? "across" : at[0] == at[2] ? "down" : "diagonal";
    }

    @Test
    public void gridPlacesWordsThatFitInEveryDirectionAndFindsThemBySelection() throws Exception {
        start();
        WordSearchData game = MainActivity.game;
        // The four word arrays are set in parallel; GIRAFFES has 8 letters, more than the 7-wide
        // grid holds.
        game.rawWordLines = new String[]{"CAT", "DOG", "EMU", "GIRAFFES"};
        game.wordHints = new String[]{"h0", "h1", "h2", "h3"};
        game.wordSubIds = new String[]{"", "", "", ""};
        game.wordSources = new String[]{"u0", "u1", "u2", "u3"};
        WordGrid grid = new WordGrid();
        grid.generate(7, 7, game.rawWordLines.clone(), new int[]{0, 1, 2, 3});

        // GIRAFFES is longer than the grid is wide
        assertEquals(new HashSet<>(Arrays.asList("CAT", "DOG", "EMU")), new HashSet<>(grid.words));
        // Of 49 cells, the 9 letters of three 3-letter words take 9 cells, so no two words share a
        // cell; the other 40 stay blank as '-'.
        assertEquals(49 - 9, new String(grid.getCells()).replaceAll("[^-]", "").length());
        Set<String> directions = new HashSet<>();
        for (String word : grid.words) directions.add(direction(locate(grid, word)));
        assertEquals(new HashSet<>(Arrays.asList("across", "down", "diagonal")), directions);

        // After fillBlanks the words are in input order with their sources trimmed to match, and
        // every cell holds a letter of a placed word.
        grid.fillBlanks();
        assertEquals(Arrays.asList("CAT", "DOG", "EMU"), grid.words);
        assertArrayEquals(new String[]{"u0", "u1", "u2"}, grid.wordSources);
        assertTrue(new String(grid.getCells()).matches("[CATDOGEMU]{49}"));

        Canvas canvas = new Canvas(Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888));
        Paint paint = new Paint();
        for (int i = 0; i < 2; i++) {
            int[] at = locate(grid, grid.words.get(i));
            assertNotNull(at);
            // dragged from the last letter back to the first
            Point last = new Point(at[2], at[3]), first = new Point(at[0], at[1]);
            // A selection from last letter to first finds the word; the same word selected again
            // the other way is refused because it is already found.
            assertTrue(grid.checkSelection(canvas, paint, last, first, 10, 10, 1));
            assertTrue(grid.isFound(i));
            assertFalse(grid.checkSelection(canvas, paint, first, last, 10, 10, 1));
        }
        // Two cells spell no placed word, and EMU stays unfound.
        assertFalse(grid.checkSelection(canvas, paint, new Point(0, 0), new Point(1, 0), 10, 10, 1));
        assertFalse(grid.isFound(2));

        // a new game on the same grid keeps no line of the last one
        grid.generate(7, 7, game.rawWordLines.clone(), new int[]{0, 1, 2, 3});
        assertTrue(((List<?>) field(grid, "placements")).isEmpty());
    }

    static List<String> order(LanguageSelector languages) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < CODES.length; i++) codes.add(languages.getCodeAt(i));
        return codes;
    }

    @Test
    public void deviceLanguageComesFirstElseEnglish() {
        Locale device = Locale.getDefault();
        try {
            LanguageSelector languages = new LanguageSelector();
            // The locale is changed after construction; populateLanguages reads it on each call.
            Locale.setDefault(Locale.FRENCH);
            languages.populateLanguages();
            assertEquals(Arrays.asList("fr", "bg", "de", "el", "en", "es", "it", "nl", "pt", "ru"), order(languages));
            // findLocaleIndex gives 0 because the device language leads the list.
            assertEquals(0, languages.findLocaleIndex());

            Locale.setDefault(Locale.JAPANESE);
            languages.populateLanguages();
            // Japanese has no word set, so English leads and the rest keep code order.
            assertEquals(Arrays.asList("en", "bg", "de", "el", "es", "fr", "it", "nl", "pt", "ru"), order(languages));
            languages.selectLanguage("ru");
            assertEquals(9, languages.getSelectedIndex());
            assertEquals("Русский язык", languages.getSelectedName());
            // An unknown code falls back to index 0.
            languages.selectLanguage("xx");
            assertEquals(0, languages.getSelectedIndex());
        } finally {
            // Restoring the locale keeps later tests from running under French or Japanese.
            Locale.setDefault(device);
        }
    }
}

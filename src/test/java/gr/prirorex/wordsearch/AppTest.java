/*
 * Shared Robolectric harness for the app tests. newProcess clears MainActivity's static state and
 * records every MediaPlayer that is created, and start then builds the activity and runs its
 * posted work. The other helpers find views by their position in the activity's layout, tap list
 * rows and drive finger touches on the letter grid, placing each touch from the view width over
 * the puzzle width. locate scans a WordGrid for a word so that find can drag over it, and
 * TextCanvas records what a view draws, so tests can check what the player sees rather than
 * internal state.
 */
package gr.prirorex.wordsearch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity under Robolectric from a clean process state (the app keeps its state in
 * static fields) and drives it as a player would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Holds the shadow of every MediaPlayer created by this test instance; tests use its size to
     * count sounds. newProcess does not clear it, so the count runs on across a restart.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void newProcess() {
        MainActivity.instance = null;
        MainActivity.screen = null;
        MainActivity.game = null;
        MainActivity.screenState = 0;
        MainActivity.adsConsented = false;
        // Every media source reports empty media info, so any sound the app opens can be prepared
        // and started without a real file behind it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    MainActivity start() {
        // setup takes the activity through create, start, resume and visible; idle then runs the
        // work the activity posted while starting.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activity = controller.get();
    }

    /** Ends the process and starts the app again; the stored preferences stay. */
    MainActivity restart() {
        // The old activity is taken all the way to destroy before the statics are cleared, as when
        // a process ends; shared preferences belong to the application and are kept.
        controller.pause().stop().destroy();
        newProcess();
        return start();
    }

    /** Runs what the main looper has due, with the short delays the game posts (1 to 20 ms). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences("default", 0);
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.category)).getText().toString();
    }

    /** The list below the header that createGameLayout builds. */
    ListView list() {
        // Child 0 is the header, so index 1 is the list on list screens; on the menu the same
        // index is the Category button, as openCategories relies on.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(1);
    }

    View row(int position) {
        ListView list = list();
        // Asks the adapter for a new row view instead of reading a child of the list, so rows that
        // are not laid out or not on screen can still be read.
        return list.getAdapter().getView(position, null, list);
    }

    /** A row's text: the category and sub lists' rows are text views, a language row holds one. */
    String text(int position) {
        View row = row(position);
        TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.rowlanguage);
        return text.getText().toString().trim();
    }

    /** The menu's Category button, added right after the title that shares its id. */
    void openCategories() {
        ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(1).performClick();
        idle();
    }

    void tapRow(int position) {
        ListView list = list();
        // Passes the row, its position, and the position again as the id to the item-click
        // listener, as a tap on that row would.
        list.performItemClick(row(position), position, position);
        idle();
    }

    <T extends View> T game(int id) {
        // The game runs in a dialog, so its views are looked up there and not in the activity's
        // content view.
        return activity.dialog.findViewById(id);
    }

    void play(int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    WordGrid puzzle() throws Exception {
        // Reads the private puzzle field of the static screen object.
        return (WordGrid) field(MainActivity.screen, "puzzle");
    }

    /** Start and end cell {x0, y0, x1, y1} of a word placed across, down or down-right. */
    static int[] locate(WordGrid grid, String word) {
        int w = grid.getWidth(), h = grid.getHeight();
        int[][] steps = {{1, 0}, {0, 1}, {1, 1}};
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                for (int[] s : steps) {
                    // The end cell is the start plus (length - 1) steps; starts whose end falls
                    // past the right or bottom edge are skipped.
                    int x1 = x + s[0] * (word.length() - 1), y1 = y + s[1] * (word.length() - 1);
                    if (x1 >= w || y1 >= h) continue;
                    StringBuilder b = new StringBuilder();
                    // Cells are stored row by row, so cell (x, y) is at x + y * width: a 3-letter
                    // word from (1, 2) going down-right in a 7-wide grid reads cells 15, 23 and
                    // 31. Words running right to left or upward are never tried and give null.
                    for (int i = 0; i < word.length(); i++) b.append(grid.getCells()[x + s[0] * i + (y + s[1] * i) * w]);
                    if (b.toString().equals(word)) return new int[]{x, y, x1, y1};
                }
        return null;
    }

    static void draw(View view) {
        // Draws into a throwaway bitmap the size of the view; only what the view works out while
        // drawing matters, such as the sizes used later by touches and by the word list.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event is recycled once
        // dispatched because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts a finger down on one cell of the grid view and moves it to another; returns the view. */
    LetterGridView press(int x0, int y0, int x1, int y1) throws Exception {
        LetterGridView view = game(R.id.wordsearchview);
        draw(view);
        // Cell size is the view width over the column count, and each touch lands at a cell's
        // centre: on a 700 px view of a 7-wide grid a cell is 100 px, and cell (2, 3) is touched
        // at (250, 350).
        float cell = (float) view.getWidth() / puzzle().getWidth();
        touch(view, MotionEvent.ACTION_DOWN, (x0 + 0.5f) * cell, (y0 + 0.5f) * cell);
        touch(view, MotionEvent.ACTION_MOVE, (x1 + 0.5f) * cell, (y1 + 0.5f) * cell);
        return view;
    }

    /** Drags a finger over the grid view from one cell to another, drawing as the screen would. */
    void drag(int x0, int y0, int x1, int y1) throws Exception {
        LetterGridView view = press(x0, y0, x1, y1);
        // Drawing between the move and the lift lets the view paint the selection in progress, as
        // a frame would before the finger is raised.
        draw(view);
        float cell = (float) view.getWidth() / puzzle().getWidth();
        touch(view, MotionEvent.ACTION_UP, (x1 + 0.5f) * cell, (y1 + 0.5f) * cell);
        idle();
    }

    /** Draws the grid, which sizes the word list's text, then records the word list. */
    TextCanvas wordList() {
        draw(game(R.id.wordsearchview));
        return new TextCanvas(game(R.id.wordsview));
    }

    void find(String word) throws Exception {
        int[] at = locate(puzzle(), word);
        assertNotNull(word + " is in the grid", at);
        drag(at[0], at[1], at[2], at[3]);
    }

    /** Records the text that a view draws, with its colour, strike-through and place {x, y, end x}. */
    static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final List<Boolean> struck = new ArrayList<>();
        final List<float[]> places = new ArrayList<>();
        int lines;

        TextCanvas(View view) {
            // The bitmap needs a width and height of at least 1, so the view must already be laid
            // out before it is recorded.
            super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            colors.add(paint.getColor());
            struck.add(paint.isStrikeThruText());
            // The end x is the start plus the measured width of the text in this paint, so tests
            // can check the text against the view's width.
            places.add(new float[]{x, y, x + paint.measureText(text)});
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // Counts lines only, for example the line drawn over each found word in the grid.
            lines++;
            super.drawLine(startX, startY, stopX, stopY, paint);
        }
    }
}

package gr.prirorex.wordsearch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

/**
 * Builds and plays a word grid stored row-major in cells, index x + y * width. A '-' marks an
 * empty cell until fillBlanks replaces it.
 */
class WordGrid {
    private int width, height;
    private char[] cells = null;
    private int overlapScore;
    private RectF glr = new RectF();
    /**
     * Line buffer for the letters under a selection; it holds at most 20 characters.
     */
    private char[] buf = new char[20];

    // The list of words.
    ArrayList<String> words = new ArrayList<>();
    private ArrayList<String> foundWords = null;
    private double elapsedMs = 0f;
    private int[] wordColors = null;
    String[] wordTitles = null;
    String[] wordDetails = null;
    String[] wordSources = null;
    private String[] wordSubIds = null;
    private HashMap<String, Integer> wordIndex;

    /**
     * Words placed per direction: 0 horizontal, 1 vertical, 2 diagonal.
     */
    private int[] directionCounts = new int[3];
    /**
     * Lines of the words found so far, in the order they were found.
     */
    private ArrayList<Placement> placements = new ArrayList<>();

    /**
     * Stored as Placement(kind, start=x1, line=y1, end=x2, offset=y2). Horizontal keeps its row in
     * line and its columns in start..end. Vertical and diagonal keep the column in start and rows
     * line..offset.
     */
    private void addPlacement(int kind, int x1, int y1, int x2, int y2) {
        Placement p = new Placement(kind, x1, y1, x2, y2);
        placements.add(p);
    }

    /**
     * Indices 0-5 color found words and 6 is the selection color. Anything else, including the -1
     * of an unfound word, gives black.
     */
    private int getPaletteColor(int index) {
        switch (index) {
            case 0:
                return Color.rgb(0xaf, 0, 0);
            case 1:
                return Color.rgb(0xf0, 0x7f, 0);
            case 2:
                return Color.rgb(0xff, 0xff, 0);
            case 3:
                return Color.rgb(0, 0xff, 0);
            case 4:
                return Color.rgb(0, 0, 0xff);
            case 5:
                return Color.rgb(0x4b, 0, 0x82);
            case 6:
                return Color.rgb(0x94, 0, 0xd3);
            default:
                return Color.rgb(0, 0, 0);
        }
    }

    /**
     * Only down-right diagonals are tried, so the word must fit both mw and mh or nothing is
     * placed. Empty cells cost nothing, each matching letter scores 1, and any clash rejects the
     * spot. The first spot with the most shared letters wins. With "CAT" on 5x5, x and y run 0..2
     * and letter i goes to x+i+(y+i)*5.
     */
    private boolean placeDiagonal(String word, char[] cr, int mw, int mh) {
        //
        // Try all the diagonal positions.
        //

        int bestScore = -1, bestX = 0, bestY = 0;

        //test all possible positions
        for (int y = 0; y <= mh - word.length(); y++) {
            for (int x = 0; x <= mw - word.length(); x++) {
                int i;
                int score = 0;
                for (i = 0; i < word.length(); i++) {
                    int p = x + i + (y + i) * mw;
                    if (cr[p] == '-') continue;
                    if (cr[p] != word.charAt(i)) {
                        score = -1;
                        break;
                    }
                    score += 1;
                }
                if (score != -1 && score > bestScore) {
                    bestY = y;
                    bestX = x;
                    bestScore = score;
                }
            }
        }
        if (bestScore < 0) return false;

        for (int i = 0; i < word.length(); i++) {
            cr[bestX + i + (bestY + i) * mw] = word.charAt(i);
        }

        // Counts letters shared with earlier words, which raises computeGrade.
        overlapScore += bestScore;

        return true;
    }

    /**
     * Same scoring as placeDiagonal along each row; x stops at mw - length so the word never wraps
     * into the next row.
     */
    private boolean placeHorizontal(String word, char[] cr, int mw, int mh) {
        //
        // Try all the horizontal positions.
        //

        int bestScore = -1, bestX = 0, bestY = 0;

        for (int y = 0; y < mh; y++) {
            for (int x = 0; x <= mw - word.length(); x++) {
                int i;
                int score = 0;
                for (i = 0; i < word.length(); i++) {
                    int p = x + i + mw * y;
                    if (cr[p] == '-') continue;
                    if (cr[p] != word.charAt(i)) {
                        score = -1;
                        break;
                    }
                    score += 1;
                }
                if (score != -1 && score > bestScore) {
                    bestY = y;
                    bestX = x;
                    bestScore = score;
                }
            }
        }

        if (bestScore < 0) return false;

        for (int i = 0; i < word.length(); i++) {
            cr[bestX + i + mw * bestY] = word.charAt(i);
        }

        overlapScore += bestScore;

        return true;
    }

    /**
     * Same scoring as placeDiagonal down each column; y stops at mh - length so the word stays
     * inside the grid.
     */
    private boolean placeVertical(String word, char[] cr, int mw, int mh) {
        int bestScore = -1, bestX = 0, bestY = 0;

        //
        // Try all the vertical positions.
        //

        for (int y = 0; y <= mh - word.length(); y++) {
            for (int x = 0; x < mw; x++) {
                int i;
                int score = 0;
                for (i = 0; i < word.length(); i++) {
                    int p = (y + i) * mw + x;
                    if (cr[p] == '-') continue;
                    if (cr[p] != word.charAt(i)) {
                        score = -1;
                        break;
                    }
                    score += 1;
                }
                if (score != -1 && score > bestScore) {
                    bestY = y;
                    bestX = x;
                    bestScore = score;
                }
            }
        }

        if (bestScore < 0) return false;

        for (int i = 0; i < word.length(); i++) {
            cr[(bestY + i) * mw + bestX] = word.charAt(i);
        }

        overlapScore += bestScore;

        return true;
    }

    /**
     * The third argument is the bottom row. The line runs from the centre of the top-left cell
     * across steps = y2 - y1 cells: len is steps - 1 and one more square is added. It is shifted
     * right by half the grid gap.
     */
    private void drawDiagonal(int x1, int y1, int y2, float squareSizeX, float squareSizeY, Canvas gc, Paint paint, int gridGap) {
        float sx = (int) ((int) (x1 * squareSizeX) + squareSizeX / 2);
        int len = y2 - y1 - 1;
        float sy = (int) ((int) (y1 * squareSizeY) + squareSizeY / 2);

        float x = (float) (gridGap) / 2;
        float y = 0;
        gc.drawLine(sx + x, sy + y, (int) (sx + len * squareSizeX) + squareSizeX + x, (int) (sy + len * squareSizeY) + squareSizeY + y, paint);
    }

    /**
     * The columns are converted to cell-centre pixels.
     */
    private void drawHorizontal(int y1, int x1, int x2, float squareSizeX, float squareSizeY, Canvas gc, Paint paint) {
        float gs = squareSizeX / 2;
        int sx1 = (int) (x1 * squareSizeX + gs);
        int sx2 = (int) (x2 * squareSizeX + gs);
        float sy = (int) (y1 * squareSizeY + squareSizeY / 2);

        // A one-cell selection has equal ends; pushing the end out by a pixel keeps the line from
        // having zero length.
        if (sx1 == sx2) sx2 += 1;
        gc.drawLine(sx1, sy, sx2, sy, paint);
    }

    private void drawVertical(int x1, int y1, int y2, float squareSizeX, float squareSizeY, Canvas gc, Paint paint, int gridGap) {
        int sx = (int) (x1 * squareSizeX + squareSizeX / 2);
        sx += gridGap / 2;
        float gs = squareSizeY / 2;
        int sy1 = (int) (y1 * squareSizeY + gs);
        int sy2 = (int) (glr.top + y2 * squareSizeY + gs);
        gc.drawLine(sx, sy1, sx, sy2, paint);
    }

    /**
     * Row-major index; assumes 0 <= x < width.
     */
    private int cellIndex(int x, int y) {
        return x + y * width;
    }

    /**
     * Draws the selection line and reads the letters under it. If they spell an unfound word, it
     * records a placement and notifies the screen. Returns true only for a newly found word.
     */
    boolean checkSelection(Canvas gc, Paint paint, Point origin, Point destination, float squareSizeX, float squareSizeY, int gridGap) {
        if (cells == null) return false;
        if (buf == null) return false;

        //take care of any corner selection issues
        if (origin.x > width - 1) origin.x = width - 1;
        if (destination.x > width - 1) destination.x = width - 1;
        if (destination.y > height - 1) destination.y = height - 1;
        if (origin.y > height - 1) origin.y = height - 1;

        int dx = Math.abs(origin.x - destination.x);
        int dy = Math.abs(origin.y - destination.y);

        configurePaint(paint, squareSizeX, gridGap);

        //use the selection color
        paint.setColor(getPaletteColor(6));

        int kind;
        int len;
        int x0, y1, x2, y2;
        int startIndex;

        //if we are horizontal
        if (dy == 0 || (dy == 1 && dx > 1)) {
            //horizontal direction
            kind = 0;
            y1 = origin.y;
            x0 = Math.min(origin.x, destination.x);
            x2 = Math.max(origin.x, destination.x);

            //draw the line connecting our selection
            drawHorizontal(y1, x0, x2, squareSizeX, squareSizeY, gc, paint);

            //index of the first selected cell
            startIndex = cellIndex(x0, origin.y);
            len = x2 - x0 + 1;

            if (cells.length != width * height) {
                width = width;
            }

            //if we don't have that many characters
            if (startIndex + len > cells.length) {
                return false;
            }

            //copy the string to the line buffer
            System.arraycopy(cells, startIndex, buf, 0, len);
            y2 = 0;
        }
        //if we are vertical
        else if (dx == 0 || (dx == 1 && dy > 1)) {
            //vertical direction
            kind = 1;
            y1 = Math.min(origin.y, destination.y);
            y2 = Math.max(origin.y, destination.y);
            x0 = origin.x;

            //draw the line connecting our selection
            drawVertical(x0, y1, y2, squareSizeX, squareSizeY, gc, paint, gridGap);

            //index of the first selected cell
            startIndex = cellIndex(origin.x, Math.min(origin.y, destination.y));
            len = Math.abs(origin.y - destination.y) + 1;
            // Rejects a column that would run below the last row.
            if ((len - 1) * width + startIndex >= width * height) return false;

            //copy the string to the line buffer
            for (int i = 0; i < len; i++) {
                buf[i] = cells[i * width + startIndex];
            }
            x2 = 0;
        } else {
            //diagonal direction
            kind = 2;

            //the diagonal spans the shorter of the two distances
            int steps = Math.min(dx, dy);
            x0 = Math.min(origin.x, destination.x);
            y1 = Math.min(origin.y, destination.y);
            y2 = y1 + steps;

            drawDiagonal(x0, y1, y2, squareSizeX, squareSizeY, gc, paint, gridGap);

            startIndex = cellIndex(x0, y1);
            len = steps + 1;

            //copy the string to the line buffer
            for (int i = 0; i < len; i++) {
                buf[i] = cells[startIndex + width * i + i];
            }
            x2 = 0;
        }

        //if we could not make a word
        if (len == 0) return false;


        String selectedLine = new String(buf, 0, len);

        //if we found the word then skip
        if (foundWords.contains(selectedLine)) return false;

        //if we found word
        if (words.indexOf(selectedLine) >= 0) {
            foundWords.add(selectedLine);

            //retrieve the index of the selectedLine
            int selectedIndex = words.indexOf(selectedLine);
            // The color is the count of words found before this one, mod 6. drawPlacements cycles
            // through colors in the same order, so the two must stay in step.
            wordColors[selectedIndex] = placements.size() % 6;
            addPlacement(kind, x0, y1, x2, y2);

            // Posting through a Handler runs reload after this call returns and after
            // showInfo below. Handler() with no arguments needs a thread with a Looper.
            if (placements.size() == words.size()) {
                // all words are found:
                // delay 1 msec and notify that the grid is complete
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.screen.reload();
                    }
                }, 1);
            }

            //notify the caller we found a word
            MainActivity.screen.showInfo(selectedLine, wordSources[selectedIndex], wordDetails[selectedIndex], wordSubIds[selectedIndex]);

            //return true to indicate we found a word
            return true;
        } else return false;
    }

    /**
     * Colors repeat every six placements, matching the colors assigned in checkSelection.
     */
    void drawPlacements(Canvas gc, Paint paint, float squareSizeX, float squareSizeY, int gridGap) {
        int defaultColor = 0;
        for (Placement placement : placements) {
            //choose a color from the default palette each time
            paint.setColor(getPaletteColor(defaultColor));
            defaultColor = (defaultColor + 1) % 6;
            if (placement.kind == 0)
                drawHorizontal(placement.line, placement.start, placement.end, squareSizeX, squareSizeY, gc, paint);
            else if (placement.kind == 1)
                drawVertical(placement.start, placement.line, placement.offset, squareSizeX, squareSizeY, gc, paint, gridGap);
            else if (placement.kind == 2)
                drawDiagonal(placement.start, placement.line, placement.offset, squareSizeX, squareSizeY, gc, paint, gridGap);
        }
    }

    void configurePaint(Paint paint, float squareSizeX, int gridGap) {
        // Stroke is one cell wide minus the gap; round caps give each selection a capsule shape.
        paint.setStrokeWidth(squareSizeX - gridGap);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(squareSizeX / 2));
        paint.setAntiAlias(true);
    }

    /**
     * hs and ids are parallel arrays and are reordered in place, since taken or dropped words are
     * swapped with the last entry. The grid has mw columns and mh rows.
     */
    void generate(int mw, int mh, String[] hs, int[] ids) {
        long st = System.nanoTime();
        width = mw;
        height = mh;

        overlapScore = 0;
        int x, y;
        words = new ArrayList<>();
        foundWords = new ArrayList<>();
        placements = new ArrayList<>();
        wordIndex = new HashMap<>();

        // Prepare the grid.
        int n = mw * mh;
        char[] cr = new char[n];
        for (x = 0; x < n; x++) cr[x] = '-';

        int i;

        int hc = hs.length;

        //
        // Find the longest word that fits and place it first; words that
        // do not fit the width are dropped.
        //

        Random random = new Random();

        int bestJ = -1;
        int bestLen = -1;
        for (i = 0; i < hc; i++) {
            // Only a word longer than the best so far needs the width check; shorter ones already
            // fit because bestLen never exceeds mw.
            if (hs[i].length() > bestLen) {
                //if we cannot fit this word in the given area then get rid
                //of it from the source
                if (hs[i].length() > mw || hs[i].length() == 0) {
                    hc--;
                    hs[i] = hs[hc];
                    ids[i] = ids[hc];
                    // Recheck index i, which now holds the word swapped in from the end.
                    i--;
                    continue;
                }

                bestJ = i;
                bestLen = hs[i].length();
            }
        }
        //no word fits
        if (bestJ == -1) return;
        i = bestJ;

        String word = hs[i];
        int wordId = (ids[i]);
        hc--;
        hs[i] = hs[hc];
        ids[i] = ids[hc];
        x = mw - word.length();

        // nextInt(x) excludes x, so the rightmost start is never used. For mw 10 and a 6-letter
        // word, x is 0..3. For mh 8, y is 2..7.
        x = x == 0 ? 0 : random.nextInt(x);
        y = mh <= 2 ? 0 : (random.nextInt(mh - 2) + 2);

        //insert the first word horizontally at a random position, from the third row down
        int p = x + mw * y;
        for (i = 0; i < word.length(); i++) {
            cr[p + i] = word.charAt(i);
        }
        //add the word and the id to the collection
        words.add(word);
        wordIndex.put(word, wordId);

        for (i = 0; i < 3; i++) {
            directionCounts[i] = 0;
        }

        // The first word counts as horizontal.
        directionCounts[0] = 1;

        int failCount = 0;
        while (hc >= 1) {
            if (hc == 1) {
                i = 0;
            } else {
                i = random.nextInt(hc);
            }

            word = hs[i];
            wordId = (ids[i]);

            hc--;
            hs[i] = hs[hc];
            ids[i] = ids[hc];

            //select the least used direction
            int direction;
            // Least-used direction wins; ties go to the lower index.
            direction = directionCounts[1] < directionCounts[0] ? 1 : 0;
            direction = directionCounts[2] < directionCounts[direction] ? 2 : direction;

            boolean advanced = false;

            //try the three different directions
            for (int k = 0; k < 3; k++) {
                if (direction == 0) {
                    if (placeHorizontal(word, cr, mw, mh)) {
                        advanced = true;
                        break;
                    }
                } else if (direction == 1) {
                    if (placeVertical(word, cr, mw, mh)) {
                        advanced = true;
                        break;
                    }
                } else {
                    if (placeDiagonal(word, cr, mw, mh)) {
                        advanced = true;
                        break;
                    }
                }

                // If we get here, we were unable to add it.
                // Try changing direction.
                failCount++;
                // After a failure the next direction is tried, so each is tried once. A diagonal
                // start tries 2, then 0, then 1.
                direction = (direction + 1) % 3;
            }

            if (advanced) {
                failCount = 0;
            }

            // Only true when a placement succeeded; a word that failed all three tries is dropped.
            // direction still names the successful attempt because the loop broke before changing
            // it.
            if (failCount == 0) {
                directionCounts[direction]++;
                //add the word and the id to the collection
                words.add(word);
                wordIndex.put(word, wordId);
            }
        }

        cells = cr;
        long et = System.nanoTime();
        double t = et - st;
        // Nanoseconds to milliseconds.
        elapsedMs = t / 1000 / 1000;
    }

    int getWordColor(int i) {
        // Needs fillBlanks to have allocated wordColors. Unfound words hold -1 and so draw black.
        if (i < 0) return Color.BLACK;

        return getPaletteColor(wordColors[i]);
    }

    char[] getCells() {
        return cells;
    }

    /**
     * Grade is words/2 + shared letters + 10 × the least-used direction count. Twelve words with 5
     * shared letters and counts 5-4-3 give 6 + 5 + 30 = 41.
     */
    float computeGrade() {
        float gr = words.size() / 2f;
        gr += overlapScore;

        //figure out the direction that has been used the least
        int unusedDir = directionCounts[0];
        for (int i = 1; i <= 2; i++) {
            if (directionCounts[i] < unusedDir) unusedDir = directionCounts[i];
        }
        gr += unusedDir * 10;

        return gr;
    }



    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    boolean isFound(int i) {
        // -1, set by fillBlanks, marks a word not yet found.
        return wordColors[i] >= 0;
    }

    /**
     * Must run after generate and before play. It sorts words, so every per-word array here is
     * indexed in alphabetical order.
     */
    void fillBlanks() {
        wordColors = new int[words.size() + 1];
        int j;
        for (j = 0; j < wordColors.length; j++) {
            wordColors[j] = -1;
        }

        SparseIntArray letterFrequency = new SparseIntArray();

        // reorder the words
        Collections.sort(words);

        //for a word retrieve the custom string in case there is data associated
        wordTitles = new String[words.size()];
        wordDetails = new String[words.size()];
        wordSubIds = new String[words.size()];
        wordSources = new String[words.size()];
        int position = 0;
        //for every word found
        for (String s : words) {
            // Lookup is by word text, so the sort above does not break the link to the source id;
            // a word with no id gets empty strings.
            Integer wordIndex = this.wordIndex.get(s);
            if (wordIndex != null) {
                wordTitles[position] = MainActivity.game.rawWordLines[wordIndex];
                wordDetails[position] = MainActivity.game.wordHints[wordIndex];
                wordSubIds[position] = MainActivity.game.wordSubIds[wordIndex];
                wordSources[position] = MainActivity.game.wordSources[wordIndex];
            } else {
                wordTitles[position] = "";
                wordDetails[position] = "";
                wordSubIds[position] = "";
                wordSources[position] = "";
            }
            position++;
        }

        if (cells != null) {
            for (char cr : cells) {
                if (cr == '-') continue;
                //search if the letter currently exists
                int co = letterFrequency.indexOfKey(cr);
                if (co >= 0) {
                    //increase the frequency of the letter
                    letterFrequency.put(cr, letterFrequency.get(cr) + 1);
                } else {
                    //insert 1 for the frequency of a new letter
                    letterFrequency.put(cr, 1);
                }
            }
        }

        //create a sorted collection of the letter frequency
        int len = letterFrequency.size();
        char[] letters = new char[len];
        int[] freq = new int[len];
        for (j = 0; j < letterFrequency.size(); j++) {
            letters[j] = (char) letterFrequency.keyAt(j);
            freq[j] = letterFrequency.valueAt(j);
        }

        //sort by descending frequency order
        boolean swapped = true;
        // Bubble sort keeps equal counts in the ascending key order of SparseIntArray. A:5, E:3,
        // T:3 stays A, E, T.
        while (swapped) {
            swapped = false;
            for (j = 0; j < len - 1; j++) {
                if (freq[j] < freq[j + 1]) {
                    int f = freq[j];
                    freq[j] = freq[j + 1];
                    freq[j + 1] = f;

                    char ch = letters[j];
                    letters[j] = letters[j + 1];
                    letters[j + 1] = ch;
                    swapped = true;
                }
            }
        }

        // Fill in the gaps by cycling through the letters of the placed
        // words in descending frequency order.

        int p = 0;
        if (cells == null) return;
        // Empty cells are filled in turn from the frequency order, wrapping around. With A, E, T
        // they get A, E, T, A, E, T... so the fill is repeatable, not random.
        for (j = 0; j < cells.length; j++) {
            if (cells[j] == '-') {
                cells[j] = letters[p++];
                p %= len;
            }
        }
    }

    void logStats() {
        Log.e("WSstats", "size=" + String.valueOf(width) + "," + String.valueOf(height) + " time=" + String.valueOf(elapsedMs) + " grade=" + String.valueOf(computeGrade()) + " common=" + String.valueOf(overlapScore) + " dir=" + String.valueOf(directionCounts[0]) + "-" + String.valueOf(directionCounts[1]) + "-" + String.valueOf(directionCounts[2]) + " words=" + String.valueOf(words.size()));
    }

    /**
     * The constructor order (kind, start, line, end, offset) differs from the field order;
     * addPlacement passes its arguments in constructor order.
     */
    class Placement {
        int kind;
        int start;
        int end;
        int line;
        int offset;

        Placement(int kind, int start, int line, int end, int offset) {
            this.kind = kind;
            this.start = start;
            this.end = end;
            this.line = line;
            this.offset = offset;
        }
    }
}

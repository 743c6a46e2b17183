/*
 * Draws a square word-search grid of letters and lets the user drag across it to pick a line of
 * cells. setPuzzle must be called first; the first onDraw then sizes the grid to the smaller side
 * of the view and shrinks the text until it fits a cell. Touch events record the cell where the
 * drag started and the current cell, and each redraw hands both to the WordGrid, which draws
 * placements and checks the selection. When that check returns true, both this view and the linked
 * WordListView are redrawn.
 */
package gr.prirorex.wordsearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class LetterGridView extends View implements OnTouchListener {

    /**
     * Supplies the paint setup, the drawn placements and the selection check that onDraw delegates
     * to.
     */
    private WordGrid puzzle;

    private int columns = 0;
    private int rows = 0;
    private char[] letters = null;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private Paint paint = new Paint();
    private Rect textBounds = new Rect();
    private int textColor = Color.BLACK;
    private int textSize = 0;
    /**
     * Set once per layout in onDraw, then shared by touch mapping, text fitting and letter
     * placement.
     */
    private float cellWidth;
    private float cellHeight;

    private Point touchPoint = new Point();
    private Point touchDownPoint = new Point();
    private WordListView wordListView;
    private int paddingY;
    private int paddingX;
    private int[] screenLocation = new int[2];
    private boolean touching = false;

    public LetterGridView(Context context) {
        super(context);
        this.setOnTouchListener(this);
    }

    /**
     * Counts down from viewHeight / rows, one point at a time, until fitsTextSize accepts the
     * size, and keeps that size for onDraw.
     */
    private void fitTextSize() {
        if ((viewWidth > 0) && (viewHeight > 0)) {
            // requires viewWidth and viewHeight to be set before use

            paint.setColor(textColor);
            paint.setTextAlign(Align.LEFT);
            paint.setAntiAlias(true);

            int textSize = getStartTextSize();
            while (!fitsTextSize(textSize)) {
                if (textSize > 1) {
                    textSize--;
                } else {
                    textSize = (int) (0.8f * textSize);
                }
            }
            this.textSize = textSize;
        }
    }

    /**
     * Turns the touch position into cell indices by dividing by the cell size and flooring, for
     * example x = 130 with cellWidth 60 gives column 2. Negative results are clamped to 0; large
     * ones are not clamped.
     */
    private void locateCell(MotionEvent event, Point outPoint) {
        getLocationOnScreen(screenLocation);
        screenLocation[0] = 0;
        screenLocation[1] = 0;
        final float xDiff = event.getX() - screenLocation[0];
        final float yDiff = event.getY() - screenLocation[1];
        final float fx = xDiff / cellWidth;
        final float fy = yDiff / cellHeight;
        final int x = (int) Math.floor(fx);
        final int y = (int) Math.floor(fy);
        outPoint.x = x;
        outPoint.y = y;
        if (outPoint.x < 0) outPoint.x = 0;
        if (outPoint.y < 0) outPoint.y = 0;
    }

    /**
     * A size fits when one line (ascent plus descent plus vertical padding) is no taller than a
     * row, and one "W" plus horizontal padding is no wider than a cell.
     */
    public boolean fitsTextSize(int textSize) {

        paint.setTextSize(textSize);

        FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        final int lineHeight = (-fontMetrics.ascent) + (fontMetrics.descent) + paddingY;
        if (lineHeight > (viewHeight / rows))
            return false;

        final float maxX = paddingX + paint.measureText("W", 0, 1);
        if (maxX > cellWidth)
            return false;

        return true;
    }

    public void setPuzzle(int columns, int rows, char[] letters, WordGrid puzzle, WordListView wordListView) {
        // must specify before starting to view
        this.columns = columns;
        this.rows = rows;
        this.letters = letters;
        // A zero width is the flag that makes the next onDraw recompute cell sizes, padding and
        // text size.
        viewWidth = 0; // force remeasuring text size, etc.
        this.puzzle = puzzle;
        this.wordListView = wordListView;
        this.invalidate();
    }

    int getStartTextSize() {
        // Integer division; rows must be non-zero.
        return viewHeight / rows;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        	// The grid is kept square: a 600 x 800 view becomes 600 x 600, so 10 columns give
        	// 60-pixel cells and 6-pixel padding.
        	viewHeight = viewWidth = Math.min(getWidth(), getHeight());

            cellWidth = (float) viewWidth / (columns + 0.f);
            cellHeight = (float) viewHeight / (rows + 0.f);

            paddingX = (int) (cellWidth / 10);
            paddingY = (int) (cellHeight / 10);

            fitTextSize();
        }

        // The background is filled first, then the puzzle's placements, so the letters drawn
        // afterwards sit on top.
        paint.setColor(-8799845);
        paint.setStyle(Style.FILL);
        canvas.drawPaint(paint);

        puzzle.configurePaint(paint, cellWidth, paddingX);
        puzzle.drawPlacements(canvas, paint, cellWidth, cellHeight, paddingX);
        // Only while a finger is down is the drag from touchDownPoint to touchPoint passed to the
        // puzzle.
        if( touching ) {
	  		if( puzzle.checkSelection(canvas, paint, touchDownPoint, touchPoint, cellWidth, cellHeight, paddingX) ){
	  			invalidate();
	  			wordListView.invalidate();
	  		}
	    }
        // Clears whatever the puzzle set on the shared paint before the letters are drawn.
        paint.reset();

        paint.setColor(textColor);
        paint.setTextAlign(Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        // Letters are read row by row over a square grid, so letters must hold at least rows*rows
        // entries.
        for (int row = 0, index = 0; row < rows; row++) {
            final int y = viewHeight * row / rows;
            for (int column = 0; column < rows; column++) {
                final int x = (int) (cellWidth * column);

                if (letters != null) {
                    String text = String.valueOf(letters[index]);
                    paint.getTextBounds(text, 0, 1, textBounds);
                    // Centres each glyph in its cell: with cellHeight 60 and a glyph 30 high,
                    // deltaY is 15, so the baseline falls 45 pixels below the row top.
                    final float deltaX = (cellWidth - textBounds.width()) / 2f;
                    final float deltaY = (cellHeight - textBounds.height()) / 2f;
                    canvas.drawText(text, x + deltaX, y + cellHeight - deltaY, paint);
                    index++;
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int action = event.getAction();
        // DOWN sets both the start and current cell, MOVE updates only the current cell, and UP or
        // CANCEL ends the selection; each of these triggers a redraw.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                locateCell(event, touchPoint);
                break;
            case MotionEvent.ACTION_DOWN:
                locateCell(event, touchDownPoint);
                touchPoint.x = touchDownPoint.x;
                touchPoint.y = touchDownPoint.y;
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i("TAG", "touched up");
                touching = false;
    
                break;
            default:
                // Any other action is consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }

}

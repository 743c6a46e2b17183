/*
 * Lists the puzzle's word titles in one or more columns next to the letter grid. On the first draw
 * after setData, text size starts at the grid's starting size and shrinks until fitsWordsAt finds
 * a column layout, which also sets lineHeight, columns and startX for drawing and touch lookup.
 * Found words are struck through, and unless showAll is set, unfound words appear as dashes. A tap
 * maps to a word index and opens that word's source through MainActivity.screen.
 */
package gr.prirorex.wordsearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class WordListView extends View implements OnTouchListener {

    private WordGrid puzzle;
    private int viewWidth = 0;
    private int viewHeight;
    private Paint paint = new Paint();
    private int columns = 0;
    private float startX;
    private int textSize;
	/**
	 * Set as a side effect of fitsWordsAt; onDraw and onTouch both depend on it.
	 */
	private int lineHeight;
	private LetterGridView gridView;
	private boolean showAll = true;

    public WordListView(Context context) {
        super(context);
        this.setOnTouchListener(this);
    }

    /**
     * Tries one column first; otherwise adds columns while they still fit the width, accepting the
     * first count whose rows, ceil(words / columns), fit the height.
     */
    private boolean fitsWordsAt(int textSize) {
        // Returns true if words can be drawn at text size textSize
    	String[] words = puzzle.wordTitles;
    	
        paint.setTextSize(textSize);

        FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        lineHeight = (-fontMetrics.ascent) + (fontMetrics.descent);

        float maxX = 0;
        float maxY = 0;
        for( String word : words ) {
            final float wordWidth = paint.measureText(word);
            if( wordWidth > maxX )
            	maxX = wordWidth;
            maxY += lineHeight;
        }
        // The widest title gets one space's width of margin, since only the first character is
        // measured.
        maxX += paint.measureText("  ",0,1);

        if ((maxX < viewWidth) && (maxY < viewHeight)) {
            // Easy, words fit on 1 column
            columns = 1;
            startX = ((float)viewWidth - maxX) / 2.f;
        	return true;
        }

        if( maxX > viewWidth )
        	return false; // Easier.. words will not fit
        
        columns = 1;
        while( (columns * maxX) < viewWidth ) {
        	Log.e("CanDrawText", 
        			"mColumn="+String.valueOf(columns)+" n="+String.valueOf(words.length)
        			+" lineHeight="+String.valueOf(lineHeight)
        			+" maxX="+String.valueOf(maxX)+",Width="+String.valueOf(viewWidth)
        			+" maxY="+String.valueOf(maxY)+",height="+String.valueOf(viewHeight));
        	if( maxY < (columns * viewHeight) ) {
        		// With 10 words and 3 columns, 10 / 3 is 3, rounded up to 4 rows.
        		int rowCount = words.length / columns;
        		if( (columns * rowCount) < words.length )
        			++rowCount;
        		if( (rowCount * lineHeight) < viewHeight) {
            		// Centres each column in its equal share of the width, where onDraw puts it.
            		startX = ((float)viewWidth / columns - maxX) / 2.f;
        			return true;
        		}
        	}
        	++columns;
        }
        
        return false;
    }

    private void fitTextSize() {
        
        viewWidth = getWidth();
        viewHeight = getHeight();
        paint.setColor(Color.TRANSPARENT);
        paint.setTextAlign(Align.LEFT);
        paint.setAntiAlias(true);

        // The starting size is the grid's viewHeight / rows, so it follows the grid's measured
        // height at this moment.
        int textSize = gridView.getStartTextSize();
        while (!fitsWordsAt(textSize)) {
            if (textSize > 1) {
                textSize--;
            } else {
                textSize = (int) (0.8f * textSize);
            }
        }
        this.textSize = textSize;
    }

    public void setData(WordGrid puzzle, LetterGridView gridView, boolean showAll) {
        // must specify before starting to view
        this.puzzle = puzzle;
        // A zero width makes the next onDraw measure the view and fit the text again.
        viewWidth = 0; // force remeasuring text size, etc.
        this.gridView = gridView;
        this.showAll = showAll;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (viewWidth == 0) {
        	// Nothing can be measured or drawn until setData has supplied a puzzle.
        	if( puzzle == null )
        		return;
            fitTextSize();
        }

        paint.setColor(-7683672);
        paint.setStyle(Style.FILL);
        canvas.drawPaint(paint);

        paint.setTextSize(textSize);


        float x = startX;
        float y = 0;
        for (int i=0; i < puzzle.words.size(); i++) {
        	String title = puzzle.wordTitles[i]; 
        	// Hides an unfound title as one "- " per letter, so "cat" becomes "- - - ".
        	if( ! showAll && ! puzzle.isFound(i) ) {
        		final int length = title.length();
        		title = "";
        		for( int j = 1; j <= length; ++j ) {
        			title += "- ";
        		}
        	}
        	paint.setColor(puzzle.getWordColor(i));
        	paint.setStrikeThruText(puzzle.isFound(i));
            canvas.drawText(title, x, y + lineHeight, paint);
            y += lineHeight;
            // Starts a new column once the next line would pass the bottom, moving right by one
            // integer column width.
            if( (y + lineHeight) > viewHeight ) {
            	x += (viewWidth / columns);
            	y= 0;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float columnWidth = (viewWidth+0.f) / columns;
        int column = (int) Math.floor((event.getX()+0.0) / columnWidth);
        // Row i is drawn between i and i + 1 lines down, with its baseline at the bottom.
        int row = (int) Math.floor((event.getY() + 0.0) / lineHeight);
        if( row >= 0 && row < puzzle.words.size()) {
	        if( column >= columns )
	        	column = columns - 1;
	        // Lines per column is floor(viewHeight / lineHeight), as in onDraw's wrapping: with
	        // 400 and 50 that is 8, so row 2 of column 1 is word 10.
	        int index = row + column * (int)Math.floor((viewHeight+0.0)/lineHeight);
	        if( index < puzzle.wordDetails.length ) {
	        	MainActivity.screen.openUrl(puzzle.wordSources[index]);
	        }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

}

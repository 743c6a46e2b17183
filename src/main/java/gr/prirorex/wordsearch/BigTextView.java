/*
 * Text view whose pixel size is only a ceiling: uniform autosizing shrinks longer text in 1 px
 * steps until it fits the view. Autosizing is switched on only by setTextSize(int). The style
 * methods set colour, background and gravity for the game panel, language rows and list headers,
 * and never touch the size, so they can be applied before or after it.
 */
package gr.prirorex.wordsearch;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Text for titles, labels, the info panel and list rows. A size is given in pixels and is the
 * largest the text takes: longer text shrinks until it fits the view.
 */
public class BigTextView extends AppCompatTextView {

    public BigTextView(Context context) {
        super(context);
    }

    public BigTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts at px and lets the text shrink down to 1 px. Autosizing ignores plain size changes, so
     * it is switched off while the start size is set.
     */
    public void setTextSize(int px) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        // The top of the range is at least 2 so it always stays above the 1 px floor, even for px
        // of 0 or 1; for px = 24 the text may take any whole size from 1 to 24.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, Math.max(px, 2), 1, TypedValue.COMPLEX_UNIT_PX);
    }

    void setHorizontalCenter(boolean center) {
        // Vertical centring is kept either way; only the horizontal anchor changes.
        setGravity((center ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
    }

    /**
     * Dark text on a light panel, centred: the game's info panel and title.
     */
    void applyGameStyle() {
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 248, 225));
        setGravity(Gravity.CENTER);
    }

    /**
     * A language row: dark text beside the flag.
     */
    void applyRowStyle() {
        setTextColor(Color.BLACK);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /**
     * A list's header: light text on a dark bar.
     */
    void applyHeaderStyle() {
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(21, 101, 192));
        setGravity(Gravity.CENTER);
    }

    void updateLayout() {
        // requestLayout makes the view measure again, so autosizing can choose a new size;
        // invalidate makes it redraw even when its bounds stay the same.
        requestLayout();
        invalidate();
    }
}

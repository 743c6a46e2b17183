/*
 * Wraps each language label with a flag bitmap scaled to the row height, and builds list rows from
 * both. addLanguage appends to both lists and to the superclass at the same time, so any row index
 * the list asks for has a label and a bitmap. getView reads both lists by position and sizes the
 * text, image and row from rowHeight.
 */
package gr.prirorex.wordsearch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * labels and bitmaps are parallel lists indexed by row position. The superclass holds the same
 * labels, which set the row count.
 */
public class LanguageAdapter extends ArrayAdapter<String>
{
    private final Activity activity;
    /**
     * Row height in pixels. It sets the flag height, the minimum height of the text and the row,
     * and the text size.
     */
    private final int rowHeight;
    private ArrayList<String> labels;
    private ArrayList<Bitmap> bitmaps;

    LanguageAdapter(Activity activity, int rowHeight)
    {
        super(activity, R.layout.languages_row);

        this.activity = activity;
        this.labels = new ArrayList<>();
        this.bitmaps = new ArrayList<>();
        this.rowHeight = rowHeight;
    }

    void addLanguage(String label, Bitmap bitmap)
    {
        Log.d("Language ", label);

        // Keeps the flag's aspect ratio by multiplying before dividing. For example, a 200x100
        // bitmap with rowHeight 50 gives 200*50/100 = 100, so it is scaled to 100x50.
        int nWidth = bitmap.getWidth() * rowHeight/ bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, nWidth, rowHeight, false);

        labels.add(label);
        bitmaps.add(newBitmap);

        super.add(label);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        double textFactor = 0.4d;
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.languages_row, null, true);
        BigTextView txt = rowView.findViewById(R.id.rowlanguage);
        // The text is 40% of the row height, so rowHeight 100 gives a text size of 40.
        txt.setTextSize((int) (rowHeight * textFactor));
        txt.setMinimumHeight(rowHeight);
        txt.applyRowStyle();
        ImageView imageflag = rowView.findViewById(R.id.rowlanguageimage);

        txt.setText("   " + labels.get(position));
        imageflag.setMinimumHeight(rowHeight);
        imageflag.setMaxHeight(rowHeight);
        imageflag.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageflag.setImageBitmap(bitmaps.get(position));
        rowView.setMinimumHeight(rowHeight);
        return rowView;
    }
}

/*
 * Hosts the game in a dialog with no title bar that fills the window, centred and stretched to
 * match the parent both ways. When created, it adds the ad view and then posts the game build to
 * the main thread one millisecond later, so buildGame runs after onCreate returns. Back dismisses
 * it, clears the activity's dialog reference and refreshes the activity's category title.
 */
package gr.prirorex.wordsearch;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Untitled fullscreen host for the game. fromIntermediate is passed on to buildGame.
 */
public class FullscreenDialog extends Dialog {
    private final boolean fromIntermediate;

    FullscreenDialog(final Activity activity, int theme, boolean fromIntermediate) {
        super(activity, theme);
        this.fromIntermediate=fromIntermediate;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.fullscreen);

        Window window = getWindow();
        // With no window, the centring and full-size layout are skipped; the content view is
        // already set by then.
        if (window == null) {
            return;
        }
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onBackPressed() {
        this.dismiss();
        // Cleared so that code which checks MainActivity.instance.dialog for null, such as
        // showInfo and the ad loader, stops using the dismissed dialog; 8 is the same screen state
        // that showMenu sets.
        MainActivity.instance.dialog = null;
        MainActivity.screenState = 8;
        BigTextView subTitle = MainActivity.instance.findViewById(R.id.category);
        if (subTitle != null) {
            subTitle.setText(MainActivity.screen.buildTitle());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);


        MainActivity.screen.addAdView();

    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            MainActivity.screen.buildGame(fromIntermediate);
        }
      }, 1);
    }
}

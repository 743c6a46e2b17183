/*
 * Builds the word-search screens on the shared MainActivity instance: the menu goes into the
 * activity itself, and the game goes inside the fullscreen dialog. openDialog creates and shows
 * that dialog, whose onCreate calls addAdView and then buildGame. buildGame measures the screen,
 * loads words, and either generates a puzzle or reuses the last one. On the first build it adds
 * the grid, word list, info panel and top bar; later builds reuse the views it finds by id. Found
 * words come back through showInfo, which records them, refreshes the title and plays a sound. The
 * ad view, puzzle, info link and hint flag are fields shared across builds.
 */
package gr.prirorex.wordsearch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

class GameLayout {

  /**
   * Set by addAdView and cleared by openDialog; buildGame reserves screen space for it, and loadAd
   * does nothing while it is null.
   */
  private AdView adView = null;
  /**
   * Link for the last found word, opened by the info button and by a tap on the info panel; each
   * build clears it.
   */
  private String infoUrl = "";
  /**
   * Puzzle from the last generateGrid, kept so that a build with fromIntermediate true can show it
   * again.
   */
  private WordGrid puzzle = null;
  /**
   * Only one player is held at a time; playSound releases it before creating the next.
   */
  private MediaPlayer sound = null;
  /**
   * Passed to the word list on every build.
   */
  private boolean showHints = true;
  void openDialog(boolean fromIntermediate,boolean showHints) {
      // add a new instance of dialog
        MainActivity.instance.dialog = new FullscreenDialog(MainActivity.instance, android.R.style.Theme_Black_NoTitleBar_Fullscreen, fromIntermediate);
      // Cleared before show because show triggers the dialog's onCreate, which calls addAdView;
      // the ad view therefore belongs to the new dialog. showHints is stored for the buildGame
      // that onCreate posts.
      adView=null;
      this.showHints=showHints;
    // show dialog full screen
    MainActivity.instance.dialog.show();
  }
  /**
   * Runs more than once on the same dialog, from the new-word button, the end dialog and reload.
   * Views are created and added only when the word list is not found by id, so later runs only
   * reset data on the existing grid and list.
   */
  void buildGame(final boolean fromIntermediate) {
      infoUrl = "";
      final Point displaySize = MainActivity.getScreenSize();
      int width = displaySize.x;
      int height = displaySize.y;

      // The spacing unit is 1/160 of the shorter side, e.g. 720 x 1280 gives 4 and so an
      // exDistance of 2.
      int spacing = (width < height ? width : height) / 160;

      int exDistance = spacing / 2; //so elements wouldn't be right next to each other
      // On a shorter side under 320 pixels exDistance would be 0, so it is raised to 1.
      exDistance = (exDistance==0)?1:exDistance;

      if (adView != null) {
          int adHeight = adView.getHeight();
          // Reserves the banner's height plus the gap, or a tenth of the screen height if the
          // banner is not measured yet, e.g. 1280 - (128 + 2) = 1150.
          height -= ((adHeight == 0) ? displaySize.y / 10 : adHeight) + exDistance;
      }
      // Top bar button size: a fifth of the smaller of width and remaining height, e.g.
      // min(720, 1150) / 5 = 144, so the bar takes 144 + 14 = 158.
      int sizeButton = Math.min(displaySize.x, height) / 5;

      int infoLeftMargin = 0;
      int infoWidth = 0;
      int infoTopMargin = 0;
      int infoHeight = 0;
      int gridLeftMargin = 0;
      int gridTopMargin = 0;
      int gridSize = 0;
      int topHeight = sizeButton / 10 + sizeButton;

      height -= topHeight;

      // The grid is square, sized to the smaller of the screen width and the height left under the
      // top bar.
      gridSize = Math.min(displaySize.x, height);
      // In landscape the info column sits right of the grid, both just below the buttons. In
      // portrait the word list and info panel sit between the top bar and the grid. E.g. 720 x
      // 1280 with no ad: height 1280 - 158 = 1122, grid 720, info 402 high starting at 4 + 144 =
      // 148, grid at 550.
      if (displaySize.x > displaySize.y) {
          infoWidth = displaySize.x - gridSize;
          infoHeight = gridSize;
          infoLeftMargin = gridSize;
          gridLeftMargin = 0;
          infoTopMargin = sizeButton;
          gridTopMargin = sizeButton;
      } else {
          infoWidth = gridSize;
          infoHeight = height - gridSize;
          infoLeftMargin = 0;
          gridLeftMargin = 0;
          infoTopMargin = spacing + sizeButton;
          gridTopMargin = infoTopMargin + infoHeight;
      }

      FrameLayout layout = MainActivity.instance.dialog.findViewById(R.id.layout);

      // Found when an earlier build already added it to the dialog.
      LetterGridView view = MainActivity.instance.dialog.findViewById(R.id.wordsearchview);
      if (view == null) {
          view = new LetterGridView(MainActivity.instance);
          view.setId(R.id.wordsearchview);

      }
      // The word goal becomes the starting grid size in generateGrid.
      int wordCount = MainActivity.game.getWordGoal();
      // generateGrid's 100 ms retry budget counts from this moment, so time spent loading words
      // uses up part of that budget.
      final long initialTime = System.currentTimeMillis();
      long startTime = System.nanoTime();
      // If loading fails, the build stops and the end dialog is shown instead.
      if (!MainActivity.game.loadWords()) {
          showEndDialog(fromIntermediate);return;
      }
      long endTime = System.nanoTime();
      // Nanoseconds divided by 1000 twice give the load time in milliseconds.
      Log.e("time LoadGlossary", String.valueOf((endTime - startTime) / 1000 / 1000));

      // With fromIntermediate true (a game reopened after the activity was recreated) no grid is
      // generated and the puzzle from the previous build is used; if there is none yet, the end
      // dialog follows.
      if (!fromIntermediate) generateGrid(wordCount,initialTime);

      // Both a missing puzzle and a puzzle that placed no words lead to the end dialog.
      if (puzzle==null){
          showEndDialog(fromIntermediate);return;
      }

      if (puzzle.words.size() == 0) {
          showEndDialog(fromIntermediate);return;
      }

      // draw words
      WordListView wordsView = MainActivity.instance.dialog.findViewById(R.id.wordsview);
      // This one flag decides whether the grid, word list, info panel and top bar are added, so
      // they are added together, once per dialog.
      boolean isWordsNew = false;
      if (wordsView == null) {
          isWordsNew = true;
          wordsView = new WordListView(MainActivity.instance);
          wordsView.setId(R.id.wordsview);
      }

      // Grid data is set on every build, while the layout params are applied only when the views
      // are first added.
      view.setPuzzle(puzzle.getWidth(), puzzle.getHeight(), puzzle.getCells(), puzzle, wordsView);

      if (isWordsNew) {
          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gridSize, gridSize);
          params.leftMargin = gridLeftMargin;
          params.topMargin = gridTopMargin;
          layout.addView(view, params);
      }
      wordsView.setData(puzzle, view,showHints);

      if (isWordsNew) {
          // The lower third of the info area becomes the info panel and the rest the word list,
          // e.g. 402 splits into 134 and 268, with the panel at 148 + 402 - 134 = 416.
          int infoOffset = infoHeight / 3;
          addInfoView(layout, infoWidth, infoOffset, infoLeftMargin, infoTopMargin + infoHeight - infoOffset);

          FrameLayout.LayoutParams wordParams = new FrameLayout.LayoutParams(infoWidth, infoHeight - infoOffset);
          wordParams.leftMargin = infoLeftMargin;
          wordParams.topMargin = infoTopMargin;
          layout.addView(wordsView, wordParams);
      }

      if (isWordsNew) addTopBar(layout, sizeButton, displaySize.x);
      // Runs on every build; it does nothing once the ad view already has a unit id.
      loadAd();
      updateCategoryText();
  }
  /**
   * Indexes 0 to 6 map to seven fixed colours; any other index, negatives included, gives black.
   */
  int getProgressColor(int i) {
    switch (i) {
      case 0:
        return Color.rgb(175, 0, 0);
      case 1:
        return Color.rgb(240,127, 0);
      case 2:
        return Color.rgb(255, 255, 0);
      case 3:
        return Color.rgb(0, 255, 0);
      case 4:
        return Color.rgb(0, 0, 255);
      case 5:
        return Color.rgb(75, 0,130);
      case 6:
        return Color.rgb(148, 0, 211);
        default:
            return Color.rgb(0, 0, 0);
    }

  }

    int getProgressTextColor(int i) {
        int color;
        // Indexes 2, 3 and 4 give blue, magenta and yellow; every other index gives white.
        if (i==2)
            color=Color.rgb(0,0,255);
        else if (i==3)
            color=Color.rgb(255,0,255);
        else if (i==4)
            color=Color.rgb(255,255,0);
        else
          color=Color.rgb(255,255,255);

        return color;
    }


    /**
     * YES resets progress and rebuilds with the same fromIntermediate, and this dialog can reappear
     * if the glossary still yields nothing. NO goes back to the menu.
     */
    private void showEndDialog(final boolean fromIntermediate) {
        // setup the alert builder

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.instance);
        builder.setTitle(MainActivity.instance.getResources().getString(R.string.confirm));
        builder.setMessage(MainActivity.instance.getResources().getString(R.string.endofquestions));
        // add the buttons
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Used words are reset before the rebuild, so the rebuild's loadWords reads the
                // reset state.
                MainActivity.game.resetUsedWords();
                buildGame(fromIntermediate);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // NO leaves the game for the menu, which dismisses the game dialog.
                showMenu();
            }
        });
        // create and show the alert dialog
        builder.show();
    }
  void openUrl(String url) {
    if (url.isEmpty()) {
      return;
    }
    if (url.length()<10) return;
    if (url.substring(0,7).equals("http://") ||
            url.substring(0,8).equals("https://")) {
      Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      MainActivity.instance.startActivity(myIntent);
    }
  }
  void reload() {
    // Raises the stored size preference, then builds a new grid instead of reusing the last
    // puzzle.
    MainActivity.game.incrementSizePref();
    buildGame(false);
  }
  private void updateCategoryText(){
      // Looks the title up in the dialog, so the dialog must be open with its top bar already
      // added.
      BigTextView subTitle = MainActivity.instance.dialog.findViewById(R.id.category);
      subTitle.setText(buildTitle());
  }
  /**
   * Handles a found word. It returns at once if there is no dialog. Empty info leaves the panel's
   * earlier text in place and hides the info button, but the stored link still changes to the new
   * url.
   */
  void showInfo(String title, String url, String info,String subIds) {
    if (MainActivity.instance.dialog == null) return;
    BigTextView view = MainActivity.instance.dialog.findViewById(R.id.info);
    if (view != null && !info.isEmpty()) view.setText(title + ": " + info);
      infoUrl = url;
    // The listener reads infoUrl when tapped, so each later found word changes where a tap goes.
    if (view != null) view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openUrl(infoUrl);
      }
    });
    ImageButton button = MainActivity.instance.dialog.findViewById(R.id.buttonInfo);
    button.setVisibility((!info.isEmpty()) ? View.VISIBLE : View.INVISIBLE);

    MainActivity.game.markWordFound(title,subIds);
    MainActivity.screen.updateCategoryText();
    playSound(new int[]{R.raw.yes1});
  }


  void addAdView() {
    // On a Test Lab run adView stays null, so buildGame reserves no space for it and loadAd stops
    // at once.
    if (MainActivity.instance.isTestLabRun()) {
      return;
    }
    adView = new AdView(MainActivity.instance);


    adView.setAdSize(AdSize.BANNER);
    adView.buildLayer();

    LinearLayout layout = new LinearLayout(MainActivity.instance);
    layout.setId(R.id.adView);
    layout.setGravity(Gravity.BOTTOM);
    layout.addView(adView);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // Laid over the dialog's layout as extra content; loadAd later moves this row to the bottom
    // using its measured height.
    MainActivity.instance.dialog.addContentView(layout, params);
  }
  /**
   * Replaces the activity's content with the menu. Two columns and two rows of square buttons are
   * separated by three equal gaps, e.g. width 720 and sizeButton 200 give gaps of (720 - 400) / 3
   * = 106, so the columns start at 106 and 412.
   */
  void showMenu() {
    if (MainActivity.instance.dialog != null) {
      // hide and delete dialog
      MainActivity.instance.dialog.dismiss();
      MainActivity.instance.dialog = null;
    }
    // set the content view
    MainActivity.instance.setContentView(R.layout.game);
    MainActivity.screenState = 8;
    FrameLayout layout = MainActivity.instance.findViewById(R.id.layout);
    final Point displaySize = MainActivity.getScreenSize();
    int width = displaySize.x;
    // Menu height leaves out the action bar.
    final int height = displaySize.y - MainActivity.getActionBarHeight();

    boolean landscape = width > height;
    int sizeButton = MainActivity.getUsableSize() / 3;
    // In landscape the buttons shrink to 80%.
    if (landscape) sizeButton = (int) (0.8d * sizeButton);

    int rightX = sizeButton * 2;
    int width1 = (width - rightX) / 3;
    int height1 = (height - rightX) / 3;

    int fontSize = 0;
    // The font is a twentieth of the shorter screen side.
    if (displaySize.x>displaySize.y) fontSize=displaySize.y/20;
    else fontSize=displaySize.x/20;

      BigTextView categoryName = new BigTextView(MainActivity.instance);
      categoryName.setHorizontalCenter(true);
      categoryName.setTextSize(fontSize);
    // categoryButton gets the same id. The title is added first, so an id lookup in child order
    // finds it, and onBackPressed casts it to BigTextView.
    categoryName.setId(R.id.category); // I'll need access the view from outside
    FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(width, fontSize * 2);
    params7.leftMargin = 0;
    // The title is centred in half of the top gap: (height1 - fontSize) / 4.
    params7.topMargin = (height1-fontSize)/2/2;
    layout.addView(categoryName, params7);
    categoryName.setText(buildTitle());

    // create the category button
    ImageButton categoryButton = new ImageButton(MainActivity.instance);
    categoryButton.setBackgroundResource(R.drawable.category);
    categoryButton.setId(R.id.category);
      categoryButton.setContentDescription(MainActivity.instance.getResources().getString(R.string.select_category));
    categoryButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    categoryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Exceptions from showCategories are printed and swallowed, so the menu stays up.
        try {
          MainActivity.instance.showCategories();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
    Log.e("Description sizeButton", String.valueOf(sizeButton));
    FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(sizeButton, sizeButton);

    params6.leftMargin = width1 * 2 + sizeButton;
    params6.topMargin = height1 * 2 + sizeButton;
    layout.addView(categoryButton, params6);

    // create the  play button
    ImageButton playButton = new ImageButton(MainActivity.instance);
    playButton.setId(R.id.button_play1);
    playButton.setBackgroundResource(R.drawable.play);
      playButton.setContentDescription(MainActivity.instance.getResources().getString(R.string.select_play));
    playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The two play buttons differ only in the second openGame argument.
        MainActivity.instance.openGame(false,true);
      }
    });
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizeButton, sizeButton);
    params.leftMargin = width1;
    params.topMargin = height1;
    layout.addView(playButton, params);

    // Labels use 90% of the title font and are half a button wider than their button, shifted left
    // by a quarter button so they stay centred under it.
    fontSize = fontSize * 9 / 10;
    BigTextView text = new BigTextView(MainActivity.instance);
    text.setTextSize(fontSize);
    text.setText(MainActivity.instance.getResources().getString(R.string.select_play));
    text.setHorizontalCenter(true);
    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(sizeButton + sizeButton / 2, fontSize);
    params2.leftMargin = width1 - sizeButton / 4;
    params2.topMargin = height1 + sizeButton;
    layout.addView(text, params2);

    // create the  play2 button
    ImageButton playButton2 = new ImageButton(MainActivity.instance);
    playButton2.setId(R.id.button_play2);
    playButton2.setBackgroundResource(R.drawable.play2);
      playButton2.setContentDescription(MainActivity.instance.getResources().getString(R.string.select_play_no_words));
    playButton2.setScaleType(ImageView.ScaleType.FIT_CENTER);
    playButton2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.instance.openGame(false,false);
      }
    });
    FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(sizeButton, sizeButton);
    params3.leftMargin = width1 * 2 + sizeButton;
    params3.topMargin = height1;
    layout.addView(playButton2, params3);

    BigTextView textPlay2 = new BigTextView(MainActivity.instance);
    textPlay2.setTextSize(fontSize);
    textPlay2.setText(MainActivity.instance.getResources().getString(R.string.select_play_no_words));
    textPlay2.setHorizontalCenter(true);
    FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(sizeButton + sizeButton / 2, fontSize);
    params4.leftMargin = width1 * 2 + sizeButton - sizeButton / 4;
    params4.topMargin = height1 + sizeButton;
    layout.addView(textPlay2, params4);

    // create the languages button
    ImageButton languagesButton = new ImageButton(MainActivity.instance);
    languagesButton.setId(R.id.button_languages);
      languagesButton.setContentDescription(MainActivity.instance.getResources().getString(R.string.selectlanguage));

    Bitmap languagesBitmap = MainActivity.languages.loadFlag(MainActivity.languages.getSelectedCode());
    languagesButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    if (languagesBitmap != null) {
      // The flag is scaled to the button width, keeping its aspect ratio, e.g. a 60 x 40 bitmap at
      // width 200 becomes 200 x 133. With no flag loaded, the button has no image.
      int flagHeight = (int)(sizeButton * (languagesBitmap.getHeight() + 0.0f) / languagesBitmap.getWidth());
      languagesBitmap = Bitmap.createScaledBitmap(languagesBitmap, sizeButton, flagHeight, false);
      languagesButton.setImageBitmap(languagesBitmap);
      languagesButton.setBackgroundColor(Color.TRANSPARENT);
    }
    languagesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.instance.showLanguages();
      }
    });
    FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(sizeButton, sizeButton);
    params5.leftMargin = width1;
    params5.topMargin = height1 * 2 + sizeButton;
    layout.addView(languagesButton, params5);
  }
  String buildTitle() {
    String titleString = MainActivity.game.getCategoryName();
    // With a subcategory selected, the title shows its found count, read from preferences under
    // "foundsub_<path>_<subId>" with a default of 0, against its size, as in "Name - Sub (3/12)".
    // Otherwise it shows the category progress text in parentheses.
    if (!MainActivity.game.getSelectedSubId().isEmpty()) {
        SharedPreferences prefs = MainActivity.instance.getApplicationContext().getSharedPreferences(
                "default", Context.MODE_PRIVATE);
        String foundKey = "foundsub_" + MainActivity.game.getCategoryFilePath() + "_" + MainActivity.game.getSelectedSubId();
        titleString += " - "+MainActivity.game.getSelectedSubName();
        titleString += " (";
        titleString += prefs.getLong(foundKey, 0);
        titleString += "/";
        titleString += MainActivity.game.getSelectedSubSize();
        titleString += ")";
    } else {
      titleString += " (";
      titleString += MainActivity.game.getProgressText();
      titleString += ")";
    }
    return titleString;
  }
  private void playSound(int[] file) {
      // Nothing plays while muted; when several ids are given, one is picked at random.
      if (MainActivity.instance.getMuted()) return;

      int soundId = 0;

      Random rand = new Random();
      if (file.length==1)
          soundId = file[0];
      else
        soundId = file[rand.nextInt(file.length)]; // generates random int from 0 to length-1

      // The previous player is released before it is replaced.
      if (sound != null)
          sound.release();
      sound = MediaPlayer.create(MainActivity.instance, soundId);
      float volume=1.0f;
      AudioManager audioManager = (AudioManager) MainActivity.instance.getSystemService(Context.AUDIO_SERVICE);
      if (audioManager==null){
          volume=1;
      } else {
          // Volume follows the notification stream, e.g. level 5 of 7 gives about 0.71. Without an
          // audio manager it stays at full volume.
          volume = (float) (audioManager.getStreamVolume( AudioManager.STREAM_NOTIFICATION ) / (double)audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
      }
      sound.setVolume(volume, volume);
      sound.start();
  }
    private void loadAd() {
        // Polls on the main thread: the first try is after 20 ms, then once a second until consent
        // is given. It stops for good once the ad view or dialog is gone.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (adView == null) return;
                if (MainActivity.instance.dialog == null) return;

                // A unit id is set only just before an ad is loaded, so a later build does not
                // request the ad again.
                if (adView.getAdUnitId() != null) return;

                if (!MainActivity.adsConsented) {
                    handler.postDelayed(this, 1000);
                    return;
                }
                LinearLayout adsLayout = MainActivity.instance.dialog.findViewById(R.id.adView);
                // Places the banner row at the bottom using the banner's current height.
                adsLayout.setY(MainActivity.getScreenSize().y - adView.getHeight());
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.setAdUnitId(MainActivity.game.getAdUnitId());
                    adView.loadAd(adRequest);
                    adView.bringToFront();
                    adView.requestFocus();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 20);
    }

    private void addInfoView(FrameLayout layout, int width, int height, int leftMargin, int topMargin) {
        // The font size is the full panel height.
        int fontSize = height;
        BigTextView infoPanel = new BigTextView(MainActivity.instance);
        infoPanel.setId(R.id.info); // I'll need access the view from outside
        infoPanel.setTextSize(fontSize);
        infoPanel.setText("");
        infoPanel.applyGameStyle();
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(width, height);
        params4.leftMargin = leftMargin;
        params4.topMargin = topMargin;
        layout.addView(infoPanel, params4);
    }

    private void addSoundButton(final FrameLayout layout, int leftMargin, int topMargin,final int size) {
        final ImageButton soundButton = new ImageButton(MainActivity.instance);
        soundButton.setId(R.id.buttonSound);
        soundButton.setContentDescription(MainActivity.instance.getResources().getString(R.string.sound));
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(size, size);
        params3.leftMargin = leftMargin;
        params3.topMargin = topMargin;
        layout.addView(soundButton, params3);
        // The icon shows the muted flag when the button is created and after each toggle.
        soundButton.setImageBitmap(loadIcon((MainActivity.instance.getMuted())?"sound-off-flat.png":"sound-on-flat.png", size));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.setMuted(!MainActivity.instance.getMuted());
                soundButton.setImageBitmap(loadIcon((MainActivity.instance.getMuted())?"sound-off-flat.png":"sound-on-flat.png", size));
            }
        });
    }

    /**
     * Places three square buttons left to right with a gap of a tenth of a button, then the title
     * across the remaining width. E.g. sizeButton 144 gives slots at 0, 158 and 316 and a title
     * starting at 474.
     */
    private void addTopBar(FrameLayout layout, final int sizeButton, final int width) {

    int exDistance = sizeButton / 10; //so elements wouldn't be right next to each other
      ImageButton plusButton = new ImageButton(MainActivity.instance);
      plusButton.setId(R.id.buttonNew);
      plusButton.setVisibility(View.VISIBLE);
      plusButton.setContentDescription(MainActivity.instance.getResources().getString(R.string.newword));
      plusButton.setImageBitmap(loadIcon("buttonnew.png", sizeButton));

      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizeButton, sizeButton);
      params.leftMargin = 0 * (sizeButton + exDistance);
      params.topMargin = 0;
      plusButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          try {
            // Builds a new grid; exceptions are printed so the dialog stays open.
            buildGame(false);
          } catch (Exception ex) {
          ex.printStackTrace();
        }
          }
      });
      layout.addView(plusButton, params);

      final ImageButton infoButton = new ImageButton(MainActivity.instance);
      infoButton.setId(R.id.buttonInfo);
      // Hidden until showInfo receives info text.
      infoButton.setVisibility(View.INVISIBLE);
      infoButton.setContentDescription(MainActivity.instance.getResources().getString(R.string.info));
      infoButton.setImageBitmap(loadIcon("info.png", sizeButton));

    FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(sizeButton, sizeButton);
    params5.leftMargin = 1 * (sizeButton + exDistance);
    params5.topMargin = 0;
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens any non-empty link, without the length and scheme checks that openUrl applies to
        // panel taps.
        if (!infoUrl.isEmpty()) {
          Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(infoUrl));
          MainActivity.instance.startActivity(myIntent);
        }
      }
    });
      layout.addView(infoButton, params5);

      addSoundButton(layout,2 * (sizeButton + exDistance),0,sizeButton);

    int fontSize = sizeButton;
    BigTextView subTitle = new BigTextView(MainActivity.instance);
    // Shares its id with the menu title, so updateCategoryText and onBackPressed find it through
    // the same lookup.
    subTitle.setId(R.id.category); // I'll need access the view from outside
    subTitle.setTextSize(fontSize);
    subTitle.setText("category");
    subTitle.applyGameStyle();
    FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(width - 3*(sizeButton + exDistance), sizeButton);
    params4.leftMargin = 3*(sizeButton + exDistance);
    params4.topMargin = 0;
      layout.addView(subTitle, params4);

  }
    /**
     * Returns null if the asset cannot be opened; a failed close is only printed.
     */
    private static Bitmap loadAsset(String filename) {
        AssetManager assetManager = MainActivity.instance.getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }
    /**
     * Scales the asset to 80% of the button size and draws it into a new ARGB bitmap, e.g. 144
     * gives 115 pixels square. A missing asset gives null, so the button has no image.
     */
    private Bitmap loadIcon(String filename, int size) {
        Bitmap bitmap = loadAsset(filename);
        if (bitmap==null) return null;

        int newSize = (int)(size*0.8);

        Bitmap resized = Bitmap.createScaledBitmap(bitmap, newSize, newSize, false);

        Bitmap result = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(resized, 0, 0, null);

        return result;
    }


    /**
     * Generates a first puzzle at the word-goal size, then up to ten more attempts, keeping the
     * one with the highest computeGrade. At least one retry always runs; after that, retries stop
     * once 100 ms have passed since startTime.
     */
    private void generateGrid(int difficulty,long startTime){
        puzzle = MainActivity.game.createPuzzle(difficulty,difficulty);
        puzzle.logStats();

        WordGrid puzzle2 = null;
        long endTime = 0;

        int gridSize = difficulty;
        boolean incWidth = false;
        int maxTries = 10;
        int i=0;
        for (; i < maxTries; i++) {
            if (i>0){
                endTime = System.currentTimeMillis();
                if ((endTime - startTime) > 100) break;
            }

            puzzle2 = MainActivity.game.createPuzzle(gridSize,gridSize);
            puzzle2.logStats();

            if (puzzle2.computeGrade() > puzzle.computeGrade()){
                puzzle = puzzle2;
            }

            // On a grade below the current size, the size grows on alternate such misses, starting
            // with the first, e.g. 8 becomes 9 and then 10. Beyond two above the start, it grows
            // only if the latest attempt placed fewer than three words.
            if (puzzle.computeGrade() < gridSize) {
                if (incWidth) {
                    incWidth = false;
                } else {
                    if (((gridSize - difficulty) < 2)||(puzzle2.words.size()<3)) {
                        gridSize=gridSize+1;
                    }
                    incWidth = true;
                }
            }


        }
        // Blanks are filled only in the chosen puzzle, after the search is done.
        puzzle.fillBlanks();

        Log.e("timecreateGrid tries=",String.valueOf(i));
        puzzle.logStats();
    }
}

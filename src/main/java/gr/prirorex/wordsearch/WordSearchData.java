/*
 * Loads the categories of one language from assets, reads a category's word file and tracks which
 * words the player has found, storing them in the "default" shared preferences. initForDirectory
 * must run first to set the asset directory and an empty category list. loadCategories then fills
 * that list, and selectCategoryByIndex or selectCategoryById sets the current index, reloads the
 * used words and reads the sub categories. loadWords then fills the parallel word arrays, skipping
 * used words and, when a sub category is selected, words outside it. markWordFound and
 * resetUsedWords update both the in-memory used-word map and the stored "|"-joined string, which
 * the two list screens also read to draw their progress rows.
 */
package gr.prirorex.wordsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipInputStream;

//======================================================================
//Class used to manage word search data
//======================================================================
@SuppressLint("DefaultLocale")
public class WordSearchData {

    /**
     * Set to -1 by initForDirectory. The category getters treat any negative value as no category
     * and return empty text.
     */
    private int categoryIndex;                  //index of currently selected category within categories array list
    /**
     * Null until initForDirectory creates it. loadCategories clears it and fills it again.
     */
    private ArrayList<LanguageEntry> categories;//array list with language entries loaded from categories.txt of current language
    private String assetDir;                    //asset sub-directory of current language
    /**
     * Found words of the current category are the keys, and the value is always 1, so only the key
     * set matters. It is the source of the stored used-word string and of the progress counts.
     */
    private HashMap<String, Integer> usedWords   = new HashMap<>();
    /**
     * Empty means loadWords applies no sub category filter. selectCategoryByIndex resets it to
     * empty.
     */
    private String selectedSubId = "";          //if there is one selection of sub category then its id is stored here
    /**
     * Filled by loadWords from a header line that starts with ca-app-pub, and returned by
     * getAdUnitId.
     */
    private String adUnitId = "";               //ad unit id (word file specific) if defined in word file

    /**
     * These are parallel arrays filled by loadWords, so entry i of each describes the same word.
     * rawWordLines keeps the spaces, and words holds the same text with the spaces removed.
     */
    String[] rawWordLines  = null;
    private String[] words = null;
    String[] wordHints     = null;
    String[] wordSubIds    = null;
    String[] wordSources   = null;

    /**
     * Sub categories read from the SUB lines of the current word file. Null until
     * loadSubCategories runs.
     */
    private ArrayList<WordData> subCategories = null;

    //--------------------------------------------------------------------------------
    //Add category item to categories
    //--------------------------------------------------------------------------------
    private void addCategory(String id, String name, int size)  {
        LanguageEntry category = new LanguageEntry();
        category.id = id;
        category.name = name;
        category.size = size;
        // Appends in file order, so a category's list position equals the index that
        // selectCategoryByIndex and the category list rows use.
        categories.add(category);
    }
    //--------------------------------------------------------------------------------

    //Reads an asset file and reverses its byte obfuscation
    private byte[] readDecodedAsset(String path) {
        try {
            // Reads the whole asset into memory in 8 KB chunks before transforming it, because
            // each output byte depends on the byte after it.
            InputStream is = MainActivity.instance.getAssets().open(path);
            byte[] buffer = new byte[8192];
            int read;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((read=is.read(buffer)) != -1) bos.write(buffer, 0, read);

            byte[] data = bos.toByteArray();
            // The first byte is the seed. Its signed value is brought into 0..255, so a byte of -3
            // becomes 253.
            int dr1 = data[0] % 256;
            if (dr1 < 0) dr1 += 256;

            // Byte i becomes byte i+1 XORed with (i*7 + seed) mod 256, so the content shifts one
            // place left. For i = 2 and seed 253 the mask is (14+253) % 256 = 11. Negative bytes
            // get 256 added so the XOR works on 0..255.
            for (int i = 0; i < data.length-1; i++)	{
                int dr = (i * 7 + dr1) % 256;
                if (data[i+1] < 0) data[i] = (byte)(dr ^ (data[i+1]+256));
                else data[i] = (byte)(dr ^ data[i+1]);
            }
            // Keeps indices 0 to length-3. This drops the final untouched byte and the one before
            // it.
            return Arrays.copyOfRange(data, 0, data.length-2);
        } catch (IOException e) {
            // On a read failure the error is printed and null is returned. loadWords then returns
            // false, and loadSubCategories returns null.
            e.printStackTrace();
            return null;
        }
    }
    //--------------------------------------------------------------------------------

    //Unzips data and returns the content of the last zip entry
    private ByteArrayInputStream unzipLastEntry(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ZipInputStream zis = new ZipInputStream(bais);
        ByteArrayOutputStream bos = null;
        byte[] buffer = new byte[1024];
        int read;
        // Each entry replaces bos, so only the last entry's bytes survive; earlier entries are
        // read and discarded.
        while (zis.getNextEntry() != null) {
            bos = new ByteArrayOutputStream();
            while ((read = zis.read(buffer)) != -1) bos.write(buffer, 0, read);
            zis.closeEntry();
        }
        return new ByteArrayInputStream(bos.toByteArray());
    }
    //--------------------------------------------------------------------------------

    //Loads used words of current word file
    @SuppressWarnings("all")
    private void loadUsedWords() {
        // Cleared first so that entries of a previously selected category do not carry over.
        usedWords.clear();

        SharedPreferences sp = MainActivity.instance.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);
        // The trailing | makes the loop emit the last word too. For "CAT|DOG" the string becomes
        // "CAT|DOG|", which yields CAT and then DOG before indexOf returns -1.
        String usedWordsEntry = sp.getString(MainActivity.instance.getUsedWordsPrefKey(),"") + "|";
        int p;

        while (true) {
            p = usedWordsEntry.indexOf("|");
            if (p==-1) break;
            String word = usedWordsEntry.substring(0, p);
            usedWordsEntry = usedWordsEntry.substring(p+1);
            // Empty pieces, from an empty stored value or doubled separators, are skipped.
            // Duplicates are stored once.
            if (!usedWords.containsKey(word) && !word.isEmpty()) usedWords.put(word, 1);
        }
    }
    //--------------------------------------------------------------------------------

    //Splits str with delimiter delim and max splits into maxw items and returns result in array
    private String[] splitLimited(String delim, String str, int maxw) {
        // Always returns exactly maxw entries, padded with empty strings. The last slot does not
        // get the rest of the string: splitting "a|b|c|d" with maxw 3 gives a, b and c, and d is
        // dropped.
        String[] words = new String[maxw];
        int i = 0, p;

        while (!str.isEmpty() && i + 1 <= maxw) {
            p = str.indexOf(delim);
            if (p == -1) {words[i++] = str;break;}
            words[i++] = str.substring(0,p);
            str = str.substring(p+1);
        }
        for (int j=i; j<maxw; j++) words[j]="";
        return words;
    }
    //--------------------------------------------------------------------------------

    void selectSubByIndex(int n) {
        // An out-of-range index is ignored and the current selection stays. This reads
        // subCategories, so loadSubCategories must have run first.
        if (n<0 || n>=subCategories.size()) return;
        setSelectedSubId(subCategories.get(n).id);
    }
    //--------------------------------------------------------------------------------

    //Set sub category with id str as current selected
    @SuppressWarnings("all")
    void setSelectedSubId(String str) {
        // Takes effect on the next loadWords call, which filters words by this id.
        selectedSubId = str;
    }
    //--------------------------------------------------------------------------------

    //Displays category list of a language
    @SuppressWarnings("DuplicateExpression")
    @SuppressLint({"InflateParams", "DefaultLocale"})
    void showCategoryList() {
        // Row height is the usable size divided by 6.5, and the font size is 70% of that. For a
        // usable size of 1300 this gives 200 and 140.
        int height = (int)(MainActivity.getUsableSize()/6.5);
        int fontSize = (int)(height * 0.7);
        String title = MainActivity.instance.getResources().getString(R.string.select_category);
        ListView lv = MainActivity.instance.createGameLayout(title);
        ArrayList<String> arrayList = new ArrayList<>();

        SharedPreferences sp = MainActivity.instance.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);

        final HashMap<Integer, Integer> colorPen = new HashMap<>();
        final ArrayList<String> arrayDetails = new ArrayList<>();
        // For each category, counts the non-empty pieces of its stored used-word string, keyed by
        // language code and category id, and builds the row text as name (found/size).
        for (int i=0;i<categories.size(); i++) {
            String name = categories.get(i).name;
            String langcat = MainActivity.languages.getSelectedCode() + "-" + categories.get(i).id;

            String words = sp.getString("pref_used_words_" + langcat,"") + "|";
            int p, n;
            int nused = 0;
            while (true) {
                if (words.isEmpty()) break;
                p = words.indexOf("|");
                if (p == -1) break;
                // p > 0 skips empty pieces, so an empty stored string, which becomes "|", counts
                // zero.
                if (p > 0) nused++;
                words = words.substring(p + 1);
            }
            String detail = name + " (" + String.valueOf(nused) + "/" + String.valueOf(categories.get(i).size) + ")";
            if (nused > 0) {
                // Maps progress to a color step. With 10 of 40 found this gives (int)(70/40) = 1,
                // and with all found it gives 7. Rows with nothing found get no entry and stay
                // white.
                n = (int) (nused * 7.0/categories.get(i).size);
                colorPen.put(i, n);
            }
            arrayDetails.add(detail);
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.instance, R.layout.table1_row, arrayList) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a fresh row on every call, ignoring convertView, and returns the text
                // view rather than the inflated container.
                @SuppressLint("ViewHolder") View view = MainActivity.instance.getLayoutInflater().inflate(R.layout.table1_row, null, true);
                BigTextView rowText = view.findViewById(R.id.row);

                if (position < 0 || position >= arrayDetails.size()) ;
                else {
                    String str = arrayDetails.get(position);
                    rowText.setText(str);
                    rowText.setTag(str);
                }

                // n stays -1 for rows missing from colorPen, which selects the white background
                // with black text.
                int n=-1;
                if (colorPen.containsKey(position)) n = colorPen.get(position);
                int textColor;
                if (n >=0 ) {
                    rowText.setBackgroundColor(MainActivity.screen.getProgressColor(n));
                    textColor = MainActivity.screen.getProgressTextColor(n);
                } else {
                    rowText.setBackgroundColor(Color.rgb(255,255,255));
                    textColor = Color.rgb(0,0,0);
                }
                rowText.setTextColor(textColor);
                rowText.setTextSize(fontSize);
                rowText.updateLayout();
                view.setMinimumHeight(height);
                return rowText;
            }
        };

        // The adapter starts with an empty list, so the rows are added here. getView takes its
        // text from arrayDetails by position.
        for (String i : arrayDetails) arrayAdapter.add(i);
        lv.setAdapter(arrayAdapter);

        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                try {
                    // The clicked position is the category index, since the rows follow the
                    // categories order. Any exception is printed rather than passed on.
                    MainActivity.instance.selectCategory(position);
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }
    //--------------------------------------------------------------------------------

    //Displays sub category list of currently selected category
    @SuppressLint({"InflateParams", "DefaultLocale"})
    @SuppressWarnings("ConstantConditions")
    void showSubCategoryList(List<WordData> subCategories) {
        // A null list, which loadSubCategories returns when the word file cannot be read, shows
        // nothing.
        if (subCategories == null) return;

        int height = (int)(MainActivity.getUsableSize()/6.5);
        int fontSize = (int)(height*0.7);
        String title = MainActivity.instance.getResources().getString(R.string.selectsub);
        ListView lv = MainActivity.instance.createGameLayout(title);

        final ArrayList<String> arrayList = new ArrayList<>();
        SharedPreferences sp = MainActivity.instance.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);

        // Holds one color step per row in list order, or -1 when nothing has been found in that
        // sub category.
        int[] colorIndex = new int[subCategories.size()];

        int n1;
        long nfinished;
        for (WordData wordData : subCategories) {
            // A named sub category reads the counter that markWordFound increments. The unnamed
            // one counts the words in the category's used-word string, one more than its "|".
            if (!wordData.id.isEmpty()) nfinished = sp.getLong("foundsub_"+ getCategoryFilePath() + "_" + wordData.id, 0);
            else {
                String usedWordsEntry = sp.getString("pref_used_words_" + MainActivity.languages.getSelectedCode() + "-" + getCategoryId(),"");
                // For example, "A|B|C" has two | characters and gives 3, and an empty string gives
                // 0.
                nfinished = usedWordsEntry.isEmpty() ? 0 : 1;
                for (int i=0; i< usedWordsEntry.length(); i++) if (usedWordsEntry.charAt(i)=='|') nfinished++;
            }

            title = wordData.name + " (" + String.valueOf(nfinished) + "/" + Integer.toString(wordData.size) + ")";
            // Uses the same seven-step color scale as the category list. For 5 found of size 20
            // this gives (int)(35/20) = 1.
            n1 = (int)(nfinished*7.0/wordData.size);
            if (nfinished > 0) colorIndex[arrayList.size()] = n1;
            else colorIndex[arrayList.size()] = -1;
            arrayList.add(title);
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.instance, R.layout.table1_row, new ArrayList<String>()) {
            public View getView(int position, View convertView, ViewGroup parent) {
                @SuppressLint("ViewHolder") View view = MainActivity.instance.getLayoutInflater().inflate(R.layout.table1_row, null, true);
                BigTextView rowText = view.findViewById(R.id.row);

                rowText.setText(arrayList.get(position));
                int n = colorIndex[position];
                int textColor;
                if (n >=0 ) {
                    rowText.setBackgroundColor(MainActivity.screen.getProgressColor(n));
                    textColor = MainActivity.screen.getProgressTextColor(n);
                } else {
                    rowText.setBackgroundColor(Color.rgb(255,255,255));
                    textColor = Color.rgb(0,0,0);
                }
                rowText.setTextColor(textColor);
                rowText.setTextSize(fontSize);
                rowText.updateLayout();
                view.setMinimumHeight(height);
                return rowText;
            }
        };

        String langcat = MainActivity.languages.getSelectedCode() + "-" + getCategoryId();
        String words = sp.getString("pref_used_words_"+langcat,"") + "|";
        int n2;
        while (true) {
            if (words.isEmpty()) break;
            n2 = words.indexOf("|");
            if (n2 == -1) break;
            words = words.substring(n2+1);
        }

        for (String i : arrayList) arrayAdapter.add(title);
        lv.setAdapter(arrayAdapter);

        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                try {
                    // The position is passed on as a sub category index, which matches the order
                    // of the list passed in.
                    MainActivity.instance.selectSubCategory(position);
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }
    //--------------------------------------------------------------------------------

    void incrementSizePref() {
        // Stores one more than the current goal under size_ plus the category id. This raises the
        // cap that getWordGoal reads next time, though the computed progress goal still limits the
        // result.
        SharedPreferences sp = MainActivity.instance.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("size_"+getCategoryId(), getWordGoal()+1);
        editor.apply();
    }
    //--------------------------------------------------------------------------------

    //Loads items from category.txt file
    @SuppressLint("DefaultLocale")
    @SuppressWarnings("UnusedReturnValue")
    int loadCategories() throws IOException	{
        String fileName;
        //noinspection NullableProblems
        BufferedReader reader = null;
        // Cleared before reading so that a reload does not append to old entries. If the asset is
        // missing, open throws IOException to the caller and leaves the list empty.
        categories.clear();

        fileName = assetDir+"/categories.txt";
        InputStream is = MainActivity.instance.getAssets().open(fileName);
        reader = new BufferedReader(new InputStreamReader(is));

        categories.clear();
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line is id|display name|size. A missing size becomes "0" through the "0"
            // prefix, so an empty field parses as 0.
            String[] fields = splitLimited("|", line, 3);
            int size=Integer.parseInt("0"+fields[2]);
            addCategory(fields[0], fields[1], size);
        }
        reader.close();
        return categories.size();
    }
    //--------------------------------------------------------------------------------

    //Loads words of current word search category from a word file
    @SuppressLint("DefaultLocale")
    boolean loadWords()	{
        // Opens the current category's word file. nUsedWords is taken before reading because it
        // sizes the arrays.
        String fileName = assetDir + "/" + getCategoryId() + ".gan";
        int nUsedWords = usedWords.size();

        //Reset arrays
        words = null;
        rawWordLines = null;
        wordHints = null;
        wordSubIds = null;
        wordSources = null;

        //noinspection NullableProblems
        BufferedReader reader;
        String line;
        // Reset so that a file without an ad line keeps no value from the previous file.
        adUnitId = "";

        try {
            byte[] dwords = readDecodedAsset(fileName);
            if (dwords == null) return false;

            InputStream is = unzipLastEntry(dwords);
            reader = new BufferedReader(new InputStreamReader(is));

            int count = 0, k;
            while((line = reader.readLine()) != null) {
                // Until the COUNT line creates the arrays, every line is a header line. COUNT n
                // sizes the arrays to n minus the number of used words, a line starting with
                // ca-app-pub is kept as adUnitId, and any other line is skipped.
                if (words == null) {
                    if (line.substring(0,6).equals("COUNT ")) {
                        k = Integer.valueOf(line.substring(6)) - nUsedWords;
                        // No room left, for example COUNT 50 with 50 words already used, means the
                        // category is exhausted, and the method returns false with the arrays
                        // still null.
                        if (k <= 0) return false;
                        words = new String[k]; //guess number of words (Excluding used words)
                        rawWordLines = new String[k];//store the word as written in the word file (with spaces)
                        wordHints = new String[k]; //store hints for each word
                        wordSubIds = new String[k];
                        wordSources = new String[k];
                    } else if (line.substring(0,10).equals("ca-app-pub"))
                        adUnitId = line;
                    continue;
                }

                // SUB lines declare sub categories, which loadSubCategories reads; they are not
                // words.
                if (line.indexOf(" ") == 3 && line.substring(0, 4).equals("SUB ")) continue;

                // The word line format is word|hint|source|subids, where source is the word's page.
                // For "NEW YORK|h|u|a,b" the result is word NEWYORK, raw "NEW YORK", hint "h",
                // source "u" and subids "a,b".
                int p = line.indexOf("|");
                String hintstr;
                if (p < 0) hintstr = "";
                else {
                    hintstr = line.substring(p+1);
                    line = line.substring(0, p);
                }

                p = hintstr.indexOf("|");
                String sourcestr;
                if (p < 0) sourcestr = "";
                else {
                    sourcestr = hintstr.substring(p+1);
                    hintstr = hintstr.substring(0, p);
                }

                p = sourcestr.indexOf("|");
                String subidstr;
                if (p < 0) subidstr = "";
                else {
                    subidstr = sourcestr.substring(p+1);
                    sourcestr = sourcestr.substring(0, p);
                }

                // With a sub category selected, the comma-separated subids must contain it
                // exactly. For selected b, "a,b" matches, "ab" does not, and an empty subids never
                // matches.
                if (!selectedSubId.isEmpty()) {
                    boolean subMatched = false;
                    String tmpSub = subidstr;
                    while (!tmpSub.isEmpty()) {
                        p = tmpSub.indexOf(",");
                        if (p == -1) {if (!tmpSub.equals(selectedSubId)) break;subMatched = true;break;}
                        if (tmpSub.substring(0,p).equals(selectedSubId)) {subMatched=true;break;}
                        tmpSub = tmpSub.substring(p+1);
                    }
                    //noinspection ConstantConditions
                    if (!subMatched) continue;
                }

                p = line.indexOf(' ');
                String cleanLine = line;
                // Removes every space, so "NEW  YORK" becomes NEWYORK. Both usedWords and words
                // store this form.
                while (p >=0) {cleanLine = cleanLine.substring(0,p) + cleanLine.substring(p+1);p=cleanLine.indexOf(' ');}

                // Found words are skipped before the capacity check, so they never take an array
                // slot.
                if (usedWords.containsKey(cleanLine)) continue;
                // Stops once the arrays are full, so the COUNT value acts as an upper bound on
                // kept words.
                if (count >= words.length) break;

                rawWordLines[count] = line;
                words[count] = cleanLine;
                wordHints[count] = hintstr;
                wordSubIds[count] = subidstr;
                wordSources[count] = sourcestr;
                count++;
            }
            // Only words is trimmed to count. rawWordLines, wordHints, wordSubIds and wordSources
            // keep length k, with null after index count-1.
            if (count < words.length) {
                String[] tmp = new String[count];
                System.arraycopy(words, 0, tmp, 0, count);
                words = tmp;
            }
        } catch (IOException e) {e.printStackTrace();}
        // A read error after the asset opened is printed, and the method still returns true with
        // whatever was filled.
        return true;
    }
    //--------------------------------------------------------------------------------

    //Loads sub categories from words file
    ArrayList<WordData> loadSubCategories() {
        String path = assetDir + "/" + getCategoryId() + ".gan";
        // The list is replaced before reading. When the asset cannot be read, null is returned
        // while the field keeps the new empty list.
        subCategories = new ArrayList<>();

        try {
            byte[] dwords = readDecodedAsset(path);
            if (dwords == null) return null;

            InputStream is = unzipLastEntry(dwords);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while((line = reader.readLine()) != null) {
                // A sub category line is SUB id,size,name, so "SUB x1,12,Birds" gives id x1, size
                // 12 and name Birds. A missing size parses as 0 through the "0" prefix, and a name
                // that contains commas keeps only its part before the first comma.
                if (line.indexOf(" ")==3 && line.substring(0, 3).equals("SUB")) {
                    String[] fields = splitLimited(",", line.substring(4),3);
                    WordData subCategory = new WordData();
                    subCategory.id = fields[0];
                    subCategory.size = Integer.valueOf("0" + fields[1]);
                    subCategory.name = fields[2];
                    subCategories.add(subCategory);
                }
            }
        } catch (IOException e) {e.printStackTrace();}
        return subCategories;
    }
    //--------------------------------------------------------------------------------

    //Remove all entries in used words for current category
    void resetUsedWords() {
        usedWords.clear();
        SharedPreferences sp = MainActivity.instance.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stores an empty used-word string and sets finish_ plus the used-word key to 1.
        editor.putString(MainActivity.instance.getUsedWordsPrefKey(), "");
        editor.putLong("finish_" + MainActivity.instance.getUsedWordsPrefKey(), 1);
        editor.apply();
        editor.commit();
    }
    //--------------------------------------------------------------------------------

    //Marks word with id str as used in current category
    void markWordFound(String str, String subidstr) {
        // str should be the space-free form that loadWords compares against usedWords.
        usedWords.put(str, 1);

        SharedPreferences sp = MainActivity.instance.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);
        // Rewrites the whole stored string from the map on each call, joined with |. The order
        // follows the HashMap and is not kept stable.
        @SuppressWarnings("SuspiciousToArrayCall") String allSelectedWordsStr = TextUtils.join("|", usedWords.keySet().toArray(new String[0]));
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MainActivity.instance.getUsedWordsPrefKey(), allSelectedWordsStr);

        int p;
        // Each |-separated sub id gets its foundsub_ counter, keyed by file path and id, raised by
        // one. showSubCategoryList reads these counters.
        while (!subidstr.isEmpty()) {
            p = subidstr.indexOf("|");
            if (p < 0) {
                str = subidstr;
                subidstr = "";
            } else {
                str = subidstr.substring(0, p);
                subidstr = subidstr.substring(p+1);
            }
            // Empty pieces, such as the one in "a||b", are skipped. subidstr has already been
            // shortened, so continue still makes progress.
            if (str.isEmpty()) continue;
            str = "foundsub_"+ getCategoryFilePath() + "_" + str;
            // Reads the stored count, not a pending edit, so two equal ids in one call both read
            // the same old value and raise it by one in total.
            long ns = sp.getLong(str, 0);
            editor.putLong(str, ns + 1);
        }
        editor.apply();
    }
    //--------------------------------------------------------------------------------

    //Init words search manager with reading files for language located in directory
    //Returns current category if any
    int initForDirectory(String dirStr) {
        // Leaves no category selected (-1) and a new empty list, so loadCategories must follow
        // before any category is selected. The previous index is returned to the caller.
        assetDir = dirStr;
        int oldIndex = categoryIndex;
        categoryIndex = -1;
        categories = new ArrayList<>();
        return oldIndex;
    }
    //--------------------------------------------------------------------------------

    //Create a word search puzzle
    WordGrid createPuzzle(int nCols, int nRows) {
        WordGrid wordGrid = new WordGrid();

        // Works on the word arrays of MainActivity.game rather than on this object's fields, and
        // passes generate a copy of words.
        String[] wordsCopy = new String[MainActivity.game.words.length];
        System.arraycopy(MainActivity.game.words, 0, wordsCopy, 0, MainActivity.game.words.length);
        // Ids run from 0 to size-1 over rawWordLines, whose length is the COUNT-based capacity.
        // words may be shorter after the trimming in loadWords.
        int size = MainActivity.game.rawWordLines.length;
        int[] wordIds = new int[size];
        for (int i = 0; i < size; i++) wordIds[i] = i;
        wordGrid.generate(nCols, nRows, wordsCopy, wordIds);
        return wordGrid;
    }
    //--------------------------------------------------------------------------------

    String getAdUnitId() {
        // When screenState is 5 the file's ad id is used. Otherwise el, en and de get fixed ids,
        // and any other language falls back to the file's value.
        if (MainActivity.screenState == 5) return adUnitId;
        switch (MainActivity.languages.getCurrentCode()) {
            case "el": return "YOUR_ADMOB_AD_UNIT_ID_EL";
            case "en": return "YOUR_ADMOB_AD_UNIT_ID_EN";
            case "de": return "YOUR_ADMOB_AD_UNIT_ID_DE";
            default: return adUnitId;
        }
    }

    int getCategoryIndex() {
        return categoryIndex;
    }

    //Returns id of current category
    String getCategoryId() {
        // Returns empty text when there is no list, no selection or an index past the end. The id
        // feeds preference keys and the word file name.
        if (categories == null) return "";
        if ((categoryIndex < 0)) return "";
        return categoryIndex < categories.size() ? categories.get(categoryIndex).id : "";
    }
    //--------------------------------------------------------------------------------

    //Returns name of current category for displaying
    String getCategoryName() {
        if (categories == null) return "";
        if ((categoryIndex < 0)) return "";
        return categoryIndex < categories.size() ? categories.get(categoryIndex).name : "";
    }
    //--------------------------------------------------------------------------------

    //Returns id of current category
    String getCategoryCode() {
        // Returns the id field, the same as getCategoryId.
        if (categories == null) return "";
        if ((categoryIndex < 0)) return "";
        return categoryIndex < categories.size() ? categories.get(categoryIndex).id : "";
    }
    //--------------------------------------------------------------------------------

    //Returns the id of current selected sub category
    String getSelectedSubId() {
        return selectedSubId;
    }
    //--------------------------------------------------------------------------------

    //Returns the size of the selected sub category
    int getSelectedSubSize() {
        // A null id becomes empty text, which matches a sub category declared with an empty id.
        // Returns 0 when none matches.
        if (selectedSubId == null) selectedSubId = "";
        for (WordData sub : subCategories) {
            if (sub.id.equals(selectedSubId)) return sub.size;
        }
        return 0;
    }
    //--------------------------------------------------------------------------------

    //Returns the name of the selected sub category
    String getSelectedSubName() {
        // Empty text when the sub categories are not loaded or no id matches.
        if (subCategories == null) return "";
        for (WordData sub : subCategories) {
            if (sub.id.equals(selectedSubId)) return sub.name;
        }
        return "";
    }
    //--------------------------------------------------------------------------------

    //Returns file path of current category
    String getCategoryFilePath() {
        // Requires categories to hold the current index; a negative index gives empty text. The
        // path is part of the foundsub_ keys.
        return categoryIndex < 0 ? "" : assetDir + "/" + categories.get(categoryIndex).id + ".gan";
    }
    //--------------------------------------------------------------------------------

    //Returns number of words user needs to find to win a game of current category
    int getWordGoal() {
        // Category size, or 0 when no valid category is selected.
        int nwords = ((categories != null) && (categoryIndex >= 0) && (categoryIndex < categories.size()) ? categories.get(categoryIndex).size : 0);
        int nfound = usedWords.size();
        // Capping found at the size keeps the goal from going past 20.
        if (nfound >nwords) nfound=nwords;
        // The goal grows from 6 toward 20 with progress. For example, 30 found of 60 gives 6 +
        // 420/60 = 13. A category of size 0, or none, stays at 6.
        int goal = 6 + (nwords == 0 ? 0 : (nfound * 14)/nwords);

        SharedPreferences prefs = MainActivity.instance.getSharedPreferences("default", Context.MODE_PRIVATE);
        // The stored size_ value, at least 6 and 6 when absent, caps the goal. With a computed 13
        // and a stored 8, the goal is 8.
        int storedSize = prefs.getInt("size_"+getCategoryId(), 6);
        if (storedSize < 6) storedSize = 6;
        if (storedSize < goal) goal = storedSize;

        return goal;
    }
    //--------------------------------------------------------------------------------
    //Returns progress text for playing current word file
    String getProgressText() {
        int nwords = ((categories != null) && (categoryIndex >= 0) && (categoryIndex < categories.size()) ? categories.get(categoryIndex).size : 0);
        int nused = usedWords.size();
        // The found count is capped at the category size, so 65 found of 60 shows 60/60.
        if (nused >nwords) nused = nwords;
        return String.valueOf(nused)+"/"+String.valueOf(nwords);
    }
    //--------------------------------------------------------------------------------

    //Select supplied index words search category
    void selectCategoryByIndex(int index) {
        // Clears the sub category filter, then reloads the used words and sub categories for the
        // new index. The index should lie within categories; otherwise the getters return empty
        // text.
        categoryIndex = index;
        selectedSubId = "";
        loadUsedWords();
        loadSubCategories();
    }
    //--------------------------------------------------------------------------------

    //Select supplied id words search category
    void selectCategoryById(String id) {
        int index = -1, i;
        for (i = 0; i < categories.size(); i++) if (categories.get(i).id.equals(id)) {index = i;break;}
        // Falls back to the first listed default id that exists, and then to index 0.
        if (index != -1) {selectCategoryByIndex(index);return;}
        String[] defs = {"actors", "olympicsports"};
        for (i=0; i<defs.length;i++) {
            String ss = defs[i];
            int j;
            for (j=0;j<categories.size(); j++) if (categories.get(j).id.equals(ss)) {
                selectCategoryByIndex(j);
                return;
            }
        }
        // With an empty category list this still selects index 0, and the getters then return
        // empty text.
        selectCategoryByIndex(0);
    }
    //--------------------------------------------------------------------------------
}

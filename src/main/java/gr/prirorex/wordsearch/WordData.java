package gr.prirorex.wordsearch;

/**
 * Holder for one word with its category and hint; the fields are set directly within the package.
 */
public class WordData {
    int category;
    String word;
    String hint;
}

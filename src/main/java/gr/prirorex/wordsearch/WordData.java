package gr.prirorex.wordsearch;

/**
 * Holder for one sub category, as a SUB line of a word file gives it: its size in words, id and
 * the name shown; the fields are set directly within the package.
 */
public class WordData {
    int size;
    String id;
    String name;
}

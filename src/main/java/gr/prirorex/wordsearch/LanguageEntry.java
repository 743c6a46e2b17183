package gr.prirorex.wordsearch;

/**
 * Holds one category of a language: its id, the name shown and its size in words, as a line of
 * categories.txt gives them.
 */
class LanguageEntry
{
    String id;
    String name;
    int size;
}

package gr.prirorex.wordsearch;

/**
 * Holds one language's name, code and size.
 */
class LanguageEntry
{
    String name;
    String code;
    int size;
}

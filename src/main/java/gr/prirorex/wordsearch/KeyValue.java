/*
 * Holds one string key paired with one string value, both set by the constructor.
 */
package gr.prirorex.wordsearch;

class KeyValue {
    String key;
    String value;

    KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

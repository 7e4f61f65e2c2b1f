/*
 * A fixed five-slot table of key/value strings carried as extra event parameters; unset slots and
 * out-of-range indexes read back as empty strings.
 */
package com.syteza.xlog.sdk;

public class ParamMap {

    private String[] keyArray = new String[5];
    private String[] valArray = new String[5];

    public ParamMap() {
        for (int i = 0; i < 5; i++) {
            keyArray[i] = "";
            valArray[i] = "";
        }
    }

    public String getKey(int index) {
        return index >= 0 && index < 5 ? keyArray[index] : "";
    }
    
    public String getValue(int index) {
        return index >= 0 && index < 5 ? valArray[index] : "";
    }

    /**
     * Rejects an index outside 0..4 or a null or empty key or value, returning false and leaving
     * the slot unchanged; putting to the same index again overwrites it.
     */
    public boolean put(int index, String key, String value) {
        if (index < 0 || index >= 5 || key == null || key.isEmpty() || value == null || value.isEmpty()) {
            return false;
        }
        keyArray[index] = key;
        valArray[index] = value;
        return true;
    }
}

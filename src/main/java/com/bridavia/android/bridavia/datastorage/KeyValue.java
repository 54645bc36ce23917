/*
 * Stores one string setting as a key and a value, which DataStorageController reads and writes
 * with keys matched ignoring case.
 */
package com.bridavia.android.bridavia.datastorage;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.Required;

public class KeyValue extends RealmObject {

    @Required
    @Index
    private String key;

    @Required
    private String value;

    public KeyValue() {
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * On a stored object, this must be called inside a Realm write transaction.
     */
    public void setKeyValue(String key, String value){
        setKey(key);
        setValue(value);
    }
}

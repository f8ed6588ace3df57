/*
 * Saves a SparseBooleanArray into a Bundle as parallel key and value arrays under two derived
 * names, and rebuilds it from them. Both methods must be given the same base key.
 */
package com.teltevio.androidapp.utils;

import android.os.Bundle;
import android.util.SparseBooleanArray;

/**
 * Stores a SparseBooleanArray in a Bundle as two arrays, keys and values.
 */
public class SparseArrayBundles {

    public static void putSparseBooleanArray(String key, SparseBooleanArray array, Bundle bundle) {
        int size = array.size();
        int[] keys = new int[size];
        boolean[] values = new boolean[size];
        for (int i = 0; i < size; i++) {
            keys[i] = array.keyAt(i);
            values[i] = array.valueAt(i);
        }
        // For the base key "checked", the arrays go under "checked.keys" and "checked.values".
        bundle.putIntArray(key + ".keys", keys);
        bundle.putBooleanArray(key + ".values", values);
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public static SparseBooleanArray getSparseBooleanArray(String key, Bundle bundle) {
        int[] keys = bundle.getIntArray(key + ".keys");
        boolean[] values = bundle.getBooleanArray(key + ".values");
        if (keys == null || values == null)
            return null;
        // The loop relies on both arrays having the same length, as putSparseBooleanArray writes
        // them.
        SparseBooleanArray array = new SparseBooleanArray(keys.length);
        for (int i = 0; i < keys.length; i++) {
            array.put(keys[i], values[i]);
        }
        return array;
    }
}

/*
 * Saves objects under string keys in the named SharedPreferences as Gson JSON, and reads them back
 * as a given class. putObject only stages a value in the single editor made with the instance, so
 * nothing reaches storage until commit, which writes synchronously. getObject does not return
 * values that were staged but not committed.
 */
package com.peltetix.syxme.eatgood.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects as Gson JSON in the SharedPreferences of the given name.
 */
public class ComplexPreferences {
    private static final Gson gson = new Gson();
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object value) {
        editor.putString(key, gson.toJson(value));
    }

    public void commit() {
        editor.commit();
    }

    /** Null when nothing is stored under key. */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }
}

/*
 * Wrapper around one private preferences file, created lazily as a single instance from the
 * application context. Its typed getters return "", 0 or false for absent keys, so callers get no
 * null from them. Object storage writes an object with Java serialization and keeps the bytes as
 * text under its key, and readObject reverses that. A stored class must therefore still
 * deserialize when read back.
 */
package com.dorrevio.itembank.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dorrevio.itembank.ItemBank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences of the app. Objects are kept as Base64 of their Java serialization.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "itembank";

    private static PreferenceHelper instance;

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            // ItemBank.getContext() must return a usable context before the first call, because
            // the preferences are bound to it once and kept.
            instance = new PreferenceHelper(ItemBank.getContext());
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply makes the value visible to later reads at once but writes it to disk in the
        // background.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns the object stored under key, or null when there is none or it cannot be read.
     */
    public Object readObject(Context context, String key) {
        // Opens the same file by name through the passed context, so it sees what the put methods
        // wrote. The null default tells a missing key apart from a stored value.
        String data = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A non-Serializable object throws here, and the exception is caught before anything
            // is stored. Any older value under the key stays in place.
            out.writeObject(object);
            out.close();
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

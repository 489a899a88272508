/*
 * Resets static fields of the listed classes before each test, as AppTest's setup calls clear().
 * The first call records each field's value. Every call writes that recorded value back and
 * empties it if it is a Map, so later tests start from the state the first call saw.
 */
package com.dorrevio.itembank;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric makes a new Application for every test, but the app's singletons keep the first one's
 * preferences, databases and cached paths; tests set them back to the values a fresh process starts with.
 */
public final class Singletons {

    private static final String[] HOLDERS = {
            "com.dorrevio.itembank.AppInstance",
            "com.dorrevio.itembank.util.PreferenceHelper",
            "com.dorrevio.itembank.util.AppUtils",
            "com.dorrevio.itembank.util.ToastUtil",
            "com.dorrevio.itembank.dao.SubjectDao",
            "com.dorrevio.itembank.dao.SubjectDbHelper",
            "com.dorrevio.itembank.dao.SubjectDbConnection",
            "com.dorrevio.itembank.dao.CuotiDbHelper",
            "com.dorrevio.itembank.dao.CuotiDbConnection",
            "com.dorrevio.itembank.dao.WrongIdDao",
            "com.dorrevio.itembank.database.DownloadDatabaseHelper",
            "com.dorrevio.itembank.downloader.service.DatabaseManager",
            "com.dorrevio.itembank.downloader.service.DownloadManager",
            "com.bumptech.glide.Glide",
            "android.support.v4.content.FileProvider",
    };

    private Singletons() {
    }

    private static final Map<Field, Object> INITIAL = new HashMap<>();

    public static void clear() throws Exception {
        for (String name : HOLDERS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only static, non-final fields of reference type are touched. Final fields and
                // primitive ones keep whatever value they have.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    // The first value seen becomes the baseline for every later test, so it must
                    // be captured before the app replaces it.
                    if (!INITIAL.containsKey(field)) {
                        INITIAL.put(field, field.get(null));
                    }
                    field.set(null, INITIAL.get(field));
                    // The same Map instance is put back every time, so it is emptied here or it
                    // would keep entries from earlier tests.
                    if (INITIAL.get(field) instanceof Map) {
                        ((Map<?, ?>) INITIAL.get(field)).clear();
                    }
                }
            }
        }
    }
}

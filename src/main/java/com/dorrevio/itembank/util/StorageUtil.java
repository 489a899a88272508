/*
 * True only when external storage is mounted read-write; read-only media gives false.
 */
package com.dorrevio.itembank.util;

import android.os.Environment;

public class StorageUtil {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

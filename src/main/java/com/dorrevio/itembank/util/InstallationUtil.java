/*
 * Creates, on first use, a file in the app's files directory holding a random UUID string, and
 * returns its contents. The value is cached in a static field, so later calls in the same process
 * skip the disk. getCacheDir chooses between the external and internal cache directories.
 */
package com.dorrevio.itembank.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

//一个唯一标示应用程序安装的标识符。
//每一个应用程序安装通常绑定到他的标识符到生成时安装UUID.
public class InstallationUtil {

    private static String sID;
    private static final String INSTALLATION = "INSTALLATION";

    private static String readInstallationFile(final File file) throws IOException {
        final RandomAccessFile f = new RandomAccessFile(file, "r");
        final byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();

        // Decoded with the platform default charset, the same one getBytes uses when
        // writeInstallationFile writes the id.
        return new String(bytes);
    }

    /**
     * synchronized so two threads cannot both create the file on the first call. Any read or write
     * failure is rethrown as an unchecked RuntimeException.
     */
    public synchronized static String getInstallationId(final Context context) {
        if (sID == null) {
            final File installation = new File(context.getFilesDir(), INSTALLATION);

            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }

                sID = readInstallationFile(installation);
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }

        return sID;
    }

    private static void writeInstallationFile(final File installation) throws IOException {
        final FileOutputStream out = new FileOutputStream(installation);
        final String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    public static File getCacheDir(Context context) {
        // Returns the external cache when StorageUtil reports external storage available, and the
        // internal cache otherwise.
        return StorageUtil.isExternalStorageAvailable() ? context.getExternalCacheDir() : context.getCacheDir();
    }
}

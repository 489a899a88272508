/*
 * Stateless static helpers used across screens, except for the device id. That id is looked up
 * once through InstallationUtil and then held in a static field for the process. The storage
 * helpers share one rule: external storage is used only while StorageUtil reports it mounted, and
 * internal storage otherwise. As a result, the download folder and the size figures can switch
 * volumes as media is mounted or removed.
 */
package com.dorrevio.itembank.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppUtils {

    /**
     * Null until getUdid first runs; after that it is cached for the life of the process.
     */
    private static String udid;

    /**
     * The device id sent to the service: the installation id, created once per install.
     */
    public static synchronized String getUdid(Context context) {
        // The method is synchronized, so two threads cannot both run the lookup and store
        // different ids.
        if (udid == null) {
            udid = InstallationUtil.getInstallationId(context);
        }
        return udid;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5, where a plain cast would give 4.
        return (int) (dp * density + 0.5f);
    }

    public static float pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Returns a float with no rounding, so 15px at density 2 gives 7.5.
        return px / density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when no such resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        // Fallback when the resource is missing: 24dp converted with the rounding above, for
        // example 72px at density 3.
        return dpToPx(context, 24);
    }

    /**
     * From KitKat on the content is laid out under a transparent status bar.
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // From Lollipop on, the translucent flag is cleared and the layout flags let content draw
        // under the bar, which is then painted transparent. The system-bar background flag is
        // needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Makes the view match its parent's width with the given height in px.
     */
    public static void setViewFullWidthHeight(Context context, View view, int height) {
        // Existing params are edited in place, so their parent-specific subclass and margins
        // survive. Base params are created only when the view has none yet.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for loaded pages. Wide viewport with overview
        // mode fits the page width to the view, and zoom is off.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        // LOAD_DEFAULT serves cached content according to normal HTTP cache rules.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the service is unavailable, the copy is skipped silently.
        if (clipboard != null) {
            // "text" is only the clip's label, not the copied content.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Reads a file of the assets folder as UTF-8 text; null when it cannot be read.
     */
    public static String readAssetFile(String fileName, Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream in = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without their line breaks, so the result has none; a file
                // holding "{", newline, "}" comes back as "{}".
                builder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure, including a missing asset, returns null. Text read before the
            // failure is dropped.
            return null;
        }
        return builder.toString();
    }

    /**
     * The folder downloaded videos are stored in (created when missing), without a trailing slash.
     */
    public static String getDownloadDir(Context context) {
        File dir = null;
        if (StorageUtil.isExternalStorageAvailable()) {
            // getExternalFilesDir returns null when the storage is not currently available, and
            // the null check below covers that case.
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        if (dir == null) {
            // Internal fallback: a "download" folder under the app's private files directory.
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static long getTotalStorageSize() {
        StatFs statFs = new StatFs(getStoragePath());
        // Block count times block size is computed in long, so large volumes do not overflow:
        // 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    public static long getAvailableStorageSize() {
        StatFs statFs = new StatFs(getStoragePath());
        // Counts only the blocks available to apps, so it can be lower than the filesystem's
        // free-block count.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    private static String getStoragePath() {
        if (StorageUtil.isExternalStorageAvailable()) {
            // This is the shared storage root, not the app folder that getDownloadDir uses, so
            // both sizes describe the whole volume.
            return Environment.getExternalStorageDirectory().getPath();
        }
        return Environment.getDataDirectory().getPath();
    }
}

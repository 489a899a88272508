/*
 * Follows an app update from the settings screen to the installer. Checking for updates against a
 * stub server shows a dialog, and its positive button starts DownLoadService. The service writes
 * the APK to kaoyanjun.apk in the app cache while showing a foreground progress notification. Once
 * the file is written and carries the installed package's signature, it starts the package
 * installer with a content URI. A second test passes a missing file and checks that nothing is
 * installed or kept.
 */
package com.dorrevio.itembank.service;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.fragment.SettingFragment;
import com.dorrevio.itembank.fragment.VideoTestBase;
import com.dorrevio.itembank.util.InstallationUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app update: the update dialog's download, its notification, the signature check and the installer. */
public class DownLoadServiceTest extends VideoTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The path the service is expected to write; both tests assert on it.
     */
    private final File apk = new File(InstallationUtil.getCacheDir(app), "kaoyanjun.apk");

    @Test
    public void updateDialogDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // The same Signature is set on the installed package and, through setPackageArchiveInfo,
        // on any archive read at apk's path, so the signature comparison sees a match.
        Signature signature = new Signature("30820122");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {signature};
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);

        // The server is set to report a latest version that makes the check offer an update.
        server.setLatestVersion(2, "1.1", 0);
        SettingFragment settings = open(SettingFragment.class, null);
        settings.getView().findViewById(R.id.check_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's queued work; the service start is only recorded, so the test
        // builds the service itself from that intent.
        shadowOf(getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());

        // Holding the server's file responses keeps the download running, so the progress
        // notification and the partly written file can be checked before it ends.
        server.holdFiles(true);
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.downing), progress.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        waitFor(() -> apk.length() > 0);
        // The service has not stopped itself while the download is still held.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        server.holdFiles(false);
        final Intent[] install = new Intent[1];
        // The intent is stored inside the lambda because getNextStartedActivity removes it from
        // the queue, so a second call would return null.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The data is a FileProvider content URI for the cached APK, and the file's bytes must
        // equal the server's itembank-1.0.apk.
        assertEquals("content://com.dorrevio.itembank.fileprovider/cache/kaoyanjun.apk", install[0].getDataString());
        assertArrayEquals(server.fileBytes("files/app/itembank-1.0.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void badApkUrlEndsTheDownloadWithoutInstalling() throws Exception {
        Intent download = new Intent(app, DownLoadService.class).putExtra(DownLoadService.APK_URL, server.url() + "files/app/none.apk");
        DownLoadService service = Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1).get();
        // The download thread is a private field read by reflection; the test waits until it
        // exists and has ended, so the checks below see the final state.
        Field downloadThread = DownLoadService.class.getDeclaredField("downloadThread");
        downloadThread.setAccessible(true);
        waitFor(() -> downloadThread.get(service) != null && !((Thread) downloadThread.get(service)).isAlive());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(apk.exists());
    }
}

/*
 * Runs DownService against the test server and the two lists of LoaderFragment: the first (index
 * 0) shows downloads in progress, the second (index 1) shows finished ones. Files are saved with
 * every byte XOR'ed with 0xB8, and stored() builds that form so saved bytes can be compared
 * directly. A download runs in three ranges whose progress DownloadDao records per range, and it
 * can be stopped and resumed by tapping its row. A finished file plays through
 * LocalVideoReadByStreamService, which serves the plain bytes again.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.database.DownloadDao;
import com.dorrevio.itembank.downloader.ReadByStreamService.LocalVideoReadByStreamService;
import com.dorrevio.itembank.downloader.model.VideoInfo;
import com.dorrevio.itembank.downloader.service.DownService;
import com.dorrevio.itembank.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lesson downloads: the download list with progress, stop and resume, the downloaded list, playing offline. */
public class DownloadTest extends VideoTestBase {

    /**
     * Path of the lesson file on the test server; server.fileBytes(FILE) gives the bytes it
     * serves.
     */
    private static final String FILE = "files/video/v2001/f10.mp4";
    /**
     * The download is saved under this name in AppUtils.getDownloadDir, and the same name appears
     * as the row title.
     */
    private static final String NAME = "第1课 药学专业知识导论.mp4";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The bytes as the app stores a download: each one XOR'ed with 0xB8. */
    private byte[] stored(byte[] data) {
        // The input is cloned so the served bytes stay untouched. Because XOR is its own inverse,
        // applying stored() twice gives the input back.
        byte[] out = data.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= (byte) 0xB8;
        }
        return out;
    }

    /** Hands the next start of DownService the app asked for to the running service. */
    private void deliver(ServiceController<DownService> service, int id) {
        // Other services the app started are skipped. At least one DownService start must be
        // waiting, or getNextStartedService() returns null and the loop fails.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(DownService.class.getName()));
        // Each delivery needs a fresh start id, so the calls use 2 and then 3, after the 1 used
        // when the service was built.
        service.withIntent(intent).startCommand(0, id);
    }

    @Test
    public void lessonDownloadsInThreeRangesStopsResumesMovesToDownloadedAndDeletes() throws Exception {
        // A mounted external storage and the storage permissions are set up before the download
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoaderFragment loader = open(LoaderFragment.class, null);
        ListView loading = (ListView) loader.fragments.get(0).getView().findViewById(R.id.listview);
        ListView loaded = (ListView) loader.fragments.get(1).getView().findViewById(R.id.listview);
        assertEquals(View.VISIBLE, loader.getView().findViewById(R.id.rll).getVisibility());
        // While files are held, the download can only get part of the way, which keeps every range
        // partial when it is stopped.
        server.holdFiles(true);
        String url = server.url() + FILE;
        Intent start = new Intent(app, DownService.class).setAction(DownService.ACTION_START)
                .putExtra(DownService.VIDEOINFO, new VideoInfo(url, NAME, "v2001", 0, 0, ""));
        ServiceController<DownService> service = Robolectric.buildService(DownService.class, start).create().startCommand(0, 1);

        // Each pass idles the main looper for 20 ms so that progress updates posted to the UI are
        // run. The wait ends once the row shows a speed and all three ranges have saved progress.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            SparseIntArray saved = new DownloadDao(app).getThreadProgress(url);
            return loading.getCount() == 1 && ((VideoInfo) loading.getItemAtPosition(0)).getSpeed() >= 0
                    && saved.size() == 3 && saved.get(0) > 0 && saved.get(1) > 0 && saved.get(2) > 0;
        });
        // A tap on a running row stops it. The stop reaches the service only through deliver(),
        // after which the speed turns negative and the row reads "等待下载".
        loading.getAdapter().getView(0, null, loading).performClick();
        deliver(service, 2);
        waitFor(() -> ((VideoInfo) loading.getItemAtPosition(0)).getSpeed() < 0);
        assertEquals("等待下载", text(loading.getAdapter().getView(0, null, loading), R.id.downState));
        SparseIntArray ranges = new DownloadDao(app).getThreadProgress(url);
        byte[] served = server.fileBytes(FILE);
        byte[] part = Files.readAllBytes(new File(AppUtils.getDownloadDir(app), NAME).toPath());
        // The block size is the length divided by three and rounded up. For example, 10 bytes
        // gives (10 + 2) / 3 = 4, so the ranges start at 0, 4 and 8.
        int block = (served.length + 2) / 3;
        assertEquals(3, ranges.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(ranges.get(i) > 0 && ranges.get(i) < block);
            // Within each range, the bytes written so far must equal the stored form of the served
            // file at the same offsets.
            assertArrayEquals(Arrays.copyOfRange(stored(served), i * block, i * block + ranges.get(i)),
                    Arrays.copyOfRange(part, i * block, i * block + ranges.get(i)));
        }

        // Files are released and the row is tapped again to resume. When it completes, the row
        // moves from the first list to the second.
        server.holdFiles(false);
        loading.getAdapter().getView(0, null, loading).performClick();
        deliver(service, 3);
        waitFor(() -> loading.getCount() == 0 && loaded.getCount() == 1);
        File file = new File(AppUtils.getDownloadDir(app), NAME);
        // The finished file is the whole served file in its stored XOR form.
        assertArrayEquals(stored(served), Files.readAllBytes(file.toPath()));
        assertEquals(NAME, text(loaded.getAdapter().getView(0, null, loaded), R.id.title));
        // The downloaded page's footer shows the storage space, starting with "总空间：".
        assertTrue(text(loader.fragments.get(1).getView(), R.id.tv).startsWith("总空间："));

        ((ViewPager) loader.getView().findViewById(R.id.loder_viewpager)).setCurrentItem(1);
        // The row's unselected mark opens a popup. Its delete choice, confirmed in the dialog,
        // removes the list row, the file and the DownloadDao record.
        loaded.getAdapter().getView(0, null, loaded).findViewById(R.id.noselect).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, loaded.getCount());
        assertFalse(file.exists());
        assertEquals(0, new DownloadDao(app).getMainVideoInfos().size());
    }

    @Test
    public void aServerThatIgnoresTheRangeEndsTheDownloadInAnErrorNotInACorruptFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] served = server.fileBytes(FILE);
        // Port 0 lets the system pick a free port. This server answers every request with a 200
        // and the whole body, whatever Range was asked for.
        HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        whole.createContext("/", ex -> {
            ex.sendResponseHeaders(200, served.length);
            ex.getResponseBody().write(served);
            ex.close();
        });
        whole.start();
        try {
            LoaderFragment loader = open(LoaderFragment.class, null);
            ListView loading = (ListView) loader.fragments.get(0).getView().findViewById(R.id.listview);
            ListView loaded = (ListView) loader.fragments.get(1).getView().findViewById(R.id.listview);
            String url = "http://127.0.0.1:" + whole.getAddress().getPort() + "/" + FILE;
            Robolectric.buildService(DownService.class, new Intent(app, DownService.class).setAction(DownService.ACTION_START)
                    .putExtra(DownService.VIDEOINFO, new VideoInfo(url, NAME, "v2001", 0, 0, ""))).create().startCommand(0, 1);
            // The service has to notice the ignored range and end with the error1 toast. The row
            // stays in the first list, and nothing reaches the second.
            waitFor(() -> app.getString(R.string.error1).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, loading.getCount());
            assertEquals(0, loaded.getCount());
        } finally {
            // The server is stopped even when an assertion fails, so its port is not left open.
            whole.stop(0);
        }
    }

    @Test
    public void longPressSelectsARowThatStaysCheckedWhenTheRowAboveFinishes() throws Exception {
        // Two downloads are inserted straight into DownloadDao, so the first list starts with two
        // rows without any network traffic.
        DownloadDao dao = new DownloadDao(app);
        VideoInfo first = new VideoInfo(server.url() + FILE, NAME, "v2001", 0, 0, "");
        dao.insertIfNotExists(first);
        dao.insertIfNotExists(new VideoInfo(server.url() + "files/video/v2002/f10.mp4", "第2课.mp4", "v2002", 0, 0, ""));
        LoaderFragment loader = open(LoaderFragment.class, null);
        ListView loading = (ListView) loader.fragments.get(0).getView().findViewById(R.id.listview);
        waitFor(() -> loading.getChildCount() == 2);
        View second = loading.getChildAt(1);
        // A press that is held for the long-press timeout plus the tap timeout before release
        // counts as a long press, and that checks the row's box.
        second.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
        second.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
        assertTrue(((CheckBox) loading.getChildAt(1).findViewById(R.id.select)).isChecked());

        // Marking the first video done and broadcasting ACTION_FINISHED removes the first row. The
        // checked row moves up to position 0 and must still be checked.
        dao.replaceVideo(first, "yes");
        app.sendBroadcast(new Intent(DownService.ACTION_FINISHED).putExtra(DownService.VIDEOURL, first.getFileUrl()));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, loading.getChildCount());
        assertTrue(((CheckBox) loading.getChildAt(0).findViewById(R.id.select)).isChecked());
    }

    @Test
    public void downloadedLessonPlaysFromTheLocalStreamServerWithTheXorUndone() throws Exception {
        byte[] served = server.fileBytes(FILE);
        // Writing the stored file together with a main record of its full length makes the lesson
        // appear in the second list.
        Files.write(new File(AppUtils.getDownloadDir(app), NAME).toPath(), stored(served));
        new DownloadDao(app).insertMainRecord(new VideoInfo(server.url() + FILE, NAME, "v2001", served.length, 0, ""));
        LoaderFragment loader = open(LoaderFragment.class, null);
        ListView loaded = (ListView) loader.fragments.get(1).getView().findViewById(R.id.listview);
        waitFor(() -> loaded.getCount() == 1);
        loaded.getAdapter().getView(0, null, loaded).performClick();
        // A tap on a downloaded row must start the local stream service. played() gives the title
        // and then the URL on separate lines.
        Intent streamService = shadowOf(app).getNextStartedService();
        assertEquals(LocalVideoReadByStreamService.class.getName(), streamService.getComponent().getClassName());
        String[] shown = played().split("\n");
        assertEquals(NAME, shown[0]);

        ServiceController<LocalVideoReadByStreamService> stream =
                Robolectric.buildService(LocalVideoReadByStreamService.class, streamService).create();
        try {
            // The seek broadcast is sent after create(), which gives the service's receiver a
            // chance to see it.
            app.sendBroadcast(new Intent(LocalVideoReadByStreamService.ACTION_SEEK_TO_POSITION)
                    .putExtra(LocalVideoReadByStreamService.EXTRA_POSITION, 1000));
            shadowOf(getMainLooper()).idle();
            // Polling port 8888 until it accepts a connection waits for the local stream server to
            // start listening.
            waitFor(() -> {
                try (Socket probe = new Socket("127.0.0.1", 8888)) {
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
            HttpURLConnection conn = (HttpURLConnection) new URL(shown[1]).openConnection();
            // A request starting at byte 1000 must get a 206 and the plain served bytes from
            // offset 1000 on, which shows that the XOR is undone while streaming.
            conn.setRequestProperty("Range", "bytes=1000-");
            conn.setReadTimeout(4000);
            assertEquals(206, conn.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = conn.getInputStream().read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            assertArrayEquals(Arrays.copyOfRange(served, 1000, served.length), body.toByteArray());
        } finally {
            // Destroying the service in finally lets the next test start its own stream service.
            stream.destroy();
        }
    }
}

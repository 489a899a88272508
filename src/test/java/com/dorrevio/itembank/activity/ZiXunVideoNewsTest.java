/*
 * Covers the lesson-video screen ZiXunVideoActivity: opening it from a news row, the toasts for
 * missing videos and a lost network, the prompt before playing on mobile data, and resuming after
 * a pause. Screens are built either from a tapped news row (through NewsTest's openNewsPage and
 * tapRow) or directly by open(), which passes a list item under the "webdata" extra. network()
 * rewrites the shadow ConnectivityManager, and each CONNECTIVITY_ACTION broadcast makes the screen
 * re-read it.
 */
package com.dorrevio.itembank.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.fragment.NewsTest;
import com.dorrevio.itembank.model.ZixunClassResult;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ZiXunVideoNewsTest extends NewsTest {

    @Test
    public void aVideoRowPlaysTheLowestQualityOfItsTranscodes() throws Exception {
        // Opens the second news page and taps its fourth row; the returned intent must target the
        // video screen.
        ListView list = openNewsPage(2);
        Intent intent = tapRow(main, list, 3);
        assertEquals(ZiXunVideoActivity.class.getName(), intent.getComponent().getClassName());
        ZiXunVideoActivity video = Robolectric.buildActivity(ZiXunVideoActivity.class, intent).setup().get();
        final SuperPlayerView player = video.findViewById(R.id.video_player_item_1);
        waitFor(() -> player.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
        // The player's first child shows the title and the URL that is playing. The URL expected
        // here is the f10 transcode of video v2001.
        assertEquals("执业药师考试考点安排\n" + server.url() + "files/video/v2001/f10.mp4",
                ((TextView) player.getChildAt(0)).getText().toString());
    }

    @Test
    public void aMissingVideoOrNoNetworkShowsTheCodesMessages() throws Exception {
        // The ids "v2999" and "v404" are answered differently by the test server, producing the
        // two different toasts.
        ZiXunVideoActivity video = open("v2999").get();
        waitFor(() -> "暂无视频".equals(ShadowToast.getTextOfLatestToast()));
        video = open("v404").get();
        waitFor(() -> "视频不存在".equals(ShadowToast.getTextOfLatestToast()));

        // -1 matches neither network type, so both mobile and Wi-Fi are disconnected before the
        // broadcast is sent.
        network(-1);
        video.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onMobileDataTheVideoPlaysOnlyAfterOk() throws Exception {
        final int[] answers = {0};
        // The app's Volley queue is reached by reflection. The listener counts finished requests,
        // so the test can tell when the first answer has been handled.
        RequestQueue queue = ReflectionHelpers.callInstanceMethod(ItemBank.getInstance(), "getRequestQueue");
        queue.addRequestEventListener((request, event) -> answers[0] += event == RequestQueue.RequestEvent.REQUEST_FINISHED ? 1 : 0);
        // Stopping the queue holds back the first answer until after the mobile-data dialog has
        // been answered.
        queue.stop();
        ZiXunVideoActivity video = open("v2001").get();
        SuperPlayerView player = video.findViewById(R.id.video_player_item_1);
        // On a device the sticky broadcast comes right after onCreate, while the first answer is out.
        network(ConnectivityManager.TYPE_MOBILE);
        video.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        // The negative button declines. Once the queue restarts and its one request finishes, the
        // player must still not be playing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        queue.start();
        waitFor(() -> answers[0] == 1);
        assertNotEquals(SuperPlayerDef.PlayerState.PLAYING, player.getPlayerState());

        // The same mobile network is broadcast again, which brings the dialog back. This time the
        // positive button must start playback.
        video.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> player.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
    }

    @Test
    public void wifiBackWhileAwayResumesTheVideoOnlyOnReturn() throws Exception {
        ActivityController<ZiXunVideoActivity> screen = open("v2001");
        SuperPlayerView player = screen.get().findViewById(R.id.video_player_item_1);
        waitFor(() -> player.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
        // The screen is paused before Wi-Fi returns, so the broadcast alone must leave the player
        // in PAUSE; playback comes back only with resume().
        screen.pause();
        network(ConnectivityManager.TYPE_WIFI);
        screen.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(SuperPlayerDef.PlayerState.PAUSE, player.getPlayerState());
        screen.resume();
        assertEquals(SuperPlayerDef.PlayerState.PLAYING, player.getPlayerState());
    }

    /**
     * The videoid also serves as the title. setup() runs create, start and resume, so the screen
     * begins loading the video at once.
     */
    private ActivityController<ZiXunVideoActivity> open(String videoid) {
        ZixunClassResult.ZixunList item = new ZixunClassResult().new ZixunList();
        item.setVideoid(videoid);
        item.setTitle(videoid);
        return Robolectric.buildActivity(ZiXunVideoActivity.class,
                new Intent(ItemBank.getContext(), ZiXunVideoActivity.class).putExtra("webdata", item)).setup();
    }

    /** Only the network of this type (ConnectivityManager.TYPE_MOBILE or TYPE_WIFI) is connected; -1 for none. */
    private static void network(int connected) {
        // Both mobile and Wi-Fi entries are rewritten on every call, so no earlier state survives.
        // For example, network(TYPE_WIFI) leaves mobile DISCONNECTED and Wi-Fi CONNECTED.
        ConnectivityManager connectivity = (ConnectivityManager) ItemBank.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo.State state = type == connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
            // DetailedState.valueOf(state.name()) works because CONNECTED and DISCONNECTED exist
            // in both enums.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                    type, 0, true, state));
        }
    }
}

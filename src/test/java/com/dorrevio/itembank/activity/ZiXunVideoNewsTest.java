package com.dorrevio.itembank.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.fragment.NewsTest;
import com.dorrevio.itembank.model.ZixunClassResult;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ZiXunVideoNewsTest extends NewsTest {

    @Test
    public void aVideoRowPlaysTheLowestQualityOfItsTranscodes() throws Exception {
        ListView list = openNewsPage(2);
        Intent intent = tapRow(main, list, 3);
        assertEquals(ZiXunVideoActivity.class.getName(), intent.getComponent().getClassName());
        ZiXunVideoActivity video = Robolectric.buildActivity(ZiXunVideoActivity.class, intent).setup().get();
        final SuperPlayerView player = video.findViewById(R.id.video_player_item_1);
        waitFor(() -> player.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
        assertEquals("执业药师考试考点安排\n" + server.url() + "files/video/v2001/f10.mp4",
                ((TextView) player.getChildAt(0)).getText().toString());
    }

    @Test
    public void aMissingVideoOrNoNetworkShowsTheCodesMessages() throws Exception {
        ZiXunVideoActivity video = open("v2999");
        waitFor(() -> "暂无视频".equals(ShadowToast.getTextOfLatestToast()));
        video = open("v404");
        waitFor(() -> "视频不存在".equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) ItemBank.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        video.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    private ZiXunVideoActivity open(String videoid) {
        ZixunClassResult.ZixunList item = new ZixunClassResult().new ZixunList();
        item.setVideoid(videoid);
        item.setTitle(videoid);
        return Robolectric.buildActivity(ZiXunVideoActivity.class,
                new Intent(ItemBank.getContext(), ZiXunVideoActivity.class).putExtra("webdata", item)).setup().get();
    }
}

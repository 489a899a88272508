package com.dorrevio.itembank.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ZiXunVideoActivity;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the video tests share: starting screens as the app does, reading rows and the player. */
public abstract class VideoTestBase extends AppTest {

    /** Flings the list to its end as a finger does, which asks for the next page. */
    protected static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** What the app's player screen, started last, shows: title and stream URL. */
    protected static String played() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZiXunVideoActivity.class.getName(), intent.getComponent().getClassName());
        ZiXunVideoActivity player = Robolectric.buildActivity(ZiXunVideoActivity.class, intent).setup().get();
        return ((TextView) ((SuperPlayerView) player.findViewById(R.id.video_player_item_1)).getChildAt(0)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected <T> T answer(Consumer<Response.Listener<T>> request) throws Exception {
        final Object[] box = new Object[1];
        request.accept(response -> box[0] = response);
        waitFor(() -> box[0] != null);
        return (T) box[0];
    }
}

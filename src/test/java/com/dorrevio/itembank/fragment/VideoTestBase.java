package com.dorrevio.itembank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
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

    /** Starts a screen the way the app does, and returns its fragment. */
    protected static <F extends Fragment> F open(Class<F> screen, Bundle args) {
        CreateFragmentActivity.startFragment(Robolectric.setupActivity(Activity.class), screen, args);
        return next(screen);
    }

    /** Builds the CreateFragmentActivity the app asked for last, and returns its fragment. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F next(Class<F> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen, intent.getSerializableExtra(CreateFragmentActivity.EXTRA_FRAGMENT_CLASS));
        return (F) Robolectric.buildActivity(CreateFragmentActivity.class, intent).setup().get().getCurrentFragment();
    }

    /** A row of a RecyclerView, bound by its adapter. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Flings the list to its end as a finger does, which asks for the next page. */
    protected static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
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

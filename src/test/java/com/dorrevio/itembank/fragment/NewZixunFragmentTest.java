/*
 * Tests the news article screen that openArticle shows. They cover the loaded page URL, a hit
 * count that one tap on the like image raises and a second tap lowers, closing by the back key or
 * by a horizontal swipe, and sharing once storage permission is granted. swipe builds MotionEvents
 * and sends them straight to the sliding layout. The test then advances the looper so the
 * slide-out can finish before it checks that the activity is finishing.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ZiXunBackFragmentActivity;
import com.dorrevio.itembank.widget.SlidingLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewZixunFragmentTest extends NewsTest {

    @Test
    public void articleShowsItsPageHitsAndLikeAndBackOrSwipeClosesIt() throws Exception {
        ZiXunBackFragmentActivity article = openArticle();
        WebView page = article.findViewById(R.id.webviews);
        assertEquals(server.url() + "news/view.php?aid=1", shadowOf(page).getLastLoadedUrl());
        TextView hits = article.findViewById(R.id.hits);
        // The like image toggles: the first tap turns 47 into 48 and the second tap restores 47.
        assertEquals("47", hits.getText().toString());
        article.findViewById(R.id.imageview).performClick();
        assertEquals("48", hits.getText().toString());
        article.findViewById(R.id.imageview).performClick();
        assertEquals("47", hits.getText().toString());

        // Delivers the back key through onKeyDown directly, and the activity must then be
        // finishing.
        article.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(article.isFinishing());

        article = openArticle();
        ViewGroup decor = (ViewGroup) article.getWindow().getDecorView();
        // The sliding layout is the decor view's last child, on top of the window content.
        SlidingLayout sliding = (SlidingLayout) decor.getChildAt(decor.getChildCount() - 1);
        int y = sliding.getHeight() / 2;
        // Presses near the left edge at mid height, moves a little, then moves to two thirds of
        // the width and releases there.
        swipe(sliding, MotionEvent.ACTION_DOWN, 10, y);
        swipe(sliding, MotionEvent.ACTION_MOVE, 80, y);
        swipe(sliding, MotionEvent.ACTION_MOVE, sliding.getWidth() * 2 / 3, y);
        swipe(sliding, MotionEvent.ACTION_UP, sliding.getWidth() * 2 / 3, y);
        // Half a second of looper time lets the slide-out finish before the activity is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(article.isFinishing());
    }

    @Test
    public void shareAsksForStorageThenHandsTitleAndLinkToTheShareSheet() throws Exception {
        ZiXunBackFragmentActivity article = openArticle();
        article.findViewById(R.id.img_share).performClick();
        // Sharing first requests READ_EXTERNAL_STORAGE; the test grants it and delivers a result
        // that grants both entries.
        ShadowActivity.PermissionsRequest asked = shadowOf(article).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf((Application) ItemBank.getContext()).grantPermissions(asked.requestedPermissions);
        article.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the article title, a newline, and then the article URL.
        assertEquals("2024年执业药师考试报名时间公布\n" + server.url() + "news/view.php?aid=1",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("新浪微博分享成功", ShadowToast.getTextOfLatestToast());

        // With no app to take the share, the listener reports the failure.
        shadowOf((Application) ItemBank.getContext()).checkActivities(true);
        article.findViewById(R.id.img_share).performClick();
        assertEquals("新浪微博分享失败", ShadowToast.getTextOfLatestToast());
    }

    private static void swipe(ViewGroup view, int action, float x, float y) {
        // Uses the current uptime as both down time and event time, and recycles the event after
        // dispatching it.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

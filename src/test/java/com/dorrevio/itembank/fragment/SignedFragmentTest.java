/*
 * Covers the daily sign-in and invite screens against the test server, where USER starts with 120
 * points. signInPage starts SignedFragment through CreateFragmentActivity from the main screen and
 * waits for the shop grid to fill, so every check runs after the page's loads. Point changes are
 * checked both on screen and through server.score.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignedFragmentTest extends AccountTestBase {

    /**
     * Each call starts a new page, so the second call in the sign test sees the state the server
     * keeps rather than the first page's views.
     */
    private Activity signInPage() throws Exception {
        CreateFragmentActivity.startFragment(main, SignedFragment.class, null);
        final Activity signed = next(main);
        waitFor(() -> ((GridView) signed.findViewById(R.id.gridview)).getAdapter().getCount() > 0);
        return signed;
    }

    @Test
    public void signingAddsTheServersPointsOnceADay() throws Exception {
        login(USER, PASSWORD);
        startMain(3);
        final Activity signed = signInPage();
        assertEquals("120", text(signed, R.id.scores));
        assertEquals("签到", text(signed, R.id.sign));
        // Signing adds 5 points, from 120 to 125, and the sign button turns into the streak label.
        click(signed, R.id.sign);
        waitFor(() -> "已连续签到7天".equals(text(signed, R.id.sign)));
        assertEquals("125", text(signed, R.id.scores));
        assertEquals(125, server.score(USER));

        // A second page on the same day shows the streak and is not clickable; a tap only toasts,
        // and the score stays at 125.
        Activity again = signInPage();
        assertEquals("已连续签到7天", text(again, R.id.sign));
        assertFalse(again.findViewById(R.id.sign).isClickable());
        click(again, R.id.sign);
        expectToast("今天已经签到过了");
        assertEquals(125, server.score(USER));
    }

    @Test
    public void inviteShowsAndSharesTheCodeAndRedeemsAFriendsCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login(USER, PASSWORD);
        startMain(3);
        Activity signed = signInPage();
        click(signed, R.id.share);
        final Activity invite = next(signed);
        // The invite code is filled in asynchronously, so the test polls for it before sharing.
        waitFor(() -> "AB12CD".equals(text(invite, R.id.invite_code)));
        click(invite, R.id.invite_share);
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("tkshare.html?a=AB12CD"));
        expectToast("QQ分享成功");

        // Redeeming the other account's code gives both sides 10 points, from 120 to 130 for USER
        // and from 0 to 10 for the other account.
        type(invite, R.id.invite_friend_code, "EF34GH");
        click(invite, R.id.invite_use_code);
        expectToast("邀请码使用成功，积分+10");
        assertEquals(130, server.score(USER));
        assertEquals(10, server.score("13800000002"));
    }

    @Test
    public void aBadInviteCodeGetsTheServersMessage() throws Exception {
        login(USER, PASSWORD);
        startMain(3);
        // The earnings entry on the main screen also opens the invite screen, and an unknown code
        // leaves the score at 120.
        click(main, R.id.earnings);
        Activity invite = next(main);
        type(invite, R.id.invite_friend_code, "ZZ99");
        click(invite, R.id.invite_use_code);
        expectToast("邀请码无效");
        assertEquals(120, server.score(USER));
    }
}

package com.dorrevio.itembank.activity;

import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;

import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {

    @Test
    public void startOffersTheUpdateThenReloginsAndShowsTheHomeTab() throws Exception {
        login(USER, PASSWORD);
        server.setLatestVersion(2, "1.1", 0);
        SplashActivity splash = launchSplash();
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("VersionDialog.ALERTDIALOG") != null);
        DialogFragment update = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("VersionDialog.ALERTDIALOG");
        AlertDialog dialog = (AlertDialog) update.getDialog();
        assertEquals(splash.getString(R.string.title_newversion, "1.1"), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        MainActivity main = runIntoMain(splash);
        waitFor(() -> describeMain(main).contains("\nrow: "));
        String screen = describeMain(main);
        assertTrue(screen, screen.contains("\nrow: 第1章"));
        assertTrue(screen, screen.startsWith("tabs: 首页 已购 资讯 我的\ncategories: 执业药师 护士资格 会计职称\ngrid: 药学专业知识（一）"));
    }

    @Test
    public void aWrongStoredPasswordOrADownServerLeavesTheSplash() throws Exception {
        login(USER, PASSWORD);
        UserInfo user = (UserInfo) PreferenceHelper.getInstance().readObject(ItemBank.getContext(), "userinfos");
        user.setPwd("wrong-password");
        PreferenceHelper.getInstance().saveObject(ItemBank.getContext(), "userinfos", user);
        SplashActivity splash = launchSplash();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());

        server.stop();
        ShadowToast.reset();
        SplashActivity offline = launchSplash();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(offline.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(offline).getNextStartedActivity());
        server = StubServer.start(0);
    }
}

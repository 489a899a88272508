/*
 * Start-up tests through SplashActivity against the stub server. They cover a declined update
 * offer, a stored login that is rejected or cannot reach the server, the agreement path with
 * SDK_INT forced to 22, and leaving the splash right after choosing a forced download. All but the
 * last check that the splash still hands over to MainActivity.
 */
package com.dorrevio.itembank.activity;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.support.v4.app.FragmentManager;

import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
        // The server now offers version 1.1. The check answers asynchronously, so the test waits
        // for the dialog fragment by its tag.
        server.setLatestVersion(2, "1.1", 0);
        SplashActivity splash = launchSplash();
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("VersionDialog.ALERTDIALOG") != null);
        DialogFragment update = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("VersionDialog.ALERTDIALOG");
        AlertDialog dialog = (AlertDialog) update.getDialog();
        assertEquals(splash.getString(R.string.title_newversion, "1.1"), shadowOf(dialog).getTitle().toString());
        // Declining the update must let start-up go on into MainActivity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        MainActivity main = runIntoMain(splash);
        // The version was checked once: no second update dialog is left.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("VersionDialog.ALERTDIALOG"));
        waitFor(() -> describeMain(main).contains("\nrow: "));
        String screen = describeMain(main);
        // The first row, the tab labels, the categories and the first grid entry come from the
        // seeded stub data and the app's strings.
        assertTrue(screen, screen.contains("\nrow: 第1章"));
        assertTrue(screen, screen.startsWith("tabs: 首页 已购 资讯 我的\ncategories: 执业药师 护士资格 会计职称\ngrid: 药学专业知识（一）"));
    }

    @Test
    public void aWrongStoredPasswordOrADownServerStillOpensTheMainScreen() throws Exception {
        login(USER, PASSWORD);
        // The stored password, since changed elsewhere.
        UserInfo user = (UserInfo) PreferenceHelper.getInstance().readObject(ItemBank.getContext(), "userinfos");
        // Only the stored copy changes and the server keeps the real password, so the splash's
        // automatic login is rejected with a toast.
        user.setPwd("wrong-password");
        PreferenceHelper.getInstance().saveObject(ItemBank.getContext(), "userinfos", user);
        SplashActivity splash = launchSplash();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        runIntoMain(splash);

        // With the server stopped, the same login fails on the network and shows http_error
        // instead.
        server.stop();
        ShadowToast.reset();
        SplashActivity offline = launchSplash();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(offline.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
        runIntoMain(offline);
        // Puts a running server back in the field for the @After teardown to stop.
        server = StubServer.start(0);
    }

    @Test
    public void firstStartBelowApi23AsksForTheAgreementThenOpensTheMainScreen() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static final. ReflectionHelpers overwrites it so the splash runs as below API
        // 23, and the finally block restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            runIntoMain(launchSplash());
            assertEquals("1", PreferenceHelper.getInstance().getString("COME"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void leavingTheSplashRightAfterChoosingAForcedDownloadDoesNotCrash() throws Exception {
        server.setLatestVersion(2, "1.1", 2);
        PreferenceHelper.getInstance().putString("COME", "1");
        // Grants the permissions itself because the splash is built directly, not through
        // launchSplash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        FragmentManager fragments = splash.get().getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("VersionDialog.ALERTDIALOG") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag("VersionDialog.ALERTDIALOG")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Tears the splash down right after the positive click, then runs 3 s of main-looper time.
        // The test passes if nothing queued throws.
        splash.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}

/*
 * Exercises the settings screen reached from main tab 3 and the modify-password screen it opens,
 * all against the test server. settings() logs in and returns the activity started by the setting
 * tap. modifyPassword() goes one step further and waits until the server has recorded an SMS code,
 * which the tests read back from the server to fill the form. Update checks are steered by
 * changing the server's latest version between taps.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;
import android.widget.Button;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.MainActivity;
import com.dorrevio.itembank.activity.CreateFragmentActivity;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingFragmentTest extends AccountTestBase {

    /**
     * Logs in, opens main tab 3, taps setting and returns the activity that tap started.
     */
    private Activity settings() throws Exception {
        login(USER, PASSWORD);
        startMain(3);
        click(main, R.id.setting);
        return next(main);
    }

    @Test
    public void settingsShowTheAgreementsCheckForUpdatesAndLogOut() throws Exception {
        final Activity settings = settings();
        click(settings, R.id.protocol);
        assertEquals("用户协议", text(next(settings), R.id.tv_toolbar));
        Thread.sleep(900); // ClickGuard drops a second tap within 800 ms
        click(settings, R.id.policy);
        assertEquals("隐私政策", text(next(settings), R.id.tv_toolbar));

        // With a server version code of 2, the check shows the version dialog, which is found by
        // its tag. Setting the code back to 1 yields the up-to-date toast instead.
        server.setLatestVersion(2, "1.1", 0);
        click(settings, R.id.check_update);
        waitFor(() -> ((CreateFragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("VersionDialog.ALERTDIALOG") != null);
        server.setLatestVersion(1, "1.0", 0);
        click(settings, R.id.check_update);
        expectToast("已是最新版本");

        // Logging out finishes the settings screen, empties the stored login and resets the main
        // screen's login label to 未登录.
        click(settings, R.id.loginOut);
        assertTrue(settings.isFinishing());
        assertEquals(0, AppInstance.getInstance().getLoginInfo().length);
        assertEquals("未登录", text(main, R.id.login));
    }

    @Test
    public void aTelLinkOnAnAgreementPageAsksForTheCallPermission() {
        ProtocolFragment page = open(ProtocolFragment.class, null);
        WebView web = page.getView().findViewById(R.id.protocol_webview);
        // Calls the page's WebViewClient directly with a tel: URL, and the page must respond by
        // requesting CALL_PHONE.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(page.getActivity()).getLastRequestedPermission().requestedPermissions);
    }

    private Activity modifyPassword() throws Exception {
        Activity settings = settings();
        click(settings, R.id.modifyPassword);
        Activity modify = next(settings);
        // Opening the screen sends a code without any tap, and waiting until the server has
        // recorded it keeps the tests from reading a null code.
        waitFor(() -> server.lastSmsCode(USER) != null);
        return modify;
    }

    private void fill(Activity modify, String code, String password, String confirm) {
        type(modify, R.id.modify_password_verify_code, code);
        type(modify, R.id.modify_password_new_password, password);
        type(modify, R.id.modify_password_confirm_password, confirm);
        click(modify, R.id.modify_password_modify_password);
    }

    @Test
    public void passwordIsChangedWithTheCodeSentOnOpen() throws Exception {
        Activity modify = modifyPassword();
        Button button = (Button) modify.findViewById(R.id.modify_password_modify_password);
        // The submit button is not clickable until the three fields are filled.
        assertFalse(button.isClickable());
        fill(modify, server.lastSmsCode(USER), "newpass99", "newpass99");
        assertTrue(button.isClickable());
        // A successful change lands back on MainActivity, and the old password is then refused at
        // login.
        assertTrue(next(modify) instanceof MainActivity);
        assertTrue(loginRefused(USER, PASSWORD));
    }

    /**
     * A get-code tap while the code sent on open is still pending must leave only one resendTimer
     * countdown running.
     */
    @Test
    public void aCodeAskedAgainBeforeTheFirstArrivesRunsOneCountdown() throws Exception {
        Activity settings = settings();
        click(settings, R.id.modifyPassword);
        Activity modify = started(settings);
        modify.findViewById(R.id.modify_password_get_verify_code).performClick();
        expectOneCountdown(modify, "resendTimer");
    }

    @Test
    public void passwordChangeChecksLengthMatchAndTheCode() throws Exception {
        Activity modify = modifyPassword();
        fill(modify, server.lastSmsCode(USER), "short", "short");
        expectToast("密码不少于8位");
        fill(modify, server.lastSmsCode(USER), "newpass99", "newpass98");
        expectToast("两次密码不一致");
        // Picks a code that surely differs from the one the server sent, so the wrong-code case
        // cannot match by chance.
        String wrong = "000000".equals(server.lastSmsCode(USER)) ? "111111" : "000000";
        fill(modify, wrong, "newpass99", "newpass99");
        expectToast("验证码错误");
        // None of the three rejected submissions starts a screen.
        assertNull(shadowOf(modify).getNextStartedActivity());
    }
}

/*
 * Robolectric tests of the login flows started from the Me tab header. They cover password login,
 * a wrong password, checks on the phone number and the privacy tick, SMS login that registers an
 * unknown phone, SMS login after a wrong code, password reset by SMS, and asking for a code twice.
 * submitPhone takes each flow past the phone screen; the test then follows the activities each
 * step starts and reads SMS codes from the stub server. Login state is checked through
 * AppInstance's login info, whose array is empty when nobody is logged in.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFragmentTest extends AccountTestBase {

    @Before
    public void grant() {
        // Grants READ_PHONE_STATE before every test, so no flow here meets a request for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Me tab header → LoginFragment with the tick set and the phone typed → next. */
    private Activity submitPhone(String phone) throws Exception {
        startMain(3);
        click(main, R.id.loginContainer);
        Activity login = next(main);
        // Sets the tick before tapping next; without it the privacy prompt appears instead, as the
        // refusal test shows.
        click(login, R.id.protocol_check);
        type(login, R.id.login_phone, phone);
        click(login, R.id.next);
        // Returns whatever activity the phone step started: the password screen for USER, or the
        // code screen for the unregistered phone.
        return next(login);
    }

    @Test
    public void passwordLoginShowsTheUserOnTheMeTab() throws Exception {
        Activity password = submitPhone(USER);
        assertTrue(text(password, R.id.password_phone).contains(USER));
        type(password, R.id.password, PASSWORD);
        click(password, R.id.login);
        Activity main = next(password);
        assertTrue(main instanceof MainActivity);
        assertEquals(USER, AppInstance.getInstance().getLoginInfo()[0]);
        // Finishes the new MainActivity and starts a fresh one on tab 3 to check that the Me tab
        // shows the account's name.
        main.finish();
        assertEquals("张明", text(startMain(3), R.id.login));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndDoesNotLogIn() throws Exception {
        Activity password = submitPhone(USER);
        type(password, R.id.password, "wrong-pass");
        click(password, R.id.login);
        expectToast("密码错误");
        // An empty login-info array means nobody is logged in.
        assertEquals(0, AppInstance.getInstance().getLoginInfo().length);
        assertNull(shadowOf(password).getNextStartedActivity());
    }

    @Test
    public void shortPhoneOrNoTickIsRefusedWithTheCodesPrompts() throws Exception {
        startMain(3);
        click(main, R.id.loginContainer);
        Activity login = next(main);
        type(login, R.id.login_phone, USER);
        click(login, R.id.next);
        assertEquals("请先勾选同意隐私政策", alertMessage());
        click(login, R.id.protocol_check);
        // alertMessage dismissed the first dialog, so this check reads a new one; seven digits is
        // too short for a phone number.
        type(login, R.id.login_phone, "1380000");
        click(login, R.id.next);
        assertEquals("请输入正确手机号", alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsLoginOfAPhoneWithoutAccountRegistersIt() throws Exception {
        final String phone = "13900000009";
        final Activity verify = submitPhone(phone);
        // Once the code has been sent, the resend button shows a seconds countdown such as "59s"
        // followed by the can_resend text.
        waitFor(() -> text(verify, R.id.getVerifyCode).matches("\\d+s" + verify.getString(R.string.can_resend)));
        // Typing the code the stub server sent moves on to the next screen without another tap.
        type(verify, R.id.verifyCode, server.lastSmsCode(phone));
        Activity binding = next(verify);
        // "short" is refused with the password_limit_eight toast; "newpass99", at nine characters,
        // is accepted below.
        type(binding, R.id.binding_password, "short");
        click(binding, R.id.confirm);
        expectToast(binding.getString(R.string.password_limit_eight));
        type(binding, R.id.binding_password, "newpass99");
        click(binding, R.id.confirm);
        assertTrue(next(binding) instanceof MainActivity);
        assertEquals(phone, AppInstance.getInstance().getLoginInfo()[0]);
    }

    @Test
    public void smsLoginShowsTheServerMessageForAWrongCodeThenLogsIn() throws Exception {
        Activity password = submitPhone(USER);
        click(password, R.id.verifyLogin);
        Activity verify = next(password);
        waitFor(() -> server.lastSmsCode(USER) != null);
        // Chooses a code certain to differ from the one sent: 111111 if the server sent 000000,
        // and 000000 otherwise.
        type(verify, R.id.verifyCode, "000000".equals(server.lastSmsCode(USER)) ? "111111" : "000000");
        expectToast("验证码错误");
        assertEquals(0, AppInstance.getInstance().getLoginInfo().length);
        type(verify, R.id.verifyCode, server.lastSmsCode(USER));
        assertTrue(next(verify) instanceof MainActivity);
        assertEquals(USER, AppInstance.getInstance().getLoginInfo()[0]);
    }

    @Test
    public void forgottenPasswordIsReplacedThroughAnSmsCode() throws Exception {
        Activity password = submitPhone(USER);
        click(password, R.id.forgetPassword);
        Activity verify = next(password);
        waitFor(() -> server.lastSmsCode(USER) != null);
        type(verify, R.id.verifyCode, server.lastSmsCode(USER));
        Activity reset = next(verify);
        type(reset, R.id.forget_password_new_password, "newpass99");
        type(reset, R.id.forget_password_confirm_password, "newpass99");
        click(reset, R.id.forget_password_commit);
        assertTrue(next(reset) instanceof MainActivity);
        assertEquals(USER, AppInstance.getInstance().getLoginInfo()[0]);
        // After the reset the server must refuse the old password.
        assertTrue(loginRefused(USER, PASSWORD));
    }

    @Test
    public void aCodeAskedAgainBeforeTheFirstArrivesRunsOneCountdown() throws Exception {
        Activity password = submitPhone(USER);
        click(password, R.id.verifyLogin);
        // Uses started instead of next and taps the code button again at once, before the first
        // request has finished.
        Activity verify = started(password);
        verify.findViewById(R.id.getVerifyCode).performClick();
        // expectOneCountdown inspects the field named countdownTimer to confirm the two requests
        // led to a single countdown.
        expectOneCountdown(verify, "countdownTimer");
    }

    /**
     * Reads the message text of the latest dialog, which must be showing, and dismisses it so a
     * later check sees a new dialog.
     */
    private String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }
}

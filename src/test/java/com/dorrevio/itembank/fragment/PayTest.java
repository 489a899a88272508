/*
 * Drives course enrolment and payment through the real screens against the test server. enroll
 * fetches a course through the API, opens ClassInfoActivity with it and taps enroll, and each test
 * then follows the started screens with next(). Payment state is read back from the server's order
 * list rather than from the screen. waitForToast takes one toast at a time, so a later check
 * cannot see an earlier message. A paid course only reaches the result screen after the test marks
 * its order paid on the server, while a free course goes straight to the result screen and its
 * popup.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ClassInfoActivity;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.model.ShopOrderResponse;
import com.dorrevio.itembank.model.VideoInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course orders and payment, point top-ups and the invite poster; the payment stand-in answers unpaid. */
public class PayTest extends AppTest {

    /** Opens the course's ClassInfoActivity as a course row does, and taps "enroll". */
    private void enroll(String fid) throws Exception {
        // A one-element array lets the callback lambda store the fetched course, because a lambda
        // can only capture effectively final locals; waitFor then polls until the asynchronous
        // answer has filled it.
        final VideoInfo[] course = new VideoInfo[1];
        AppInstance.getInstance().getApi().getVideoClassInfo(fid, r -> course[0] = r.getResult(), null);
        waitFor(() -> course[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassInfoActivity.class);
        // The course travels as a serializable extra under VIDEO_INFO_KEY, and setup() runs the
        // activity through creation and resume so the enroll button exists before the click.
        intent.putExtra(ClassInfoActivity.VIDEO_INFO_KEY, course[0]);
        ClassInfoActivity info = Robolectric.buildActivity(ClassInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.enroll).performClick();
    }

    /**
     * Reads page "1" of the user's orders and returns the pay status of the first entry, which the
     * tests treat as the latest order; the tests expect "1" after failed attempts and "2" for a
     * free course.
     */
    private String payStatusOfLastOrder() throws Exception {
        final ShopOrderResponse[] orders = new ShopOrderResponse[1];
        AppInstance.getInstance().getApi().getMyOrders(USER, "1", r -> orders[0] = r, null);
        waitFor(() -> orders[0] != null);
        return orders[0].getResult().get(0).getPaystatus();
    }

    /**
     * Waits for any toast, returns its text and then resets ShadowToast, so the next call waits
     * for a new toast instead of returning this one again.
     */
    private String waitForToast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return toast;
    }

    /**
     * Course "105" costs 99元. The test tries the default pay type and then the order_pay_wx
     * option, and both must fail while the server still reports the order unpaid; it then marks
     * the order paid and checks the result screen.
     */
    @Test
    public void payForACourseStaysUnpaidUntilItIsPaid() throws Exception {
        login(USER, PASSWORD);
        enroll("105");
        OrderFragment order = next(OrderFragment.class);
        assertEquals("药学专业知识（一）专项班", text(order.getView(), R.id.order_class_name));
        assertEquals("99元", text(order.getView(), R.id.order_price));
        // The test waits until the screen enables the pay button before tapping it.
        waitFor(() -> order.getView().findViewById(R.id.order_pay).isEnabled());

        order.getView().findViewById(R.id.order_pay).performClick();
        assertEquals("支付失败", waitForToast());
        ((RadioGroup) order.getView().findViewById(R.id.order_pay_type)).check(R.id.order_pay_wx);
        order.getView().findViewById(R.id.order_pay).performClick();
        assertEquals("支付未完成", waitForToast());
        // No screen is started while the order stays unpaid, and the server still holds the order
        // at status "1".
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1", payStatusOfLastOrder());

        // Marking the user's last order paid on the server is what lets the next tap finish the
        // order screen and open PayResultFragment.
        server.markPaid(server.lastOrderId(USER));
        order.getView().findViewById(R.id.order_pay).performClick();
        waitFor(() -> order.getActivity().isFinishing());
        PayResultFragment result = next(PayResultFragment.class);
        // The result screen receives the same course under the "videoinfo" argument.
        assertEquals("105", ((VideoInfo) result.getArguments().getSerializable("videoinfo")).getFid());
        result.getView().findViewById(R.id.pay_result_button).performClick();
        // Advances the main looper by 500 ms, so any delayed popup would have appeared by now;
        // after this result button no popup window is expected.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /**
     * Course "104" needs no payment. Enrolling goes straight to PayResultFragment, and the server
     * records the order at status "2".
     */
    @Test
    public void enrolOnAFreeCourse() throws Exception {
        login(USER, PASSWORD);
        enroll("104");
        // Waits for the result screen's intent to be started before next() builds that screen.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PayResultFragment result = next(PayResultFragment.class);
        assertEquals("2", payStatusOfLastOrder());

        // Lets 500 ms of main-looper time pass so that the result screen's delayed popup is
        // showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's copy button puts kaoshi_zhushou104 on the clipboard and confirms it with a
        // toast.
        popup.getContentView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kaoshi_zhushou104", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // On a free course, the result button opens the class list through CreateFragmentActivity
        // and passes the course under "videoinfo".
        result.getView().findViewById(R.id.pay_result_button).performClick();
        Intent classes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassListInfoFragment.class, classes.getSerializableExtra(CreateFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("104", ((VideoInfo) classes.getSerializableExtra("videoinfo")).getFid());
    }

    /**
     * Opens the shop result screen directly in type 3 with a Bundle, and grants storage read and
     * write permissions before the poster is tapped.
     */
    @Test
    public void posterSharesTheInviteLink() throws Exception {
        login(USER, PASSWORD);
        Bundle args = new Bundle();
        args.putInt(ShopOrderResultFragment.TYPE_TAG, 3);
        args.putString("shopname", "考试专用计算器");
        ShopOrderResultFragment result = open(ShopOrderResultFragment.class, args);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        result.getView().findViewById(R.id.poster).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that intent's text must
        // end with the share address that carries the user's invite code AB12CD.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://share.quizapp.example/tkshare.html?a=AB12CD"));
    }
}

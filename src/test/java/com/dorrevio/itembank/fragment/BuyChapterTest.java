package com.dorrevio.itembank.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TabHost;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Buys chapter 1003 for 40 points from the home tab, with buyChapter1003() tapping the list row
 * and confirming. One test follows a successful purchase through to tab two. The other covers a
 * user without enough points, who is sent to the points page, and a logged-out user, who is sent
 * to login.
 */
public class BuyChapterTest extends TikuTest {

    /** Taps the home tab's chapter 1003 (40 points) and confirms the purchase. */
    private void buyChapter1003() throws Exception {
        // rows: banner, category grid, chapters 1001, 1002, 1003
        homeList("1").performItemClick(null, 4, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void buyingWithPointsOwnsTheChapterAndListsItInTabTwo() throws Exception {
        login(USER, PASSWORD);
        TabHost tabs = startMain(1).findViewById(android.R.id.tabhost);
        // Tab two must list the user's two owned chapters before the purchase, so the count of 3
        // later shows that exactly one was added.
        waitFor(() -> chapters(myBanks()).getThirdItems().size() == 2);
        tabs.setCurrentTab(0);
        buyChapter1003();
        // After confirming, the app opens the order result screen.
        ShopOrderResultFragment result = open(main, ShopOrderResultFragment.class);
        assertEquals("购买成功，扣除40积分", ShadowToast.getTextOfLatestToast());
        // The fake server holds 80 points for the user after the 40-point deduction shown in the
        // toast.
        assertEquals(80, server.score(USER));

        result.getView().findViewById(R.id.buy).performClick();
        // Tapping the result screen's button returns to the main screen on tab two, which now
        // lists three chapters. The new one is first.
        waitFor(() -> tabs.getCurrentTab() == 1 && chapters(myBanks()).getThirdItems().size() == 3);
        assertEquals("第3章 药物固体制剂", chapters(myBanks()).getThirdItems().get(0).getName());
    }

    @Test
    public void notEnoughPointsOffersThePointsPageAndLoggedOutOpensLogin() throws Exception {
        login("13800000002", "pass5678");
        startMain(0);
        buyChapter1003();
        // The not-enough-points prompt is a support-library AlertDialog, unlike the framework
        // dialog that confirms the purchase, so the test waits for that type.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(main, JifenFragment.class);
        assertEquals(0, server.score("13800000002"));

        // Clearing login_status makes the app treat the user as logged out without asking the
        // server.
        PreferenceHelper.getInstance().putBoolean("login_status", false);
        startMain(0);
        buyChapter1003();
        started(main, LoginFragment.class);
        // Neither failed attempt may create an order.
        assertNull(server.lastOrderId("13800000002"));
    }
}

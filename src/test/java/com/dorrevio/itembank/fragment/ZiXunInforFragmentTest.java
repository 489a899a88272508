/*
 * Checks the web page fragment hosted in CreateFragmentActivity. The "webdata" argument decides
 * the toolbar title and the URL loaded into the WebView, a tel: link goes through the call
 * permission, and an empty URL shows the user agreement. Each page is opened as the app does:
 * startFragment starts an activity from another one, and that recorded intent is then built into a
 * running activity.
 */
package com.dorrevio.itembank.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ItemBankApi;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ZiXunInforFragmentTest extends AppTest {

    /**
     * Robolectric records startFragment's intent instead of launching it, so the intent is taken
     * back and built into a running CreateFragmentActivity.
     */
    private CreateFragmentActivity openPage(Activity from, String url) {
        Bundle args = new Bundle();
        args.putSerializable("webdata", url);
        CreateFragmentActivity.startFragment(from, ZiXunInforFragment.class, args);
        return Robolectric.buildActivity(CreateFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void assertPage(Activity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_toolbar)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webviews)).getLastLoadedUrl());
    }

    @Test
    public void aboutBannerAndRechargePagesShowTheirTitles() throws Exception {
        startMain(3);
        // About opens the same host activity, showing the app's NEWS_TEXT_URL under the title
        // 关于我们.
        main.findViewById(R.id.about).performClick();
        CreateFragmentActivity about = Robolectric.buildActivity(CreateFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertPage(about, "关于我们", ItemBankApi.NEWS_TEXT_URL);

        String banner = server.url() + "news/view.php?aid=2";
        assertPage(openPage(main, banner), "资讯", banner);
        // Titles depend on the URL: a news link shows 资讯, while the agreement under APP_BASE_URL
        // shows 充值协议.
        String recharge = ItemBankApi.APP_BASE_URL + "agreement.html";
        assertPage(openPage(main, recharge), "充值协议", recharge);
    }

    @Test
    public void aPhoneLinkAsksForTheCallPermissionOnce() throws Exception {
        CreateFragmentActivity page = openPage(Robolectric.buildActivity(Activity.class).setup().get(),
                server.url() + "news/view.php?aid=2");
        WebView web = page.findViewById(R.id.webviews);
        // The first tel: link is claimed by the client (true) but does not dial; the call
        // permission is requested instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000001"));
        // Once the requested permissions are granted, the same link starts the dial intent
        // carrying the tel: data.
        shadowOf(page.getApplication()).grantPermissions(shadowOf(page).getLastRequestedPermission().requestedPermissions);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000001");
        assertEquals("tel:4000000001", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void theEmptyUrlShowsTheUserAgreementThatAgreeCloses() throws Exception {
        // An empty URL selects the user agreement: the back icon is hidden and the 同意 menu
        // finishes the activity.
        CreateFragmentActivity page = openPage(Robolectric.buildActivity(Activity.class).setup().get(), "");
        assertPage(page, "用户协议", ItemBankApi.APP_AGREEMENT_URL);
        assertEquals(View.GONE, page.findViewById(R.id.img_back).getVisibility());
        TextView agree = page.findViewById(R.id.mymenu);
        assertEquals("同意", agree.getText().toString());
        agree.performClick();
        assertTrue(page.isFinishing());
    }
}

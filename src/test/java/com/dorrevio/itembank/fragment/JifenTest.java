/*
 * Tests the points page opened from the Me tab's manager button. It shows a balance of 120 and
 * three packages; selecting the second package and paying without finishing creates an order whose
 * id starts with "S", while the balance stays 120 on both the server and the screen.
 */
package com.dorrevio.itembank.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.ScoreAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JifenTest extends TikuTest {

    @Test
    public void pointsPageShowsBalanceAndPackagesAndAnUnpaidPurchaseKeepsTheBalance() throws Exception {
        login(USER, PASSWORD);
        startMain(3);
        // The test waits until the manager button exists before clicking it, since it is not there
        // when the tab first starts.
        waitFor(() -> main.findViewById(R.id.manager) != null);
        main.findViewById(R.id.manager).performClick();
        View page = open(main, JifenFragment.class).getView();
        TextView balance = page.findViewById(R.id.jifen_score);
        GridView packages = page.findViewById(R.id.jifen_grid);
        waitFor(() -> packages.getAdapter().getCount() == 3);
        assertEquals("当前积分：120", balance.getText().toString());

        // Position 1 selects the second package, and the adapter then reports 1 as its selected
        // position.
        packages.performItemClick(null, 1, 1);
        assertEquals(1, ((ScoreAdapter) packages.getAdapter()).getSelectedPosition());
        page.findViewById(R.id.jifen_pay).performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.lastOrderId(USER).startsWith("S"));
        assertEquals(120, server.score(USER));
        assertEquals("当前积分：120", balance.getText().toString());
    }
}

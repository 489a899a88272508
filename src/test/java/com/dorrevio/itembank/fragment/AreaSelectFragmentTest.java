/*
 * Walks the three-level area picker from the order form: provinces, then cities, then districts.
 * Each level is a screen that starts the next one and then finishes, and the joined choice lands
 * in the form's area field. next() from AccountTestBase waits for each started screen and builds
 * it.
 */
package com.dorrevio.itembank.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AreaSelectFragmentTest extends AccountTestBase {

    /** Taps the row with the label; the level closes itself. */
    private void pick(Activity level, String label) {
        ListView list = (ListView) level.findViewById(R.id.listView);
        // Only the rows laid out as children of the list are searched, so the label must be
        // visible without scrolling.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.textView);
            if (label.equals(row.getText().toString())) {
                list.getChildAt(i).performClick();
                // A tap on a row must both pick the value and close that level.
                assertTrue(level.isFinishing());
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void provinceCityAndDistrictReachTheOrderForm() throws Exception {
        login(USER, PASSWORD);
        startMain(3);
        Bundle args = new Bundle();
        // The order id "1" and the shop name are the arguments the order form needs in order to
        // open.
        args.putString(ShopDetailFragment.ARG_ORDER_ID_KEY, "1");
        args.putString(ShopDetailFragment.ARG_SHOP_NAME_KEY, "笔记本");
        CreateFragmentActivity.startFragment(main, ShopOrderFragment.class, args);
        final Activity form = next(main);
        click(form, R.id.modify_area);
        Activity provinces = next(form);
        assertEquals("选择省份", text(provinces, R.id.tv_toolbar));
        pick(provinces, "广东省");
        Activity cities = next(provinces);
        // Each level's toolbar shows the choice made one level up.
        assertEquals("广东省", text(cities, R.id.tv_toolbar));
        pick(cities, "深圳市");
        Activity districts = next(cities);
        assertEquals("深圳市", text(districts, R.id.tv_toolbar));
        pick(districts, "南山区");
        // The form gets its value only after the picker screens have returned, so the test waits.
        // The three choices are joined with hyphens.
        waitFor(() -> "广东省-深圳市-南山区".equals(text(form, R.id.area)));
    }
}

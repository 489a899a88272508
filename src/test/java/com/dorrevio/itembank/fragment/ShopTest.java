/*
 * Drives the points shop from the SignedFragment grid through an item's detail, the
 * redeem-and-address form and the records lists, checking both the screens and the test server's
 * point balances. detailOf and pickArea are shared steps: detailOf waits for the grid's three
 * items and opens one item's detail, and pickArea walks the three area screens that the address
 * form opens. Redeeming first deducts points on the server, and the address form must then be
 * completed before the result screen shows the new balance. The record and order lists are checked
 * by polling their row counts, since they fill asynchronously.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.ShopResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points shop jobs: the shop grid, an item's detail, redeeming it with an address, the records lists. */
public class ShopTest extends AppTest {

    /**
     * Waits for all three shop items before asking the adapter for a row view and tapping it; item
     * indexes 0 to 2 follow the adapter's order.
     */
    private ShopDetailFragment detailOf(int item) throws Exception {
        SignedFragment signed = open(SignedFragment.class, null);
        final GridView grid = (GridView) signed.getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.getAdapter().getView(item, null, grid).performClick();
        return next(ShopDetailFragment.class);
    }

    @Test
    public void itemDetailShowsTheItemDialsAndOpensRecharge() throws Exception {
        login(USER, PASSWORD);
        SignedFragment signed = open(SignedFragment.class, null);
        GridView grid = (GridView) signed.getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("考试专用计算器", text(first, R.id.textView));
        assertEquals("100积分", text(first, R.id.biandou));
        assertEquals("￥39", text(first, R.id.money));
        // Builds the view for item 1 and then rebinds that same view to item 2 as convertView.
        // After rebinding, the cell's image view must have no drawable.
        View cell = grid.getAdapter().getView(1, null, grid);
        grid.getAdapter().getView(2, cell, grid);
        assertNull(((ImageView) cell.findViewById(R.id.imageView)).getDrawable());
        first.performClick();
        ShopDetailFragment detail = next(ShopDetailFragment.class);
        assertEquals("考试专用计算器", text(detail.getView(), R.id.name));
        assertEquals("型号 KS-100", text(detail.getView(), R.id.standard));
        assertEquals("100积分", text(detail.getView(), R.id.biandou));
        assertEquals("￥39", text(detail.getView(), R.id.money));
        // The detail's web view loads the goods page for sid 1.
        assertTrue(shadowOf((WebView) detail.getView().findViewById(R.id.webviews))
                .getLastLoadedUrl().endsWith("shop/goods.php?sid=1"));

        // With CALL_PHONE granted, the phone tap starts an ACTION_CALL intent for the item's
        // number.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.getView().findViewById(R.id.phone).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000001", call.getDataString());

        // The integral button opens the JifenFragment screen.
        detail.getView().findViewById(R.id.integral).performClick();
        next(JifenFragment.class);
    }

    /**
     * Item 2 has no contact number, so the phone tap only toasts and starts no screen.
     */
    @Test
    public void phoneOfAnItemWithoutNumberSaysSo() throws Exception {
        login(USER, PASSWORD);
        ShopDetailFragment detail = detailOf(2);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.getView().findViewById(R.id.phone).performClick();
        assertEquals("暂无联系方式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Picks the first province, city and district in the area screens the form opens. */
    static void pickArea(ShopOrderFragment form) {
        form.getView().findViewById(R.id.modify_area).performClick();
        Class<AreaSelectFragment> level = AreaSelectFragment.class;
        // Province, city and district each open a further AreaSelectFragment, and tapping the
        // first row of each moves one level down.
        for (int i = 0; i < 3; i++) {
            AreaSelectFragment area = next(level);
            row((ListView) area.getView().findViewById(R.id.listView), 0).performClick();
        }
        // Idling the main looper lets the chosen area reach the form before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void redeemAnItemWithAnAddress() throws Exception {
        login(USER, PASSWORD);
        ShopDetailFragment detail = detailOf(0);
        // Buying finishes the detail screen, and the server deducts the item's 100 points at once,
        // from 120 to 20, before any address is given.
        detail.getView().findViewById(R.id.buy).performClick();
        waitFor(() -> detail.getActivity().isFinishing());
        assertEquals(20, server.score(USER));
        ShopOrderFragment form = next(ShopOrderFragment.class);
        ((EditText) form.getView().findViewById(R.id.name)).setText("张明");
        pickArea(form);
        // The area field joins the three picked levels with "-", so it splits into exactly 3
        // parts.
        assertEquals(3, text(form.getView(), R.id.area).split("-").length);
        ((EditText) form.getView().findViewById(R.id.address)).setText("光明路5号");
        form.getView().findViewById(R.id.commit).performClick();
        waitFor(() -> form.getActivity().isFinishing());

        ShopOrderResultFragment result = next(ShopOrderResultFragment.class);
        assertEquals("已成功兑换考试专用计算器", text(result.getView(), R.id.paytext));
        // The result screen fills in the balance asynchronously, so its text is polled until it
        // reads 20.
        waitFor(() -> text(result.getView(), R.id.payalltext).equals("当前积分：20"));
    }

    /**
     * This second account has 0 points. The server's refusal text is toasted, the detail screen
     * stays open, no screen starts and the score stays at 0.
     */
    @Test
    public void notEnoughPointsShowsTheServerMessage() throws Exception {
        login("13800000002", "pass5678");
        ShopDetailFragment detail = detailOf(0);
        detail.getView().findViewById(R.id.buy).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("积分不足，无法兑换", ShadowToast.getTextOfLatestToast());
        assertTrue(!detail.getActivity().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, server.score("13800000002"));
    }

    /**
     * Opens the form directly with an order id. Each submit checks name, area and address in that
     * order and toasts the first one that is missing.
     */
    @Test
    public void addressFormChecksEachField() throws Exception {
        login(USER, PASSWORD);
        Bundle args = new Bundle();
        args.putString("orderid", "E1");
        args.putString("shopname", "考试专用计算器");
        ShopOrderFragment form = open(ShopOrderFragment.class, args);
        View commit = form.getView().findViewById(R.id.commit);
        commit.performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getView().findViewById(R.id.name)).setText("张明");
        commit.performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        pickArea(form);
        commit.performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void exchangeRecordsReopenTheFormForAMissingAddress() throws Exception {
        login(USER, PASSWORD);
        // Redeems an item through the API without going through the form, which leaves one record
        // whose status reads 信息待完善.
        final ShopResponse[] made = new ShopResponse[1];
        AppInstance.getInstance().getApi().getShop(USER, "", "1", r -> made[0] = r, null);
        waitFor(() -> made[0] != null);

        Bundle args = new Bundle();
        // With type_tag 3 the list shows that record, and tapping the incomplete row reopens the
        // address form for its order id.
        args.putInt("type_tag", 3);
        ShopOrderListFragment records = open(ShopOrderListFragment.class, args);
        ListView list = (ListView) records.getView().findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("信息待完善", ((TextView) row.findViewById(R.id.status)).getText().toString());
        row.performClick();
        ShopOrderFragment form = next(ShopOrderFragment.class);
        assertEquals(made[0].getOrderid(), form.getArguments().getString("orderid"));

        // Reopening the list with type_tag 2 must show the empty-state view.
        args.putInt("type_tag", 2);
        records = open(ShopOrderListFragment.class, args);
        View empty = records.getView().findViewById(R.id.rlNoTask);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void myCourseOrdersAndDeliveries() throws Exception {
        login(USER, PASSWORD);
        Bundle args = new Bundle();
        // TYPE_KEY 0 lists the user's course orders and TYPE_KEY 1 lists the deliveries; the
        // server holds two rows for each.
        args.putInt(OrderListFragment.TYPE_KEY, 0);
        OrderListFragment orders = open(OrderListFragment.class, args);
        ListView list = (ListView) orders.getView().findViewById(R.id.listView);
        waitFor(() -> rows(list) == 2);
        View row = row(list, 1);
        assertEquals("已支付", ((TextView) row.findViewById(R.id.item_order_list_pay_status)).getText().toString());
        assertEquals("￥199", ((TextView) row.findViewById(R.id.item_order_list_money)).getText().toString());

        args.putInt(OrderListFragment.TYPE_KEY, 1);
        orders = open(OrderListFragment.class, args);
        ListView deliveries = (ListView) orders.getView().findViewById(R.id.listView);
        waitFor(() -> rows(deliveries) == 2);
        assertEquals("未发货", ((TextView) row(deliveries, 0).findViewById(R.id.item_order_list_pay_status)).getText().toString());
    }}

/*
 * Collects a recipient name, area and street address for an order already created on the detail
 * screen, then submits them with the order id through the API. Name and address each switch
 * between a read-only TextView and an EditText. The area is picked on AreaSelectFragment and
 * arrives by broadcast at a receiver registered in initData and unregistered in onDestroy.
 * getLayoutId reads the order id and item name from the arguments. On success,
 * ShopOrderResultFragment opens with the item name and this activity finishes.
 */
package com.dorrevio.itembank.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.model.CommonResponse;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;

public class ShopOrderFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout areaLayout;
    private Button commitButton;
    private TextView nameDisplayText;
    private EditText nameEdit;
    private TextView areaText;
    private TextView addressDisplayText;
    private EditText addressEdit;
    private InputMethodManager inputMethodManager;

    private String orderId;
    private String shopName;
    /**
     * Registered from initData until onDestroy; the non-null check there skips unregistering when
     * registration never happened.
     */
    private AreaSelectReceiver areaReceiver;

    private void submitOrder() {
        // Validation runs in screen order (name, area, address) and stops at the first missing
        // field, showing that field's own toast.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_name));
            return;
        }

        // The name switches to display mode as soon as it passes, even if a later check fails.
        nameDisplayText.setText(nameEdit.getText());
        nameDisplayText.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.GONE);

        if (TextUtils.isEmpty(areaText.getText())) {
            ToastUtil.showToast(getActivity(), getString(R.string.select_area));
            return;
        }

        if (TextUtils.isEmpty(addressEdit.getText())) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_address));
            return;
        }

        addressDisplayText.setText(addressEdit.getText());
        addressDisplayText.setVisibility(View.VISIBLE);
        addressEdit.setVisibility(View.GONE);
        String area = areaText.getText().toString();
        // Limit -1 keeps trailing empty parts, so "A-B-" still gives three parts. Fewer than
        // three, such as "A-B", counts as no area selected.
        String[] areaArray = area.split("-", -1);
        if (areaArray.length < 3) {
            ToastUtil.showToast(getActivity(), getString(R.string.select_area));
            return;
        }
        // The three parts are joined with no separator and the street address is appended. For
        // example, "A-B-C" with "No. 5" gives "ABCNo. 5"; any parts after the third are dropped.
        String areaStr = areaArray[0] + areaArray[1] + areaArray[2];
        String address = areaStr + addressDisplayText.getText().toString();

        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        // Checked after the form, so a user who is not signed in still sees the field toasts
        // before the login prompt.
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }

        Response.Listener<CommonResponse> orderListener = new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse commonResponse) {
                if (isFragmentUnavailable()) {
                    return;
                }

                // Non-200 responses do nothing here. Only success opens the result page with
                // type_tag 3 and the item name, then finishes this activity.
                if (commonResponse.getResultCode() == 200) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type_tag", 3);
                    bundle.putString(ShopDetailFragment.ARG_SHOP_NAME_KEY, shopName);
                    CreateFragmentActivity.startFragment(getActivity(), ShopOrderResultFragment.class, bundle);
                    getActivity().finish();
                }
            }
        };

        // The name sent is the display text that submitOrder copied from the EditText above.
        AppInstance.getInstance().getApi().submitShopOrder(loginInfo[0], AppUtils.getUdid(getActivity()), orderId, address, nameDisplayText.getText().toString(), orderListener, errorListener);
    }

    @Override
    protected int getLayoutId() {
        orderId = getArguments().getString(ShopDetailFragment.ARG_ORDER_ID_KEY);
        shopName = getArguments().getString(ShopDetailFragment.ARG_SHOP_NAME_KEY);
        return R.layout.fragment_shoporder;
    }

    @Override
    protected void initData() {
        // Used by onClick to toggle the keyboard when a field switches to edit mode.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        areaReceiver = new AreaSelectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("AreaSelectFragment");
        // Registered on the activity; only broadcasts with the action "AreaSelectFragment" reach
        // the receiver.
        getActivity().registerReceiver(areaReceiver,filter);
    }

    @Override
    protected void initListeners() {
        nameDisplayText.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        addressDisplayText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected String getTitle() {
        return getString(R.string.fill_infomation);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View baseView) {
        nameDisplayText = (TextView) baseView.findViewById(R.id.tv_name);
        areaText = (TextView) baseView.findViewById(R.id.area);
        addressDisplayText = (TextView) baseView.findViewById(R.id.tv_address);
        nameEdit = (EditText) baseView.findViewById(R.id.name);
        addressEdit = (EditText) baseView.findViewById(R.id.address);
        areaLayout = (RelativeLayout) baseView.findViewById(R.id.modify_area);
        commitButton = (Button) baseView.findViewById(R.id.commit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_name:
                // Swaps the label for the editor, moves the cursor to the end of the current text,
                // toggles the soft keyboard and focuses the field.
                nameDisplayText.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
                nameEdit.setSelection(nameEdit.getText().length());
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                nameEdit.requestFocus();
                break;
            case R.id.tv_address:
                addressDisplayText.setVisibility(View.GONE);
                addressEdit.setVisibility(View.VISIBLE);
                addressEdit.setSelection(addressEdit.getText().length());
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                addressEdit.requestFocus();
                break;
            case R.id.modify_area:
                Bundle bundle = new Bundle();
                // Opens the area picker; the chosen area comes back through AreaSelectReceiver,
                // not through a result callback.
                bundle.putString("TAG", "TAG1");
                CreateFragmentActivity.startFragment(getActivity(), AreaSelectFragment.class, bundle);
                break;
            case R.id.commit:
                submitOrder();
                break;
            default:
                break;
        }
    }

    class AreaSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("AreaSelectFragment".equals(intent.getAction())) {
                String[] data = intent.getStringArrayExtra("DATA");
                // Needs at least three entries and ignores any beyond them; it also does nothing
                // when the views are no longer bound.
                if (data == null || data.length < 3 || areaText == null) {
                    return;
                }
                // Stored as "first-second-third", the format that submitOrder splits on "-".
                areaText.setText(data[0] + "-" + data[1] + "-" + data[2]);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (areaReceiver != null) {
            // Matches the registration made in initData.
            getActivity().unregisterReceiver(areaReceiver);
        }
    }
}

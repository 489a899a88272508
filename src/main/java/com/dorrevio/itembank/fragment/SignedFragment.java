/*
 * Daily sign-in screen. On start, loadSignInfo sends the user id and the device id, then fills the
 * score, the sign button's state and a grid of shop items. Tapping sign calls signInStatus; on
 * success the day count goes up by one and the shown score by 5, both locally and without a
 * reload. The share icon asks for storage permissions and opens InviteFragment once they are
 * granted. A failure in either request disables the sign button.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.adapter.ShopAdapter;
import com.dorrevio.itembank.model.CommonResponse;
import com.dorrevio.itembank.model.SignResponse;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.GridViewForScrollView;

public class SignedFragment extends BaseFragment {
    private TextView scoresView;
    private Button signButton;
    private ImageView shareView;
    private GridViewForScrollView gridView;
    private ShopAdapter signAdapter;
    /**
     * Day count as a string from the server; it stays null until loadSignInfo succeeds, and
     * doSignIn only updates the screen when it is set.
     */
    private String signCount;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_signed;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.sign_in);
    }

    @Override
    protected void initData() {
        loadSignInfo();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        scoresView = (TextView) view.findViewById(R.id.scores);
        signButton = (Button) view.findViewById(R.id.sign);
        shareView = (ImageView) view.findViewById(R.id.share);
        gridView = (GridViewForScrollView) view.findViewById(R.id.gridview);
        gridView.setFocusable(false);
        signAdapter = new ShopAdapter(getActivity());
        gridView.setAdapter(signAdapter);
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void initListeners() {
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignIn();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        getString(R.string.phone_state_permission_not_write));
            }
        });
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        CreateFragmentActivity.startFragment(getActivity(), InviteFragment.class, null);
    }

    /**
     * Unlike doSignIn, this returns silently when no user is logged in, leaving the button and
     * grid untouched.
     */
    private void loadSignInfo() {
        String user[] = AppInstance.getInstance().getLoginInfo();
        if (user.length == 0) {
            return;
        }
        Response.Listener<SignResponse> signInfoRespone = new Response.Listener<SignResponse>() {
            @Override
            public void onResponse(SignResponse response) {
                if (isFragmentUnavailable()) return;
                if (response.getResultCode() == 200) {
                    scoresView.setText(response.getScores());
                    SignResponse.SignResult result = response.getResult();
                    signCount = result.getCount();
                    // Type 0 shows the plain label and keeps the button clickable; type 1 shows
                    // the day count and disables it; any other type leaves the button as it was.
                    if (response.getType() == 0) {
                        signButton.setText(R.string.sign_in);
                        signButton.setClickable(true);
                    } else if (response.getType() == 1) {
                        signButton.setText(String.format(getString(R.string.sign_in_day), signCount));
                        signButton.setClickable(false);
                    }
                    // Shop items are added only inside the 200 branch, so a failed load shows an
                    // empty grid.
                    signAdapter.addShopResults(response.getShop());
                }
            }
        };
        AppInstance.getInstance().getApi().signIn(user[0], AppUtils.getUdid(getActivity()),signInfoRespone,errorListener);
    }

    /**
     * Both error hooks disable the sign button, so after a failed load signing stays blocked until
     * the screen loads again.
     */
    @Override
    public void onRequestError() {
        super.onRequestError();
        signButton.setClickable(false);
    }

    @Override
    public void onHttpError() {
        super.onHttpError();
        signButton.setClickable(false);
    }

    /**
     * A logged-out tap shows a toast and starts login instead of sending the request.
     */
    private void doSignIn() {
        String user[] = AppInstance.getInstance().getLoginInfo();
        if (user.length == 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.loginedsign));
            requireLogin();
            return;
        }
        Response.Listener<CommonResponse> signInRespone = new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                if (isFragmentUnavailable()) return;
                if (response.getResultCode() == 200) {
                    if (signCount != null) {
                        // Needs signCount to be numeric: "3" becomes "4" and is shown as the new
                        // day count.
                        int count = Integer.parseInt(signCount);
                        count++;
                        signCount = (count + "");
                        signButton.setText(String.format(getString(R.string.sign_in_day), signCount));
                        signButton.setClickable(false);

                        // Reads the score back from the view, so its text must be a plain integer;
                        // for example 120 becomes 125 without asking the server.
                        int scores = Integer.parseInt(scoresView.getText().toString());
                        scores += 5;
                        scoresView.setText((scores+""));
                    }
                } else {
                    // Any non-200 code shows the server's result text as a toast and leaves the
                    // button clickable.
                    ToastUtil.showToast(getActivity(), String.valueOf(response.getResult()));
                }
            }
        };
        AppInstance.getInstance().getApi().signInStatus(user[0], AppUtils.getUdid(getActivity()),signInRespone,errorListener);
    }
}

/*
 * Shows the user's own invite code, shares an invite web page, and lets the user redeem a friend's
 * code. On start it fetches the logged-in user's invite code, displays it and builds the share
 * link from it; the share button does nothing until that link is set. Redeeming sends the typed
 * code and shows whatever text the server returns. Both requests need a login and call
 * requireLogin when there is none, and the outcome of a share is reported through a listener that
 * shows a toast.
 */
package com.dorrevio.itembank.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.http.ErrorRespone;
import com.dorrevio.itembank.util.ToastUtil;

/**
 * 邀请好友：显示我的邀请码并分享邀请链接，也可填写好友的邀请码
 */
public class InviteFragment extends BaseFragment implements View.OnClickListener {
    private TextView inviteCodeView;
    private Button shareButton;
    private EditText friendCodeEdit;
    private Button useCodeButton;

    /**
     * Filled once the invite code has arrived; the share button does nothing while it is empty.
     */
    private String shareUrl = "";

    /**
     * Receives the outcome from the share panel; every callback except onStart checks that the
     * fragment is still attached first, since it can fire after the user has left the screen.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // onStart only reads the platform name and discards it, so nothing is shown when a
            // share begins.
            platform.getName();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (isFragmentUnavailable()) return;
            // The toast joins the platform name and the success text with no separator between
            // them.
            ToastUtil.showToast(getActivity(), platform.getName() + getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (isFragmentUnavailable()) return;
            ToastUtil.showToast(getActivity(), platform.getName() + getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (isFragmentUnavailable()) return;
            ToastUtil.showToast(getActivity(), getString(R.string.share_cancel));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.invite_friend);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        inviteCodeView = (TextView) view.findViewById(R.id.invite_code);
        shareButton = (Button) view.findViewById(R.id.invite_share);
        friendCodeEdit = (EditText) view.findViewById(R.id.invite_friend_code);
        useCodeButton = (Button) view.findViewById(R.id.invite_use_code);
    }

    @Override
    protected void initListeners() {
        shareButton.setOnClickListener(this);
        useCodeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        fetchInviteCode();
    }

    @Override
    protected void initExtras() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_share:
                if (!TextUtils.isEmpty(shareUrl)) {
                    // The empty summary argument goes nowhere, because shareWeb uses only the url,
                    // title and description.
                    shareWeb(shareUrl, getString(R.string.share_title), "", getString(R.string.share_des));
                }
                break;
            case R.id.invite_use_code:
                useInviteCode();
                break;
        }
    }

    private void fetchInviteCode() {
        // An empty array is treated as logged out; otherwise element 0 is sent as the user for the
        // request.
        String user[] = AppInstance.getInstance().getLoginInfo();
        if (user.length == 0) {
            requireLogin();
            return;
        }
        Response.Listener<ErrorRespone> inviteCodeRespone = new Response.Listener<ErrorRespone>() {
            @Override
            public void onResponse(ErrorRespone response) {
                if (isFragmentUnavailable()) return;
                // The same result field carries the invite code on 200 and an error text
                // otherwise, which is then shown as the toast.
                if (response.getResultCode() == 200) {
                    inviteCodeView.setText(response.getResult());
                    // The invite code becomes the query value of the share page link.
                    shareUrl = "https://share.quizapp.example/tkshare.html?a=" + response.getResult();
                } else {
                    ToastUtil.showToast(getActivity(), response.getResult());
                }
            }
        };
        AppInstance.getInstance().getApi().getInviteCode(user[0], inviteCodeRespone, errorListener);
    }

    private void useInviteCode() {
        String user[] = AppInstance.getInstance().getLoginInfo();
        if (user.length == 0) {
            requireLogin();
            return;
        }
        // isEmpty catches both null and zero-length input; a code made only of spaces is not
        // rejected and is sent exactly as typed.
        if (TextUtils.isEmpty(friendCodeEdit.getText())) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_invite_code));
            return;
        }
        Response.Listener<ErrorRespone> useCodeRespone = new Response.Listener<ErrorRespone>() {
            @Override
            public void onResponse(ErrorRespone response) {
                if (isFragmentUnavailable()) return;
                // The result text is shown whatever the result code is, so success and failure
                // both reach the user only as the server's message.
                ToastUtil.showToast(getActivity(), response.getResult());
            }
        };
        AppInstance.getInstance().getApi().useInviteCode(user[0], friendCodeEdit.getText().toString(), useCodeRespone, errorListener);
    }

    public void shareWeb(String url, String title, String summary, String description) {
        // The app icon from the mipmap resources becomes the thumbnail of the shared web card.
        UMImage thumb = new UMImage(getActivity(), R.mipmap.icon);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(description);
        // The panel offers exactly four targets; whichever one the user picks reports back through
        // shareListener.
        new ShareAction(getActivity()).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .open();
    }
}

/*
 * Shows three service entries for a VideoInfo passed through newInstance: a contact popup, a study
 * screen that opens EmtyFragment, and an official-account QR popup. The fragment is itself the
 * click listener for all three layouts and picks the action by view id. Each popup dims the host
 * window to alpha 0.18 while open. Its dismiss listener then resets that same LayoutParams object
 * to alpha 1, whichever control closed it.
 */
package com.dorrevio.itembank.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;

public class ServerMateFragment extends BaseFragment implements View.OnClickListener {
    public static final String VIDEO_INFO_KEY = "videoinfo";

    private VideoInfo videoInfo;
    private LinearLayout weixinLayout;
    private LinearLayout studyLayout;
    private LinearLayout officialAccountLayout;

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // Only showWeixinPopup reads videoInfo; the study entry and the official-account popup do
        // not use it.
        videoInfo = (VideoInfo) getArguments().getSerializable(VIDEO_INFO_KEY);

        weixinLayout = (LinearLayout) view.findViewById(R.id.ll_wx);
        studyLayout = (LinearLayout) view.findViewById(R.id.ll_study);
        officialAccountLayout = (LinearLayout) view.findViewById(R.id.ll_gongzhonghao);

        weixinLayout.setOnClickListener(this);
        studyLayout.setOnClickListener(this);
        officialAccountLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three layouts; any other id falls through without action.
        switch (v.getId()){
            case R.id.ll_wx:  // 加微服务
                showWeixinPopup(weixinLayout);
                break;
            case R.id.ll_study: // 学习辅导
                // Passing null gives EmtyFragment no arguments.
                CreateFragmentActivity.startFragment(getActivity(), EmtyFragment.class, null);
                break;
            case R.id.ll_gongzhonghao:   // 公众号
                showOfficialAccountPopup(officialAccountLayout);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Toolbar padding is switched off in onCreate, the same place OrderListFragment switches
        // it on.
        disableToolbarPadding();
    }

    /**
     * initViews reads the VideoInfo back from the arguments under VIDEO_INFO_KEY, so instances
     * need these arguments, which this factory sets.
     */
    public static ServerMateFragment newInstance(VideoInfo videoInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(VIDEO_INFO_KEY, videoInfo);
        ServerMateFragment fragment = new ServerMateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_servermate;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtras() {

    }


    /**
     * 显示微信二维码弹窗
     */
    public void showWeixinPopup(View view) {
        View contentView;
        PopupWindow popupWindow;
        TextView wxNumText;
        Button copyButton;
        ImageView closeImage;
        ImageView qrImage;

        //找到布局文件
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_weixin, null);
        // WRAP_CONTENT sizes the popup to the inflated layout, and showAtLocation later centres it
        // in the window of the view passed in.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //找到按钮id
        wxNumText = contentView.findViewById(R.id.tv_wx);
        copyButton = contentView.findViewById(R.id.btn_copy);
        closeImage = contentView.findViewById(R.id.iv_close);
        qrImage = contentView.findViewById(R.id.img_wx);

        // The add_wx text is formatted with the contact number, and the QR image is loaded by
        // Glide only when getWxurl is neither null nor empty.
        wxNumText.setText(String.format(ItemBank.getContext().getString(R.string.add_wx),videoInfo.getWxnum()));
        if (videoInfo.getWxurl()!=null&&!videoInfo.getWxurl().equals("")){
            qrImage.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(videoInfo.getWxurl()).centerCrop().into(qrImage);
        }

        //设置点击复制按钮
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copy puts getWxnum on the clipboard, shows a toast, then dismisses, and the
                // dismissal also restores the window alpha.
                AppUtils.copyToClipboard(getActivity(), videoInfo.getWxnum());
                ToastUtil.showToast(getActivity(),"已复制到剪切板");
                popupWindow.dismiss();
            }
        });
        //设置点击关闭按钮popupWindow消失
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        // Because the popup is focusable and has a background drawable, touching outside it or
        // pressing back closes it, and that path also reaches the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //实例化一个ColorDrawable颜色为透明
        // The activity's own LayoutParams are changed in place and kept in a final local, so the
        // dismiss listener resets exactly the object dimmed here.
        final WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();  //获取当前的Activity的参数对象
        attributes.alpha = 0.18f;  //设置透明度
        getActivity().getWindow().setAttributes(attributes);   //调用这个方法使参数生效

        //添加去除弹窗的设置
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Setting alpha to 1 returns the activity window to full opacity, whichever
                // control dismissed the popup.
                attributes.alpha = 1f;
                getActivity().getWindow().setAttributes(attributes);
            }
        });

        //设置动画
        popupWindow.setAnimationStyle(R.style.anim_popup_centerbar);

        //设置显示的控件
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示公众号二维码弹窗
     */
    public void showOfficialAccountPopup(View view) {
        View contentView;
        PopupWindow popupWindow;
        ImageView closeImage;
        ImageView qrImage;

        //找到布局文件
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_gongzhonghao, null);
        //创建PopupWindow对象
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //找到按钮id
        closeImage =  contentView.findViewById(R.id.chahao);
        // This popup has no copy button, and nothing is loaded into its image at run time; it
        // shows whatever popwindow_gongzhonghao provides.
        qrImage =  contentView.findViewById(R.id.gongzhonghao);

        //设置点击关闭按钮popupWindow消失
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the QR image copies a fixed string rather than any VideoInfo field, then
                // closes the popup.
                AppUtils.copyToClipboard(getActivity(), "示例公众号");
                ToastUtil.showToast(getActivity(),"已复制到剪切板");
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //实例化一个ColorDrawable颜色为透明
        // Dimming and restoring follow the same steps as showWeixinPopup, with this popup holding
        // its own reference to the window attributes.
        final WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();  //获取当前的Activity的参数对象
        attributes.alpha = 0.18f;  //设置透明度
        getActivity().getWindow().setAttributes(attributes);   //调用这个方法使参数生效

        //添加去除弹窗的设置
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1f;
                getActivity().getWindow().setAttributes(attributes);
            }
        });

        //设置动画
        popupWindow.setAnimationStyle(R.style.anim_popup_centerbar);

        //设置显示的控件
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}

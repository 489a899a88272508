/*
 * Shows the result screen after a payment and points the user to the next step. initExtras sends
 * an UPDATEDATA broadcast, and initData schedules a contact popup 500 ms later. The popup is built
 * from the VideoInfo passed in the arguments, which also goes to ClassListInfoFragment when the
 * done button is pressed. While the popup is open the whole activity window is dimmed, and its
 * dismiss listener restores full opacity whichever way it is closed.
 */
package com.dorrevio.itembank.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;

public class PayResultFragment extends BaseFragment{
    private Button payResultButton;
    private VideoInfo videoInfo;
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The 500 ms delay can outlast the screen, so the popup appears only if the fragment
            // is still available and its activity is not finishing.
            if (msg.what == 1 && !isFragmentUnavailable() && !getActivity().isFinishing()){
                showWeixinPopup(payResultButton);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_result;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // The "videoinfo" key is written again when the done button opens ClassListInfoFragment,
        // and showWeixinPopup reads the contact number and QR URL from this object.
        videoInfo = (VideoInfo) getArguments().getSerializable("videoinfo");
        payResultButton = (Button) view.findViewById(R.id.pay_result_button);
    }

    @Override
    protected void initData() {
        resultHandler.sendEmptyMessageDelayed(1,500);
    }

    @Override
    protected void initListeners() {
        // 完成按钮
        payResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoinfo",videoInfo);
                CreateFragmentActivity.startFragment(getActivity(), ClassListInfoFragment.class,bundle);
                // The host activity is finished right after the next screen is started, so
                // pressing back does not return to this result page.
                getActivity().finish();
            }
        });
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void initExtras() {
        // 通知题库更新数据
        Intent intent = new Intent();
        // The intent names only an action, so any receiver registered for UPDATEDATA gets it.
        intent.setAction("UPDATEDATA");
        getActivity().sendBroadcast(intent);
    }

    /**
     * 显示加微页面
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
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //找到按钮id
        wxNumText = contentView.findViewById(R.id.tv_wx);
        copyButton = contentView.findViewById(R.id.btn_copy);
        closeImage = contentView.findViewById(R.id.iv_close);
        qrImage = contentView.findViewById(R.id.img_wx);

        // String.format puts the contact number into the add_wx text. Glide loads the QR image
        // only when getWxurl is neither null nor empty.
        wxNumText.setText(String.format(ItemBank.getContext().getString(R.string.add_wx),videoInfo.getWxnum()));
        if (videoInfo.getWxurl()!=null&&!videoInfo.getWxurl().equals("")){
            qrImage.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(videoInfo.getWxurl()).centerCrop().into(qrImage);
        }

        //设置点击复制按钮
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copying also dismisses the popup, which runs the dismiss listener and undoes the
                // dimming.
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


        // Because the popup is focusable and has a background drawable, an outside touch or the
        // back key can close it. Every way of closing it reaches the OnDismissListener below.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //实例化一个ColorDrawable颜色为透明
        final WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();  //获取当前的Activity的参数对象
        attributes.alpha = 0.18f;  //设置透明度
        getActivity().getWindow().setAttributes(attributes);   //调用这个方法使参数生效

        //添加去除弹窗的设置
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // attributes is the same LayoutParams object that was set to 0.18 above, so
                // setting its alpha back to 1 removes the dimming from the whole activity window.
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

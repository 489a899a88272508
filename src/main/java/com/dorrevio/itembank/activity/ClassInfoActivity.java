/*
 * Shows the detail page of one course, built from a VideoInfo passed in the "videoInfo" intent
 * extra. The page has three tabbed fragments, a collapsing header whose toolbar fades in, a
 * contact action that places a phone call, and an enroll action. onCreate must read videoInfo
 * before initViews, because the tab fragments and toolbar title use it. initViews must in turn run
 * before bindVideoInfo and bindListeners, which use the views it looks up. Network failures reach
 * errorListener, which passes a Message to handler, and handler shows a toast.
 */
package com.dorrevio.itembank.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.TabPagerAdapter;
import com.dorrevio.itembank.fragment.ClassDetailFragment;
import com.dorrevio.itembank.fragment.ClassListFragment;
import com.dorrevio.itembank.fragment.LoginFragment;
import com.dorrevio.itembank.fragment.OrderFragment;
import com.dorrevio.itembank.fragment.PayResultFragment;
import com.dorrevio.itembank.http.ErrorRespone;
import com.dorrevio.itembank.model.OrderInfo;
import com.dorrevio.itembank.model.OrderResponse;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.PreferenceHelper;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.MdStyleProgress;
import com.dorrevio.itembank.widget.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key under which onCreate reads the VideoInfo and under which it is passed on to the
	 * order screen.
	 */
	public static final String VIDEO_INFO_KEY = "videoInfo";
	private AppBarLayout appBarLayout;
	private ImageView coverImage;
	private ImageView backButton;
	private ImageView shareButton;
	private Toolbar toolbar;
	private TextView toolbarTitle;

	private TextView titleText;
	private TextView dateText;
	private TextView descriptionText;
	private TextView priceText;
	private TextView numberText;
	private TextView enrollButton;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private LinearLayout contactLayout;
	private MdStyleProgress progressView;

	private VideoInfo videoInfo;
	private OrderInfo orderInfo;
	private List<Fragment> fragments = new ArrayList<>();
	/**
	 * Titles pair by index with the three fragments that initViews adds to fragments.
	 */
	private String[] tabTitles = new String[] { "课程详情", "课程安排", "课程须知" };
	@Override
	public void onClick(View v) {
		// The share button is hidden in initViews and has no case here, so a click on it does
		// nothing.
		switch (v.getId()) {
			case R.id.toolbarBack:
				finish();
				break;
			case R.id.classinfo_contact:
				// From Android M the CALL_PHONE permission is checked at run time; before that it
				// is granted at install, so the call starts at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermission(new String[] { Manifest.permission.CALL_PHONE }, getString(R.string.phone_state));
				} else {
					callPhone();
				}
				break;
			case R.id.enroll:
				// A course counts as free when its getDomain_dir text, the same text shown as the
				// price, equals the R.string.free resource. Free courses skip the order screen and
				// query the order status directly.
				if (PreferenceHelper.getInstance().getBoolean("login_status")) {
					if (videoInfo.getDomain_dir().equals(getString(R.string.free))) {
						queryOrderStatus();
					} else {
						Bundle args = new Bundle();
						args.putSerializable(VIDEO_INFO_KEY, videoInfo);
						CreateFragmentActivity.startFragment(this, OrderFragment.class, args);
					}
				} else {
					// A logged-out user gets the login screen in a new CreateFragmentActivity, and
					// this page closes, so leaving the login screen does not return here.
					CreateFragmentActivity.startFragment(this, LoginFragment.class, null);
					this.finish();
				}

				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_info);
		videoInfo = (VideoInfo)getIntent().getSerializableExtra("videoInfo");
		initViews();
		bindVideoInfo();
		bindListeners();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// Only the first result is read, which matches the single CALL_PHONE permission
				// requested from onClick. A denial leaves the request without a call or a message.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					callPhone();
				}
				break;
		}
	}

	/**
	 * Requires a stored login, and an empty login info array closes the page. Otherwise
	 * buildClassOrder is sent with the first login entry and the course fid, and failures go to
	 * errorListener.
	 */
	private void queryOrderStatus() {
		String[] loginInfo = AppInstance.getInstance().getLoginInfo();
		if (loginInfo.length == 0) {
			this.finish();
			return;
		} else {
			Response.Listener<OrderResponse> successListener = new Response.Listener<OrderResponse>() {
				@Override
				public void onResponse(OrderResponse result) {
					// Only result code 200 with pay status "2" opens the pay result screen; every
					// other reply is dropped without feedback. The course is passed under the
					// lower-case key "videoinfo", which differs from VIDEO_INFO_KEY.
					if (result.getResultCode() == 200) {
						orderInfo = result.getResult();
						if (orderInfo.getPaystatus().equals("2")) {
							Bundle args = new Bundle();
							args.putSerializable("videoinfo", videoInfo);
							CreateFragmentActivity.startFragment(ClassInfoActivity.this, PayResultFragment.class, args);
						}
					}
				}
			};

			AppInstance.getInstance().getApi().buildClassOrder(loginInfo[0], videoInfo.getFid(), successListener, errorListener);

		}
	}

	private void bindVideoInfo() {
		// The cover loads only when a logo URL exists. Both listener callbacks return false, so
		// Glide still applies the loaded image, or its error handling, to coverImage itself.
		if (videoInfo.getLogo() != null) {
			ImageLoader.loadImageFitWidthWithOffset(this, videoInfo.getLogo(), coverImage, 50,
					new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target,
						boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {
					return false;
				}
			});
		}

		titleText.setText(videoInfo.getName());
		// The text fields do not follow their names. The date view shows getDescrip, the
		// description joins getMetakeywords and getDomain with a space, and the number view
		// repeats getMetakeywords.
		dateText.setText(videoInfo.getDescrip());
		descriptionText.setText(videoInfo.getMetakeywords() + " " + videoInfo.getDomain());
		priceText.setText(videoInfo.getDomain_dir());
		numberText.setText(videoInfo.getMetakeywords());
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		enrollButton.setOnClickListener(this);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
				// AppBarLayout reports 0 when fully expanded and more negative values as it
				// collapses, so only the magnitude is used. The fade range is the cover height
				// minus 50 dp. With a range of 450, offset -225 gives a toolbar alpha of 0.5, and
				// offset -500 gives 1.11, which is clamped to 1.
				float scrollOffset = offset * 1.0f;
				float alpha = Math.abs(scrollOffset) / (coverImage.getHeight() - AppUtils.dpToPx(ClassInfoActivity.this, 50.0f));

				toolbar.setBackgroundColor(withAlpha(getResources()
						.getColor(R.color.white), alpha > 1.0f ? 1.0f : alpha));
				// In the first half of the range, the title and icons stay white. After that,
				// black fades in. With range 450, offset -337.5 gives foregroundAlpha = (337.5 - 225) / 225
				// = 0.5.
				if (Math.abs(scrollOffset) <= (coverImage.getHeight() - AppUtils.dpToPx(ClassInfoActivity.this, 50.0f)) / 2) {
					toolbarTitle.setTextColor(getResources().getColor(R.color.white));
					backButton.setColorFilter(Color.argb(255, 255, 255, 255));
					shareButton.setColorFilter(Color.argb(255, 255, 255, 255));
				} else {
					float foregroundAlpha = (Math.abs(scrollOffset)
							- (coverImage.getHeight() - AppUtils.dpToPx(ClassInfoActivity.this, 50.0f)) / 2)
							/ ((coverImage.getHeight() - AppUtils.dpToPx(ClassInfoActivity.this, 50.0f)) / 2);
					toolbarTitle.setTextColor(withAlpha(getResources()
							.getColor(R.color.black), foregroundAlpha > 1.0f ? 1.0f : foregroundAlpha));
					backButton.setColorFilter(
							withAlpha(getResources().getColor(R.color.black), foregroundAlpha > 1.0f ? 1.0f : foregroundAlpha));
					shareButton.setColorFilter(
							withAlpha(getResources().getColor(R.color.black), foregroundAlpha > 1.0f ? 1.0f : foregroundAlpha));
				}
			}
		});

	}

	private void initViews() {
		appBarLayout = (AppBarLayout)findViewById(R.id.appbar);
		coverImage = (ImageView)findViewById(R.id.image);
		backButton = (ImageView) findViewById(R.id.toolbarBack);
		shareButton = (ImageView) findViewById(R.id.toolbarShare);
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		shareButton.setVisibility(View.GONE);
		toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
		titleText = (TextView)findViewById(R.id.title);
		dateText = (TextView)findViewById(R.id.date);
		descriptionText = (TextView)findViewById(R.id.description);
		tabLayout = (TabLayout)findViewById(R.id.tab);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		priceText = (TextView)findViewById(R.id.price);
		numberText = (TextView)findViewById(R.id.number);
		contactLayout = (LinearLayout)findViewById(R.id.classinfo_contact);
		enrollButton = (TextView)findViewById(R.id.enroll);
		progressView = (MdStyleProgress)findViewById(R.id.classinfo_progress);

		// The toolbar starts with the touming colour, and the offset listener repaints it as the
		// header collapses.
		toolbar.setBackgroundColor(getResources().getColor(R.color.touming));
		setSupportActionBar(toolbar);

		tabLayout.setTabTextColors(getResources().getColor(R.color.black),
				getResources().getColor(R.color.title));
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.title));

		// Order matters for the tabs: indices 0 and 2 are ClassDetailFragment with second argument
		// 0 and 1, and index 1 is ClassListFragment, matching tabTitles.
		fragments.add(ClassDetailFragment.newInstance(videoInfo, 0));
		fragments.add(ClassListFragment.newInstance(videoInfo));
		fragments.add(ClassDetailFragment.newInstance(videoInfo, 1));
		toolbarTitle.setText(videoInfo.getName());

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	@SuppressLint("MissingPermission")
	private void callPhone() {
		// ACTION_CALL places the call directly without stopping at the dialer, which is why the
		// CALL_PHONE permission flow runs first.
		Intent intent = new Intent(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + "0000000000");
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Scales the colour's own alpha by the factor and keeps its RGB. For opaque white and 0.5 the
	 * alpha is (int)(255 * 0.5) = 127, because the cast truncates.
	 */
	private int withAlpha(int originalColor, float alpha) {
		int r = Color.red(originalColor);
		int g = Color.green(originalColor);
		int b = Color.blue(originalColor);
		return Color.argb((int)(Color.alpha(originalColor) * alpha), r, g, b);
	}

	private String[] pendingPermissions;
	public static final int PERMISSION_REQUEST_CODE = 0;
	/**
	 * Stores the permissions and checks only the first. When it is already granted, the call
	 * starts at once. Otherwise, on Android M and later, a dialog with message is shown first if
	 * the system asks for a rationale; OK sends the request and Cancel does nothing. The answer
	 * arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
	 */
	public void requestPermission(final String[] permissions, String message) {
		this.pendingPermissions = permissions;
		boolean isAllGranted = ContextCompat.checkSelfPermission(this, pendingPermissions[0])
				== PackageManager.PERMISSION_GRANTED;
		if (isAllGranted) {
			callPhone();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (shouldShowRequestPermissionRationale(pendingPermissions[0])) {

					new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doRequestPermissions(permissions);
								}
							}).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				} else {
					doRequestPermissions(permissions);
				}
			}
		}

	}

	protected static final String ERROR_CODE_KEY = "ERRORCODE";
	/**
	 * 网络请求错误数据返回
	 */
	protected static final String ERROR_MESSAGE_KEY = "ERRORMESSAGE";
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// An error that is not an ErrorRespone fails the cast and is reported as message 2,
			// which shows a generic toast. An ErrorRespone becomes message 1, carrying its result
			// code and its text, or the generic text when its result is empty.
			try {
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				msg.what = 1;
				ErrorRespone errorRespone = (ErrorRespone)error;

				if (!errorRespone.getResult().equals("")) {
					data.putString(ERROR_MESSAGE_KEY, errorRespone.getResult());
				} else {
					data.putString(ERROR_MESSAGE_KEY, getString(R.string.http_error));
				}
				data.putInt(ERROR_CODE_KEY, errorRespone.getResultCode());
				msg.setData(data);
				handler.sendMessage(msg);
			} catch (ClassCastException ex) {
				handler.sendEmptyMessage(2);
				ex.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 shows the text stored under ERROR_MESSAGE_KEY; message 2 shows the generic
			// http_error text.
			switch (msg.what) {
				case 1:
					Bundle data = msg.getData();
					String errorMassage = data.getString(ERROR_MESSAGE_KEY);
					ToastUtil.showToast(ClassInfoActivity.this, errorMassage);
					break;
				case 2:
					String message = getString(R.string.http_error);
					ToastUtil.showToast(ClassInfoActivity.this, message);
					break;
			}
		}
	};
	/**
	 * Every permission request from this activity uses PERMISSION_REQUEST_CODE, the only code
	 * onRequestPermissionsResult handles.
	 */
	private void doRequestPermissions(String[] permissions) {
		ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
	}
}

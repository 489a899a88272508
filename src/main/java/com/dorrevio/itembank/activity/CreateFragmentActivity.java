/*
 * A generic host activity whose root fragment comes from a Class stored in the intent. The static
 * starters put the class and any arguments into one Intent. createRootFragment instantiates that
 * class and hands it the intent's whole extras bundle as arguments. Activity results are forwarded
 * to the current fragment and to UMShareAPI.
 */
package com.dorrevio.itembank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.umeng.socialize.UMShareAPI;

public class CreateFragmentActivity extends BaseFragmentActivity {

	public static final String EXTRA_FRAGMENT_CLASS = "fragmentClass";
	public static final String EXTRA_IS_TOOLBAR = "ISTOOLBAR";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



	}

	/**
	 * The context must be an Activity, since startActivityForResult is called on it; a null
	 * context is ignored.
	 */
	public static void startFragmentForResult(Context context, Class clazz, Bundle args,
											  int requestCode) {
		if (context == null) {
			return;
		}

		Intent i = buildFragmentIntent(context, clazz, args);
		((Activity)context).startActivityForResult(i, requestCode);
	}

	private static Intent buildFragmentIntent(Context context, Class clazz, Bundle args) {
		Intent i = new Intent(context, CreateFragmentActivity.class);
		i.putExtra(EXTRA_FRAGMENT_CLASS, clazz);
		if (args != null) {
			// The args are merged after the class entry, so an args key equal to
			// EXTRA_FRAGMENT_CLASS would replace the class.
			i.putExtras(args);
		}
		return i;
	}
	public static void startFragment(Context context, Class clazz, Bundle args) {
		if (context == null) {
			return;
		}
		Intent i = buildFragmentIntent(context, clazz, args);
		context.startActivity(i);
	}

	@Override
	protected Fragment createRootFragment() {
		Fragment ret = null;
		try {
			Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>)getIntent().getSerializableExtra(EXTRA_FRAGMENT_CLASS);
			// Needs a public no-argument constructor. If instantiation fails, the exception is
			// printed and null is returned. The arguments also contain the fragmentClass entry.
			ret = fragmentClass.newInstance();
			if (getIntent().getExtras() != null) {
				ret.setArguments(getIntent().getExtras());
			}
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return ret;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(getCurrentFragment() != null){
			getCurrentFragment().onActivityResult(requestCode, resultCode, data);
		}
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Describes the four home-screen tabs. Each constant bundles a text key, an image resource, a
 * label string resource and the fragment class that tab shows.
 */
package com.dorrevio.itembank.model;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.fragment.HomepageMainFragment;
import com.dorrevio.itembank.fragment.MyFragment;
import com.dorrevio.itembank.fragment.PurchasedFragment;
import com.dorrevio.itembank.fragment.ZixunHomepageFragment;

import java.io.Serializable;

public class TabEntity implements Serializable{

	/**
	 * The four shared constants can still be changed through the setters, so a change to one is
	 * seen by every user of that constant.
	 */
	public static final TabEntity one = new TabEntity("one", R.drawable.btn_one,R.string.homepage_one, HomepageMainFragment.class);
	public static final TabEntity two = new TabEntity("two", R.drawable.btn_two,R.string.homepage_two, PurchasedFragment.class);
	public static final TabEntity three = new TabEntity("three", R.drawable.btn_three, R.string.homepage_three, ZixunHomepageFragment.class);
	public static final TabEntity four = new TabEntity("four", R.drawable.btn_four, R.string.homepage_four,MyFragment.class);

	private String stringId;
	private int imageId;
	/**
	 * strId is a string resource id, kept apart from stringId, which is the plain text key.
	 */
	private int strId;
	/**
	 * clss holds the fragment class for this tab; this class only stores it and never creates an
	 * instance.
	 */
	private Class<?> clss;

	/**
	 * The parameter order is stringId, imageId, strId, clss. The two int resource ids sit side by
	 * side and are easy to swap by mistake.
	 */
	public TabEntity(String stringId, int imageId,int strId, Class<?> clss) {
		this.stringId = stringId;
		this.imageId = imageId;
		this.clss = clss;
		this.strId = strId;
	}

	public Class<?> getClss() {
		return clss;
	}

	public int getImageId() {
		return imageId;
	}

	public int getStrId() {
		return strId;
	}

	public String getStringId() {
		return stringId;
	}

	public void setClss(Class<?> clss) {
		this.clss = clss;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setStrId(int strId) {
		this.strId = strId;
	}

	public void setStringId(String stringId) {
		this.stringId = stringId;
	}

	
	
}

package com.gardenix.lib.framework;

import java.util.HashMap;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.gardenix.lib.utils.Reflect;

/**
 * Base of the pages: every IPage method does nothing and reports "not handled".
 */
public abstract class BasePage extends RelativeLayout implements IPage {

	public BasePage(Context context) {
		super(context);
	}

	public BasePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Calls the page's public method of that name with these arguments.
	 */
	@Override
	public Object callMethod(String method, Object... params) {
		return Reflect.callMethod(this, method, params);
	}

	/**
	 * The query values of a link that opens this page by id.
	 */
	public void setParams(HashMap<String, String> params) {
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRestore() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}
}

/*
 * Keeps the running Application in a static field from onCreate on, so helpers such as Prefs reach
 * a Context without one being passed; before that the field is null.
 */
package com.renlara.base;

import android.app.Application;

import com.renlara.base.ui.util.ScreenUtils;

/**
 * The app's Application class. onCreate keeps the running instance for static access.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * The screen width in pixels.
	 */
	public static int getScreenWidth() {
		return ScreenUtils.getScreenSize(instance).x;
	}
}

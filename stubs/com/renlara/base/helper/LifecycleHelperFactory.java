/*
 * STAND-IN for the outside helper-view (ad slot) service, which can't be had here.
 * create() returns a helper whose calls add nothing.
 */
package com.renlara.base.helper;

import android.app.Activity;
import android.view.ViewGroup;

public final class LifecycleHelperFactory {

	/**
	 * Marks an activity that hosts a helper. Its hooks are protected, so they are not declared here.
	 */
	public interface LayoutHost {
	}

	public static LifecycleHelper create(byte type, LayoutHost host) {
		return new LifecycleHelper() {
			@Override
			public void attach(Activity activity, ViewGroup container, String tag) {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onDestroy() {
			}
		};
	}
}

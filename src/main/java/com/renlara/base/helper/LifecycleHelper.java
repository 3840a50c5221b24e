/*
 * A contract for helpers that an activity attaches under a tag, which then receive that activity's
 * resume, pause and destroy calls.
 */
package com.renlara.base.helper;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A helper view attached to a container of an activity, driven by that activity's lifecycle.
 */
public interface LifecycleHelper {

	void attach(Activity activity, ViewGroup container, String tag);

	void onResume();

	void onPause();

	void onDestroy();
}

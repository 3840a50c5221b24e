/*
 * Fills a new Point with the default display's size from the window manager service; MyApplication
 * reads its width.
 */
package com.renlara.base.ui.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * The display size in pixels, x being the width.
	 */
	public static Point getScreenSize(Context context) {
		Point point = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
		return point;
	}
}

/*
 * Scales dp by the display density: 10 dp at density 2.625 is 26.25, which rounds to 26 pixels.
 */
package com.renlara.base.ui.util;

import android.content.Context;

public class DisplayUtils {

	/**
	 * Converts dp to whole pixels with the display density, rounded to the nearest pixel.
	 */
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}

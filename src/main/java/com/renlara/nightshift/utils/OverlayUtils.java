/*
 * Chooses the toast window type only below API 25 when the overlay permission is missing;
 * otherwise it returns false.
 */
package com.renlara.nightshift.utils;

import android.content.Context;
import android.os.Build;

public class OverlayUtils {

    /**
     * True without the overlay permission on systems below API 25, which still show toast windows
     * without it.
     */
    public static boolean useToastType(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && !OverlayPermission.hasPermission(context);
    }
}

/*
 * Checks and asks for the permission: hasPermission passes on any release before API 23, and the
 * dialog's button opens the overlay settings for this package, with the result returned to the
 * activity under the given request code.
 */
package com.renlara.nightshift.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import nightshift.bluelightfilter.nightmode.R;

/**
 * The permission to draw over other apps, which the filter's overlay needs from API 23.
 */
public class OverlayPermission {

    public static boolean hasPermission(Context context) {
        // The version test comes first because Settings.canDrawOverlays exists only from API 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Its button opens the system screen that grants the permission to this package.
     */
    public static AlertDialog showPermissionDialog(final Activity activity, final int requestCode) {
        // The dialog has only a positive button and is already showing when returned.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.overlay_permission_message)
                .setPositiveButton(R.string.overlay_permission_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())), requestCode);
                    }
                })
                .show();
    }
}

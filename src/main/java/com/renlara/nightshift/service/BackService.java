/*
 * Foreground service that keeps a full-screen color overlay over other apps while the filter is
 * on. Each start command stores any ct, in and dim extras in Prefs, then builds the overlay if
 * needed and recolors it from Prefs. Destroying the service removes the overlay and, unless a
 * pause is running, starts CloseService for the off notification. The static running flag lets
 * CloseService check whether the filter is active. Its notification offers stop and pause buttons
 * that send actions BootReceiver handles.
 */
package com.renlara.nightshift.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.renlara.base.analytics.Analytics;
import com.renlara.base.ui.util.ScreenUtils;
import com.renlara.nightshift.MainActivity;
import com.renlara.nightshift.utils.ColorTempUtils;
import com.renlara.nightshift.utils.OverlayUtils;
import com.renlara.nightshift.utils.Prefs;

import nightshift.bluelightfilter.nightmode.R;

public class BackService extends Service {

    /**
     * Set in onCreate and cleared at the end of onDestroy; CloseService reads it so it does not
     * show its notification while the filter runs.
     */
    public static boolean running = false;

    private View overlayView;
    /**
     * True only after addView has succeeded for overlayView, so hideOverlay never removes a view
     * the WindowManager does not hold.
     */
    private boolean overlayAdded = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showOverlay() {
        // A view with no parent is not attached to a window, e.g. after a failed addView, so it is
        // dropped and rebuilt below.
        if (overlayView != null && overlayView.getParent() == null) {
            overlayView = null;
        }

        if (overlayView == null) {
            overlayView = LayoutInflater.from(this).inflate(R.layout.ak,
                    null);

            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

            Point point = ScreenUtils.getScreenSize(this);
            // Both sides use the larger screen dimension plus 200 px, so the square still covers
            // the display after rotation; e.g. 1080×1920 gives 2120×2120.
            int screenSize = Math.max(point.x, point.y);

            LayoutParams params = new LayoutParams(
                    screenSize + 200,
                    screenSize + 200,
                    LayoutParams.TYPE_SYSTEM_OVERLAY,
                    LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);

            // OverlayUtils decides when the toast window type replaces the system overlay type.
            if (OverlayUtils.useToastType(this)) {
                params.type = LayoutParams.TYPE_TOAST;
            }

            // On failure, overlayAdded stays false and no colors are applied; the next call
            // rebuilds the view because it still has no parent.
            try {
                wm.addView(overlayView, params);
                overlayAdded = true;
            } catch (Exception e) {
                overlayAdded = false;
                e.printStackTrace();
                Analytics.logEvent("AddViewFailed",
                        e.getLocalizedMessage(),
                        false);
                return;
            }
        }

        View tint = overlayView.findViewById(R.id.e1);
        View dim = overlayView.findViewById(R.id.e2);

        // -1 makes both builders read the stored values, so a repeated start recolors the existing
        // overlay with newly saved extras.
        int tintColor = buildTintColor(-1);
        int dimColor = buildDimColor(-1);

        tint.setBackgroundColor(tintColor);
        dim.setBackgroundColor(dimColor);
    }

    private void hideOverlay() {
        if (overlayView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (overlayAdded) {
                wm.removeView(overlayView);
            }
            overlayAdded = false;
            overlayView = null;
        }
    }

    /**
     * Takes the RGB of the stored color temperature (default 1800) and uses the intensity percent,
     * clamped to 0–80, as alpha; e.g. 35 gives 89 (35*255/100 = 89.25, truncated) and 80 gives
     * 204.
     */
    private int buildTintColor(int intensity) {
        int color = ColorTempUtils.toColor(Prefs.getInt("ct", 1800));
        int in = intensity == -1 ? Prefs.getInt("in", 35) : intensity;
        if (in > 80) {
            in = 80;
        }

        in = in < 0 ? 0 : in;
        in = (int) (in * 255f / 100f);

        return Color.argb(in, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Black, with alpha from the dim percent clamped to 0–75; e.g. 10 gives 25 and 75 gives 191.
     */
    private int buildDimColor(int dim) {
        int out = (dim == -1) ? Prefs.getInt("dim", 0) : dim;
        if (out > 75) {
            out = 75;
        }
        out = out < 0 ? 0 : out;
        out = (int) (out * 255f / 100f);

        return Color.argb(out, 0, 0, 0);
    }

    @Override
    public void onCreate() {
        running = true;
        super.onCreate();

        // The service holds the on notification in the foreground from the moment it is created.
        startForeground(0x374, createNotification());
    }

    @Override
    public void onDestroy() {
        hideOverlay();
        super.onDestroy();
        // During a pause, PauseService shows its own notification, so the off notification is
        // started only when no pause is running.
        if (!PauseService.running) {
            startService(new Intent(this, CloseService.class));
        }
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The on notification replaces the off notification while the filter runs.
        stopService(new Intent(this, CloseService.class));

        if (intent != null) {
            saveIntentExtra(intent, "ct");
            saveIntentExtra(intent, "in");
            saveIntentExtra(intent, "dim");
        }

        showOverlay();
        return START_STICKY; // if android kill service -> create again
    }

    private void saveIntentExtra(Intent intent, String key) {
        if (intent.hasExtra(key)) {
            // -1 means no value here: an extra of exactly -1 leaves the stored value unchanged.
            int value = intent.getIntExtra(key, -1);
            if (value != -1) {
                Prefs.putInt(key, value);
            }
        }
    }

    private Notification createNotification() {
        // set up the intent
        PendingIntent settingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 10000),
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_UPDATE_CURRENT);

        // Request codes are random because PendingIntents that match in action and request code
        // are shared, with extras ignored in the match; the stop and pause intents use the same
        // action and differ only in the isPause extra.
        PendingIntent stopIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 10000),
                new Intent("47faebd3b5fee8932110a87abcded8e55c1a"), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pauseIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 10000),
                new Intent("47faebd3b5fee8932110a87abcded8e55c1a").putExtra("isPause", true),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // set up the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                ? R.drawable.d3
                                : R.drawable.ic_launcher)
                .setContentTitle("Night Mode On")
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Tap to setting"))
                .setContentText("Tap to setting")
                .addAction(R.drawable.d7,
                        "Stop",
                        stopIntent)
                .addAction(R.drawable.d4,
                        "Pause 60s",
                        pauseIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(0xFF109D57);
        }

        // Tapping the notification body opens MainActivity; stopping and pausing are only on the
        // action buttons.
        builder.setContentIntent(settingIntent);

        return builder.build();
    }
}

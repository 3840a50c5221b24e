/*
 * Foreground service that shows the off notification while the filter is stopped, unless the user
 * has turned that notification off. A start may carry a notiB extra, which is stored first. The
 * service then stops itself if notiB is false or BackService is running; otherwise it posts the
 * notification. Tapping the notification sends the action BootReceiver handles by starting the
 * filter and stopping PauseService, and its Setting button opens MainActivity.
 */
package com.renlara.nightshift.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.renlara.nightshift.MainActivity;
import com.renlara.nightshift.utils.Prefs;

import nightshift.bluelightfilter.nightmode.R;

public class CloseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra is saved when present, so later starts without it, such as the one from
        // BackService.onDestroy, keep the same choice.
        if (intent != null && intent.hasExtra("notiB")) {
            Prefs.putBoolean("notiB", intent.getBooleanExtra("notiB", true));
        }
        // Defaults to true, so the notification is shown when nothing has been stored.
        if (!Prefs.getBoolean("notiB", true)) {
            stopSelf();
        } else if (BackService.running) {
            stopSelf();
        } else {
            startForeground(0x352, createNotification());
        }

        return START_STICKY;
    }

    private Notification createNotification() {
        // set up the intent
        PendingIntent settingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 10000),
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent clickIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 10000),
                new Intent("110a87abcded47faebd3b5fee89328e55c1a"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // set up the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                ? R.drawable.d3
                                : R.drawable.ic_launcher)
                .setContentTitle("Night Mode Off")
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Tap to turn on"))
                .setContentText("Tap to turn on")
                .addAction(R.drawable.d6,
                        "Setting",
                        settingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(0xFF109D57);
        }

        // Unlike BackService, a tap on the body turns the filter on, and settings are on the
        // action button.
        builder.setContentIntent(clickIntent);

        return builder.build();
    }
}

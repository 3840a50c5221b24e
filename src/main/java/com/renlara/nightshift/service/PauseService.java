/*
 * Runs a 60-second pause of the filter. Each one-second tick refreshes a foreground notification
 * with the seconds left and broadcasts the remaining milliseconds; when the countdown ends, the
 * service restarts the filter, broadcasts 0 and stops itself. startPause always cancels any
 * earlier countdown and alarm first, so a repeated start restarts the full minute.
 * BackService.onDestroy reads the static running flag so it skips the off notification during a
 * pause, and cancelPause, called from onDestroy, stops the timer and cancels the alarm.
 */
package com.renlara.nightshift.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.renlara.nightshift.MainActivity;
import com.renlara.nightshift.utils.ScheduleUtil;

import java.util.Locale;

import nightshift.bluelightfilter.nightmode.R;

public class PauseService extends Service {

    /**
     * Set in onCreate and also by BootReceiver before it starts the service; cleared at the end of
     * onDestroy.
     */
    public static boolean running = false;

    private CountDownTimer pauseTimer;
    private PendingIntent alarmIntent;

    /**
     * Set by cancelPause; the timer callbacks check it, so a callback that arrives after
     * cancellation does nothing.
     */
    private boolean cancelled;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        running = true;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        cancelPause();
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPause();
        return START_STICKY;
    }

    private Notification createNotification(String text) {
        // set up the intent
        PendingIntent settingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 10000),
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Resume now sends the action BootReceiver handles by starting the filter and stopping
        // this service, which ends the countdown through onDestroy.
        PendingIntent resumeIntent = PendingIntent.getBroadcast(this, (int) (Math.random() * 10000),
                new Intent("110a87abcded47faebd3b5fee89328e55c1a"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // set up the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                ? R.drawable.d3
                                : R.drawable.ic_launcher)
                .setContentTitle("Night Mode Pause")
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .addAction(R.drawable.d5,
                        "Resume now",
                        resumeIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(0xFF109D57);
        }

        builder.setContentIntent(settingIntent);

        return builder.build();
    }

    private void startPause() {
        cancelPause();

        // Reset after cancelPause set it, so the new timer's callbacks run.
        cancelled = false;

        pauseTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long msec) {
                if (!cancelled) {
                    // Calling startForeground again with the same id updates the notification in
                    // place; integer division truncates, e.g. 45500 ms shows "Resume in 45s".
                    startForeground(0x272, createNotification(String.format(Locale.ENGLISH,
                            "Resume in %ds",
                            (int) (msec / 1000))));

                    Intent intent = new Intent("3b5feeabcded8931a47faebd2110a878e55c");
                    // Listeners receive the remaining time in milliseconds.
                    intent.putExtra("leftTime", msec);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFinish() {
                if (!cancelled) {
                    // Cleared before stopSelf, so the cancelPause in onDestroy finds no timer to
                    // cancel.
                    pauseTimer = null;
                    MainActivity.startFilterService(PauseService.this);

                    Intent intent = new Intent("3b5feeabcded8931a47faebd2110a878e55c");
                    intent.putExtra("leftTime", 0);
                    sendBroadcast(intent);

                    stopSelf();
                }
            }
        };
        pauseTimer.start();

        // The returned PendingIntent is kept so cancelPause can cancel the alarm when the pause
        // ends or restarts.
        alarmIntent = ScheduleUtil.setServiceAlarm(this, 0x352, getClass(), 70);
    }

    private void cancelPause() {
        cancelled = true;
        // Both cleanups are null-checked, so the call does nothing when no pause is running, as on
        // the first startPause.
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }

        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(alarmIntent);
            alarmIntent.cancel();
            alarmIntent = null;
        }
    }
}

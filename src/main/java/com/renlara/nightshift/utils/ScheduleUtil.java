/*
 * Tells whether the clock now lies in the saved schedule window and keeps two alarms on its next
 * start and end, both read from Prefs with 22:00 and 08:00 as defaults; setServiceAlarm is a
 * separate one-shot service timer.
 */
package com.renlara.nightshift.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * The schedule window runs from "timeS" to "timeE", both "HH:mm", and may cross midnight.
 */
public class ScheduleUtil {

    /**
     * The action that the schedule alarms send to BootReceiver.
     */
    private static final String ACTION_SCHEDULE = "abcded8932110a878e55c1a47faebd3b5fee";

    /**
     * The start minute is inside the window and the end minute is not. Equal times give an empty
     * window.
     */
    public static boolean isInScheduledTime() {
        int start = toMinutes(Prefs.getString("timeS", "22:00"));
        int end = toMinutes(Prefs.getString("timeE", "08:00"));
        Calendar now = Calendar.getInstance();
        // Seconds are ignored, matching toMinutes.
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // When start is after end the window wraps midnight: for 22:00 to 08:00, 23:30 (1410)
        // passes the first test and 07:59 (479) the second, while 12:00 (720) fails both.
        if (start <= end) {
            return current >= start && current < end;
        }
        return current >= start || current < end;
    }

    /**
     * With "timeOn" set, alarms go off at the next start and the next end time. BootReceiver then
     * applies the schedule and calls this again for the following ones. Otherwise both are
     * cancelled.
     */
    public static void updateAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The two PendingIntents share one action but differ in request code, so each alarm is set
        // or cancelled on its own.
        PendingIntent startIntent = PendingIntent.getBroadcast(context, 1,
                new Intent(ACTION_SCHEDULE), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent endIntent = PendingIntent.getBroadcast(context, 2,
                new Intent(ACTION_SCHEDULE), PendingIntent.FLAG_UPDATE_CURRENT);
        if (Prefs.getBoolean("timeOn", false)) {
            // RTC_WAKEUP fires once at the wall-clock time and wakes the device.
            am.set(AlarmManager.RTC_WAKEUP, nextTime(Prefs.getString("timeS", "22:00")), startIntent);
            am.set(AlarmManager.RTC_WAKEUP, nextTime(Prefs.getString("timeE", "08:00")), endIntent);
        } else {
            am.cancel(startIntent);
            am.cancel(endIntent);
        }
    }

    /**
     * A one-shot alarm that starts the service after the given seconds.
     */
    public static PendingIntent setServiceAlarm(Context context, int requestCode, Class<?> service, int seconds) {
        PendingIntent intent = PendingIntent.getService(context, requestCode,
                new Intent(context, service), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The seconds become a long before multiplying, so large delays do not overflow int.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, intent);
        return intent;
    }

    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        // Expects "HH:mm": "09:05" gives 545, and a missing colon or a non-number throws.
        return Integer.valueOf(parts[0].trim()) * 60 + Integer.valueOf(parts[1].trim());
    }

    /**
     * The next moment, after now, at which the clock shows the given time.
     */
    private static long nextTime(String time) {
        int minutes = toMinutes(time);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed, so the result is always in the future; adding a
        // day keeps the same clock time.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}

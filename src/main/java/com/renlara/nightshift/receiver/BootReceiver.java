/*
 * Dispatches four broadcast actions to the filter services. Boot restores either the schedule's
 * state or the saved on flag; one action resumes the filter and ends a pause; one stops the filter
 * and can start a pause; one re-evaluates the schedule. Starting and stopping go through
 * MainActivity's service helpers and PauseService.
 */
package com.renlara.nightshift.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlara.nightshift.MainActivity;
import com.renlara.nightshift.service.PauseService;
import com.renlara.nightshift.utils.Prefs;
import com.renlara.nightshift.utils.ScheduleUtil;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {

            case "android.intent.action.BOOT_COMPLETED":
                // A schedule, when enabled, decides the state. The saved on/off flag is restored
                // only when applySchedule reports no schedule.
                if (!applySchedule(context) && Prefs.getBoolean("isON", false)) {
                    MainActivity.startFilterService(context);
                }
                break;

            // Starts the filter and ends any running pause; the pause and off notifications send
            // this action.
            case "110a87abcded47faebd3b5fee89328e55c1a":
                MainActivity.startFilterService(context);
                context.stopService(new Intent(context, PauseService.class));
                break;

            // Stops the filter; with isPause true, PauseService is marked running before the
            // filter stops, so BackService.onDestroy sees it and skips starting CloseService.
            case "47faebd3b5fee8932110a87abcded8e55c1a":
                if (intent.getBooleanExtra("isPause", false)) {
                    PauseService.running = true;
                    context.startService(new Intent(context, PauseService.class));
                }
                MainActivity.stopFilterService(context);
                break;

            // Only reapplies the schedule; its result is not needed here.
            case "abcded8932110a878e55c1a47faebd3b5fee":
                applySchedule(context);
                break;
        }
    }

    /**
     * Returns true only when the "timeOn" schedule is enabled, after starting or stopping the
     * filter to match the current time; ScheduleUtil refreshes the alarms whether or not the
     * schedule is enabled.
     */
    private static boolean applySchedule(Context context) {
        boolean result = false;
        if (Prefs.getBoolean("timeOn", false)) {
            if (ScheduleUtil.isInScheduledTime()) {
                MainActivity.startFilterService(context);
            } else {
                MainActivity.stopFilterService(context);
            }
            result = true;
        }
        ScheduleUtil.updateAlarms(context);
        return result;
    }
}

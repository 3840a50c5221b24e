/*
 * Drives the app's schedule and pause features through MainActivity, the alarm broadcasts, the
 * notification actions and the boot receiver, checking the stored Prefs flags, the started and
 * stopped services and the switch states after each step. Each test launches the activity or calls
 * the receiver, then moves the looper with idle() so that posted work and countdown ticks run
 * before the asserts. Services are only recorded when started, so a test runs the one it needs
 * with the recorded intent and reads its foreground notification through the shadow.
 */
package com.renlara.nightshift;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.renlara.nightshift.receiver.BootReceiver;
import com.renlara.nightshift.service.BackService;
import com.renlara.nightshift.service.CloseService;
import com.renlara.nightshift.service.PauseService;
import com.renlara.nightshift.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Locale;

import nightshift.bluelightfilter.nightmode.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleAndPauseTest extends AppTestBase {

    /**
     * Read once when the class loads, so every offset given to pick() and the boot test is counted
     * from that hour, not from the moment of the call.
     */
    private static final int HOUR = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Picks a whole hour, this many hours from now, in a time row's picker. */
    private static String pick(MainActivity activity, int rowId, int hoursFromNow) {
        // Adding 24 before the modulo keeps negative offsets in range, since Java's % keeps the
        // sign: hour 0 with offset -1 gives 23, and hour 23 with offset 2 gives 1.
        int hour = (HOUR + hoursFromNow + 24) % 24;
        click(activity.findViewById(rowId));
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, 0);
        click(picker.getButton(Dialog.BUTTON_POSITIVE));
        // The returned text, such as "23:00", has the same form the row shows and Prefs stores, so
        // callers compare against it directly.
        return String.format(Locale.ENGLISH, "%02d:00", hour);
    }

    @Test
    public void scheduleSetsAlarmsWhoseBroadcastAppliesTheWindow() {
        MainActivity activity = launch();
        click(activity.findViewById(R.id.dd));
        assertTrue(Prefs.getBoolean("timeOn", false));
        assertEquals(View.VISIBLE, visibility(activity, R.id.de));
        assertEquals(2, alarms().getScheduledAlarms().size());

        // The start is put an hour back and the end two hours ahead, so the current time falls
        // inside the window and firing an alarm must turn the filter on.
        assertEquals(pick(activity, R.id.de, -1), text(activity, R.id.df));
        assertEquals(pick(activity, R.id.dg, 2), Prefs.getString("timeE", ""));
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle(0);
        assertTrue(Prefs.getBoolean("isON", false));
        assertNotNull(nextStart(BackService.class));
        assertEquals(2, alarms().getScheduledAlarms().size());

        // Moving the start an hour ahead leaves the current time outside the window, so the next
        // alarm must turn the filter off.
        pick(activity, R.id.de, 1);
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle(0);
        assertFalse(Prefs.getBoolean("isON", true));
        assertTrue(wasStopped(BackService.class));

        // Clicking the same switch again turns the schedule off, which must hide the time rows and
        // cancel both alarms.
        click(activity.findViewById(R.id.dd));
        assertEquals(View.GONE, visibility(activity, R.id.dg));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void pauseCountsDownThenTurnsTheFilterBackOn() {
        Prefs.putBoolean("isON", true);
        MainActivity activity = launch();
        SwitchCompat timer = activity.findViewById(R.id.di);
        click(timer);
        assertTrue(wasStopped(BackService.class));
        assertFalse(((SwitchCompat) activity.findViewById(R.id.dk)).isChecked());

        PauseService pause = run(PauseService.class, nextStart(PauseService.class));
        // idle takes seconds here: after 10 of the 60-second pause, both the notification and the
        // switch label show 50 seconds left.
        idle(10);
        assertEquals("Resume in 50s", shadowOf(pause).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("00:50", timer.getText().toString());
        assertTrue(timer.isChecked());

        // Running past the 60 seconds must end the pause, restore the filter and reset the label.
        idle(60);
        assertTrue(Prefs.getBoolean("isON", false));
        assertNotNull(nextStart(BackService.class));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.dk)).isChecked());
        assertFalse(timer.isChecked());
        assertEquals("Pause 60 s", timer.getText().toString());
        assertTrue(shadowOf(pause).isStoppedBySelf());
    }

    @Test
    public void drawerPauseIsCancelledByTheSwitchOrResumedFromTheNotification() {
        Prefs.putBoolean("isON", true);
        MainActivity activity = launch();
        SwitchCompat filter = activity.findViewById(R.id.dk);
        drawer(activity, R.id.eg);
        run(PauseService.class, nextStart(PauseService.class));
        idle(1);
        // Clicking the pause switch while a pause is running cancels it and restores the filter at
        // once, without waiting for the countdown.
        click(activity.findViewById(R.id.di));
        assertTrue(wasStopped(PauseService.class));
        assertTrue(filter.isChecked());
        assertNotNull(nextStart(BackService.class));

        drawer(activity, R.id.eg);
        PauseService pause = run(PauseService.class, nextStart(PauseService.class));
        idle(1);
        assertFalse(filter.isChecked());
        // The notification's first action resumes early, with the same end state as the switch.
        send(shadowOf(pause).getLastForegroundNotification().actions[0].actionIntent);
        assertTrue(Prefs.getBoolean("isON", false));
        assertTrue(filter.isChecked());
        assertTrue(wasStopped(PauseService.class));
    }

    private static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent fails the test instead of being silently ignored; idle(0)
            // then runs whatever the send queued.
            throw new AssertionError(e);
        }
        idle(0);
    }

    @Test
    public void notificationActionsGoThroughBootReceiver() {
        MainActivity activity = launch();
        SwitchCompat filter = activity.findViewById(R.id.dk);
        click(filter);
        BackService service = run(BackService.class, nextStart(BackService.class));
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;

        send(actions[0].actionIntent);
        assertTrue(wasStopped(BackService.class));
        assertFalse(Prefs.getBoolean("isON", true));
        assertFalse(filter.isChecked());
        // Stopping is only recorded, so the service's teardown is called by hand before the next
        // action is sent.
        service.onDestroy();

        send(actions[1].actionIntent);
        assertTrue(PauseService.running);
        assertNotNull(nextStart(PauseService.class));

        // The static flag set by the pause action is cleared so that the CloseService step starts
        // with no pause marked as running.
        PauseService.running = false;
        CloseService close = run(CloseService.class, new Intent(app, CloseService.class));
        send(shadowOf(close).getLastForegroundNotification().contentIntent);
        assertTrue(Prefs.getBoolean("isON", false));
        assertNotNull(nextStart(BackService.class));
    }

    @Test
    public void drawerNotificationToggleShowsOrRemovesTheOffNotification() {
        MainActivity activity = launch();
        // Discards the CloseService start made at launch, so the next nextStart returns the one
        // caused by the toggle.
        nextStart(CloseService.class);
        drawer(activity, R.id.eh);
        assertFalse(Prefs.getBoolean("notiB", true));
        CloseService close = run(CloseService.class, nextStart(CloseService.class));
        // With notiB off, the service stops itself without ever posting a notification.
        assertTrue(shadowOf(close).isStoppedBySelf());
        assertNull(shadowOf(close).getLastForegroundNotification());

        drawer(activity, R.id.eh);
        assertTrue(Prefs.getBoolean("notiB", false));
        assertEquals("Night Mode Off", title(run(CloseService.class, nextStart(CloseService.class))));
    }

    @Test
    public void bootRestoresTheSavedStateUnlessAScheduleDecides() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        Prefs.putBoolean("isON", true);
        new BootReceiver().onReceive(app, boot);
        // With no schedule, the saved isON flag alone decides, and no alarms are set.
        assertNotNull(nextStart(BackService.class));
        assertEquals(0, alarms().getScheduledAlarms().size());

        Prefs.putBoolean("timeOn", true);
        // A start one hour ahead, such as "23:00" when the hour is 22, puts now outside the
        // window, so boot must clear isON instead of starting the filter, and still set both
        // alarms.
        Prefs.putString("timeS", String.format(Locale.ENGLISH, "%02d:00", (HOUR + 1) % 24));
        new BootReceiver().onReceive(app, boot);
        assertNull(nextStart(BackService.class));
        assertFalse(Prefs.getBoolean("isON", true));
        assertEquals(2, alarms().getScheduledAlarms().size());
    }
}

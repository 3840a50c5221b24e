/*
 * Tests the rules behind the main screen: schedule window bounds, the colour curve's shape, how
 * BackService bounds intensity and dim, presets falling back to defaults field by field, and how
 * MainActivity handles two state broadcasts.
 */
package com.renlara.nightshift;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;

import com.renlara.nightshift.preset.PresetStore;
import com.renlara.nightshift.service.BackService;
import com.renlara.nightshift.utils.ColorTempUtils;
import com.renlara.nightshift.utils.Prefs;
import com.renlara.nightshift.utils.ScheduleUtil;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

import nightshift.bluelightfilter.nightmode.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTestBase {

    /** Whether now lies in a window given in minutes from now. */
    private static boolean inWindow(int startFromNow, int endFromNow) {
        // Places the saved window relative to the current minute, so the check holds at any time
        // of day.
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        Prefs.putString("timeS", clock(minute + startFromNow));
        Prefs.putString("timeE", clock(minute + endFromNow));
        return ScheduleUtil.isInScheduledTime();
    }

    private static String clock(int minute) {
        // floorMod wraps both ways: -30 becomes 1410, written "23:30", and 1500 becomes 60,
        // "01:00".
        minute = Math.floorMod(minute, 24 * 60);
        return String.format(Locale.ENGLISH, "%02d:%02d", minute / 60, minute % 60);
    }

    @Test
    public void scheduleWindowMayCrossMidnight() {
        // In order: inside an hour either side; outside the window from an hour ahead round to an
        // hour ago; inside the one from an hour ago round to two hours ago; outside one wholly
        // ahead; empty when both ends match; start minute in, end minute out.
        assertTrue(inWindow(-60, 60));
        assertFalse(inWindow(60, -60));
        assertTrue(inWindow(-60, -120));
        assertFalse(inWindow(60, 120));
        assertFalse(inWindow(0, 0));
        assertTrue(inWindow(0, 60));
        assertFalse(inWindow(-60, 0));
    }

    @Test
    public void colourTurnsFromWarmToCoolAndStaysOpaque() {
        // Green rises through about 67, 126, 189 and 254, while blue never falls, is 0 at 1800 K
        // where t is 18, and is about 250 at 6500 K.
        int[] colours = {ColorTempUtils.toColor(1000), ColorTempUtils.toColor(1800),
                ColorTempUtils.toColor(3400), ColorTempUtils.toColor(6500)};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(255, Color.alpha(colours[i]));
            assertEquals(255, Color.red(colours[i]));
            if (i > 0) {
                assertTrue(Color.green(colours[i]) > Color.green(colours[i - 1]));
                assertTrue(Color.blue(colours[i]) >= Color.blue(colours[i - 1]));
            }
        }
        assertEquals(0, Color.blue(colours[1]));
        assertTrue(Color.blue(colours[3]) > 200);
    }

    @Test
    public void overlayClampsIntensityAndDimAndKeepsAbsentValues() {
        Prefs.putInt("in", 100);
        Prefs.putInt("dim", 100);
        // Started with a plain intent, the saved 100s are capped: intensity gives alpha 204, 80
        // percent of 255, and dim gives 191, 75 percent truncated from 191.25.
        BackService service = run(BackService.class, new Intent(app, BackService.class));
        assertEquals(204, Color.alpha(overlayColor(R.id.e1)));
        assertEquals(191, Color.alpha(overlayColor(R.id.e2)));

        // A negative intensity clamps to alpha 0, while -1 for dim counts as absent, so the saved
        // 100 and its alpha stay.
        service.onStartCommand(new Intent().putExtra("in", -5).putExtra("dim", -1), 0, 2);
        assertEquals(0, Color.alpha(overlayColor(R.id.e1)));
        assertEquals(100, Prefs.getInt("dim", 0));
        assertEquals(191, Color.alpha(overlayColor(R.id.e2)));
    }

    @Test
    public void presetFieldsFallBackToTheirDefaultsOneByOne() {
        // Saving one field leaves warmth and dim at preset 2's defaults 1800 and 10, and marks
        // only that preset as changed until reset.
        PresetStore.savePreference(2, "in", 70);
        PresetStore.Preset preset = PresetStore.loadPreset(2);
        assertEquals(1800, preset.colorTemp);
        assertEquals(70, preset.intensity);
        assertEquals(10, preset.dimLevel);
        assertFalse(PresetStore.isDefaultPreset(2));
        assertTrue(PresetStore.isDefaultPreset(3));
        PresetStore.resetPreset(2);
        assertTrue(PresetStore.isDefaultPreset(2));
    }

    @Test
    public void stateReceiverSwitchesSilentlyAndIgnoresAFinishedScreen() {
        Prefs.putBoolean("isON", true);
        MainActivity activity = launch();
        SwitchCompat filter = activity.findViewById(R.id.dk);
        SwitchCompat timer = activity.findViewById(R.id.di);
        // The first action unchecks the filter switch and disables the timer switch on the open
        // screen; clicking the filter afterwards still starts BackService.
        app.sendBroadcast(new Intent("47faebd3b5fee8932110a87abcded8e55c1a"));
        idle(0);
        assertFalse(filter.isChecked());
        assertFalse(timer.isEnabled());
        click(filter);
        assertNotNull(nextStart(BackService.class));

        // The second action carries the time left in milliseconds: 42000 checks the timer and
        // shows "00:42"; without it the timer unchecks, disables and shows the pause label.
        app.sendBroadcast(new Intent("3b5feeabcded8931a47faebd2110a878e55c").putExtra("leftTime", 42000L));
        idle(0);
        assertTrue(timer.isChecked());
        assertEquals("00:42", timer.getText().toString());
        app.sendBroadcast(new Intent("3b5feeabcded8931a47faebd2110a878e55c"));
        idle(0);
        assertFalse(timer.isChecked());
        assertFalse(timer.isEnabled());
        assertEquals("Pause 60 s", timer.getText().toString());

        // After finish, the broadcast no longer changes the timer.
        activity.finish();
        app.sendBroadcast(new Intent("3b5feeabcded8931a47faebd2110a878e55c").putExtra("leftTime", 5000L));
        idle(0);
        assertFalse(timer.isChecked());
    }
}

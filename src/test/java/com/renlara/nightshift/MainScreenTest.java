/*
 * Tests MainActivity under Robolectric: restoring saved state on launch, the filter switch
 * starting and stopping BackService, the warmth, intensity and dim bars writing Prefs and the
 * current preset, scene cards, the foldable panel, the guide card, back handling and the saved
 * language. Services are checked by running their recorded starts and reading the overlay windows
 * and foreground notifications.
 */
package com.renlara.nightshift;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;

import com.renlara.nightshift.preset.PresetStore;
import com.renlara.nightshift.service.BackService;
import com.renlara.nightshift.service.CloseService;
import com.renlara.nightshift.utils.CheckableFrameLayout;
import com.renlara.nightshift.utils.ColorTempUtils;
import com.renlara.nightshift.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nightshift.bluelightfilter.nightmode.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    @Test
    public void launchRestoresStateOpensGuideAndAsksForPermission() {
        // Saved before launch: filter on, preset 1 selected with its intensity changed to 60, and
        // a custom start time.
        Prefs.putBoolean("isON", true);
        Prefs.putString("timeS", "21:30");
        PresetStore.setCurrentSelected(1);
        PresetStore.savePreference(1, "in", 60);
        MainActivity activity = launch();

        SwitchCompat filter = activity.findViewById(R.id.dk);
        assertTrue(filter.isChecked());
        assertEquals("Filter on", filter.getText().toString());
        assertTrue(((CheckableFrameLayout) activity.findViewById(R.id.d0)).isChecked());
        // In every asserted pair the warmth bar's progress is 1000 below the Kelvin value: 2400
        // with 3400K, 800 with 1800 K, 3000 with 4000K.
        assertEquals(2400, ((SeekBar) activity.findViewById(R.id.d7)).getProgress());
        assertEquals("3400K Relaxing", text(activity, R.id.d5));
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.d_)).getProgress());
        // R.id.cx, the reset button, shows because preset 1 no longer matches its defaults.
        assertEquals(View.VISIBLE, visibility(activity, R.id.cx));
        assertEquals("21:30", text(activity, R.id.df));
        // The end time was not saved, so its default shows.
        assertEquals("08:00", text(activity, R.id.dh));

        // The guide was never marked shown, so launch opens it with the start flag.
        Intent guide = nextActivity();
        assertEquals(HelpActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("start", false));

        // The permission dialog is posted with a delay: none right after launch, one showing after
        // a second.
        assertNull(dialog());
        idle(1);
        Dialog permission = dialog();
        assertTrue(permission.isShowing());
        // Its button starts the overlay settings for result, aimed at this app's package.
        click(((AlertDialog) permission).getButton(Dialog.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:nightshift.bluelightfilter.nightmode", settings.getDataString());
    }

    @Test
    public void filterSwitchRunsTheOverlayAndThenTheOffNotification() {
        Prefs.putInt("ct", 2500);
        Prefs.putInt("in", 40);
        Prefs.putInt("dim", 20);
        MainActivity activity = launch();
        click(activity.findViewById(R.id.dk));
        assertTrue(Prefs.getBoolean("isON", false));

        // Robolectric only records startService calls, so the recorded start is run by hand.
        BackService service = run(BackService.class, nextStart(BackService.class));
        assertEquals("Night Mode On", title(service));
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
        assertEquals("Stop", actions[0].title);
        assertEquals("Pause 60s", actions[1].title);
        // Intensity 40 gives the tint alpha 102, 40 percent of 255, over the 2500 K colour; dim 20
        // gives black with alpha 51.
        int warm = ColorTempUtils.toColor(2500);
        assertEquals(Color.argb(102, Color.red(warm), Color.green(warm), Color.blue(warm)), overlayColor(R.id.e1));
        assertEquals(Color.argb(51, 0, 0, 0), overlayColor(R.id.e2));

        click(activity.findViewById(R.id.dk));
        assertFalse(Prefs.getBoolean("isON", true));
        assertTrue(wasStopped(BackService.class));
        // run never destroys the service, so onDestroy is called by hand before the CloseService
        // start is read.
        service.onDestroy();
        assertEquals("Night Mode Off", title(run(CloseService.class, nextStart(CloseService.class))));
    }

    @Test
    public void barsUpdateLabelsPrefsSceneAndOverlay() {
        MainActivity activity = launch();
        ((SeekBar) activity.findViewById(R.id.d7)).setProgress(3000);
        // One warmth change updates the label and Prefs, shows the reset button and starts
        // BackService with the new "ct" extra.
        assertEquals("4000K Energizing", text(activity, R.id.d5));
        assertEquals(4000, Prefs.getInt("ct", 0));
        assertEquals(View.VISIBLE, visibility(activity, R.id.cx));
        Intent intent = nextStart(BackService.class);
        assertEquals(4000, intent.getIntExtra("ct", 0));
        BackService service = run(BackService.class, intent);
        // Masking with 0xFFFFFF drops alpha, so only the tint colour is compared.
        assertEquals(ColorTempUtils.toColor(4000) & 0xFFFFFF, overlayColor(R.id.e1) & 0xFFFFFF);

        ((SeekBar) activity.findViewById(R.id.d_)).setProgress(60);
        ((SeekBar) activity.findViewById(R.id.dc)).setProgress(30);
        assertEquals("60%", text(activity, R.id.d8));
        assertEquals("30%", text(activity, R.id.da));
        assertEquals(60, Prefs.getInt("in", 0));
        assertEquals(30, Prefs.getInt("dim", 0));
        // The bars also save into preset 0, current when none was chosen.
        PresetStore.Preset preset = PresetStore.loadPreset(0);
        assertEquals(4000, preset.colorTemp);
        assertEquals(60, preset.intensity);
        assertEquals(30, preset.dimLevel);
        // Each bar records its own start: the intensity bar's is skipped and the dim bar's is
        // delivered to the running service as start id 2.
        nextStart(BackService.class);
        service.onStartCommand(nextStart(BackService.class), 0, 2);
        // 153 and 76 are 60 and 30 percent of 255, the second truncated from 76.5.
        assertEquals(153, Color.alpha(overlayColor(R.id.e1)));
        assertEquals(76, Color.alpha(overlayColor(R.id.e2)));
    }

    @Test
    public void scenesLoadTheirPresetAndClearResetsIt() {
        MainActivity activity = launch();
        SeekBar warmth = activity.findViewById(R.id.d7);
        CheckableFrameLayout candle = activity.findViewById(R.id.d1);
        // The candle card is scene 2: choosing it unchecks R.id.cz and loads its defaults, 1800 K
        // as progress 800, intensity 50 and dim 10, so the reset button hides.
        click(candle);
        assertTrue(candle.isChecked());
        assertFalse(((CheckableFrameLayout) activity.findViewById(R.id.cz)).isChecked());
        assertEquals(2, PresetStore.getCurrentSelected());
        assertEquals(800, warmth.getProgress());
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.d_)).getProgress());
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.dc)).getProgress());
        assertEquals(View.GONE, visibility(activity, R.id.cx));

        // Leaving the defaults shows the reset button; clicking it restores them and hides it
        // again.
        warmth.setProgress(1500);
        assertEquals(View.VISIBLE, visibility(activity, R.id.cx));
        click(activity.findViewById(R.id.cx));
        assertEquals(800, warmth.getProgress());
        assertTrue(PresetStore.isDefaultPreset(2));
        assertEquals(View.GONE, visibility(activity, R.id.cx));
    }

    @Test
    public void foldedPanelIsRememberedAcrossLaunches() {
        MainActivity activity = launch();
        // Folding hides the panel and saves "mbshq"; the next launch reads it to start folded,
        // with the fold control hidden and the unfold control offered.
        click(activity.findViewById(R.id.cw));
        assertEquals(View.GONE, visibility(activity, R.id.d4));
        assertTrue(Prefs.getBoolean("mbshq", false));

        activity = launch();
        assertEquals(View.GONE, visibility(activity, R.id.d4));
        assertEquals(View.GONE, visibility(activity, R.id.cw));
        click(activity.findViewById(R.id.cv));
        assertEquals(View.VISIBLE, visibility(activity, R.id.d4));
        assertEquals(View.GONE, visibility(activity, R.id.cv));
        assertFalse(Prefs.getBoolean("mbshq", true));
    }

    @Test
    public void guideCardDismissesTurnsOnAndOpensGuide() {
        // With the guide marked shown, launch opens nothing, so the next started activity comes
        // from the card.
        Prefs.putBoolean("helpShowed", true);
        MainActivity activity = launch();
        click(activity.findViewById(R.id.cr));
        assertEquals(HelpActivity.class.getName(), nextActivity().getComponent().getClassName());
        // R.id.cp only hides the card and saves "dismissGuide"; no BackService start is recorded.
        click(activity.findViewById(R.id.cp));
        assertEquals(View.GONE, visibility(activity, R.id.cn));
        assertTrue(Prefs.getBoolean("dismissGuide", false));
        assertNull(nextStart(BackService.class));

        Prefs.putBoolean("dismissGuide", false);
        activity = launch();
        // R.id.cs hides the card and turns the filter on; a later launch keeps the card hidden.
        click(activity.findViewById(R.id.cs));
        assertEquals(View.GONE, visibility(activity, R.id.cn));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.dk)).isChecked());
        assertNotNull(nextStart(BackService.class));
        assertEquals(View.GONE, visibility(launch(), R.id.cn));
    }

    @Test
    public void backClosesTheDrawerThenTwoPressesFinish() {
        Prefs.putBoolean("helpShowed", true);
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.cd);
        // Opened without animation, so the first back press only has to close it.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The drawer slides shut as it is drawn; this steps its frames.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer closed, the first press shows a toast and keeps the activity; the second
        // finishes it.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // On a fresh activity, the options item R.id.ef also opens the guide.
        shadowOf(launch()).clickMenuItem(R.id.ef);
        assertEquals(HelpActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void savedLanguageSetsTheLocale() {
        // The saved language index is applied to the resources' configuration during launch.
        Prefs.putInt("language", 7);
        assertEquals("fr", launch().getResources().getConfiguration().locale.getLanguage());
    }
}

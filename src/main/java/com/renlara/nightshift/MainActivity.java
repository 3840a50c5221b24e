/*
 * Drives the screen filter from one screen: a power switch, five scene presets, seek bars for
 * warmth, intensity and dimming, a start/end schedule and a pause timer. Settings persist in Prefs
 * and, per scene, in PresetStore, and each change reaches BackService as a startService intent
 * carrying the changed key and value, while turning the filter off calls stopService. The
 * ignoreSwitchEvent flag lets code flip the power switch without onCheckedChanged starting or
 * stopping the filter a second time. StateReceiver mirrors broadcasts from other components into
 * the power and timer switches, and onResume schedules an overlay-permission check one second
 * later.
 */
package com.renlara.nightshift;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renlara.base.analytics.Analytics;
import com.renlara.base.ui.util.DialogUtils;
import com.renlara.nightshift.preset.PresetStore;
import com.renlara.nightshift.service.BackService;
import com.renlara.nightshift.service.CloseService;
import com.renlara.nightshift.service.PauseService;
import com.renlara.nightshift.utils.CheckableFrameLayout;
import com.renlara.nightshift.utils.OverlayPermission;
import com.renlara.nightshift.utils.Prefs;
import com.renlara.nightshift.utils.ScheduleUtil;

import java.util.Locale;

import nightshift.bluelightfilter.nightmode.R;

/**
 * The main screen
 */
public class MainActivity extends DrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Scene views in order; an index into this array is the scene number passed to PresetStore and
     * changeScene.
     */
    private static final int[] sceneIconIds = {R.id.cz, R.id.d0, R.id.d1, R.id.d2, R.id.d3};

    private MenuItem nightMenuItem;
    private CompoundButton notiMenuToggle;

    private View advancedPanel, showPanelButton, hidePanelButton, clearSceneButton;
    private CheckableFrameLayout[] sceneLayouts;
    private ViewGroup rootGroup;

    private SwitchCompat nightSwitch;
    /**
     * Set just before a programmatic setChecked on the power switch; the handler clears it and
     * skips enableFilter/stopFilter, and every setter first checks isChecked so the flag is only
     * raised when the state really changes.
     */
    private boolean ignoreSwitchEvent;

    private View startTimeView, endTimeView;
    private TextView startTimeText, endTimeText;

    private TextView warmthLabel, intensityLabel, dimLabel;
    private SeekBar warmthBar, intensityBar, dimBar;
    private SwitchCompat timerSwitch;
    /**
     * True while PauseService counts down; set by startPauseService and the countdown broadcast,
     * cleared by cancelTimer and the finish broadcasts.
     */
    private boolean timerRunning;
    private BroadcastReceiver screenReceiver;

    @Override
    protected String getAnalyticsScreenName() {
        return "Home";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure help screen is opened at the very first time.
        if(!Prefs.getBoolean("helpShowed", false)) {
            // HelpActivity writes helpShowed when it is destroyed, so this launch happens until
            // the guide has been closed once.
            startActivity(new Intent(this, HelpActivity.class).putExtra("start", true));
        }

        // Add first-hand guides at the first time opened.
        if(Prefs.getBoolean("dismissGuide", false)) {
            findViewById(R.id.cn).setVisibility(View.GONE);
        }else {
            findViewById(R.id.cp).setOnClickListener(this);
            findViewById(R.id.cs).setOnClickListener(this);
            findViewById(R.id.cr).setOnClickListener(this);
        }

        // Initialize the night mode power switch
        nightSwitch = (SwitchCompat) findViewById(R.id.dk);
        // Restored before the listener is attached, so loading the saved state does not call
        // enableFilter.
        nightSwitch.setChecked(Prefs.getBoolean("isON", false));
        nightSwitch.setText(nightSwitch.isChecked() ? R.string.bb : R.string.ba);
        nightSwitch.setOnCheckedChangeListener(this);

        // Start CloseService when its notification option is enabled and the filter is off
        boolean isNotiB = Prefs.getBoolean("notiB", true);
        if(isNotiB && !nightSwitch.isChecked()) {
            // CloseService is started with notiB only while the filter is off.
            startService(new Intent(this, CloseService.class).putExtra("notiB", true));
        }

        // Initialize the scenes
        setupScenes();

        // Initialize the color warmth settings
        warmthLabel = (TextView) findViewById(R.id.d5);
        intensityLabel = (TextView) findViewById(R.id.d8);
        dimLabel = (TextView) findViewById(R.id.da);

        // setupScenes has already set currentScene, so this loads the selected scene's preset; it
        // must run before this line.
        PresetStore.Preset preset = PresetStore.loadPreset(currentScene);
        warmthBar = (SeekBar) findViewById(R.id.d7);
        final int temp = preset.colorTemp;
        // A value of -1 leaves the bar at its layout default. Otherwise the bar holds temperature
        // minus 1000, so 2700 gives progress 1700 and the label "2700K Relaxing", while anything
        // from 3500 up reads Energizing.
        if(temp!=-1) {
            warmthLabel.setText(temp + "K " + (temp < 3500 ? "Relaxing" : "Energizing"));
            warmthBar.setProgress(temp - 1000);
        }
        warmthBar.setOnSeekBarChangeListener(this);
        // Posted because the bar and label have no width until laid out, and positionLabel depends
        // on getWidth.
        warmthBar.post(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()) {
                    positionLabel(warmthBar, warmthLabel, warmthBar.getProgress());
                }
            }
        });

        // Initialize the screen intensity settings
        intensityBar = (SeekBar) findViewById(R.id.d_);
        final int screenIntensity = preset.intensity;
        // As with warmth, -1 means no stored value, and progress maps directly to the percent
        // shown.
        if(screenIntensity!=-1) {
            intensityBar.setProgress(screenIntensity);
            intensityLabel.setText(screenIntensity + "%");
        }
        intensityBar.setOnSeekBarChangeListener(this);
        warmthBar.post(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()) {
                    positionLabel(intensityBar, intensityLabel, intensityBar.getProgress());
                }
            }
        });

        // Initialize the dim background settings
        dimBar = (SeekBar) findViewById(R.id.dc);
        final int dimLevel = preset.dimLevel;
        if(dimLevel!=-1) {
            dimBar.setProgress(dimLevel);
            dimLabel.setText(dimLevel + "%");
        }
        dimBar.setOnSeekBarChangeListener(this);
        dimBar.post(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()) {
                    positionLabel(dimBar, dimLabel, dimBar.getProgress());
                }
            }
        });

        // Initialize the schedule settings
        startTimeText = (TextView) findViewById(R.id.df);
        endTimeText = (TextView) findViewById(R.id.dh);
        // Stored as HH:mm; the time picker later splits this text on the colon, so both defaults
        // keep that form.
        startTimeText.setText(Prefs.getString("timeS", "22:00"));
        endTimeText.setText(Prefs.getString("timeE", "08:00"));
        startTimeView = findViewById(R.id.de);
        startTimeView.setOnClickListener(this);
        endTimeView = findViewById(R.id.dg);
        endTimeView.setOnClickListener(this);

        SwitchCompat onOffSwitch = (SwitchCompat) findViewById(R.id.dd);
        // Set before the listener is attached, so restoring it does not rewrite Prefs or
        // reschedule alarms.
        onOffSwitch.setChecked(Prefs.getBoolean("timeOn", false));
        if(onOffSwitch.isChecked()) {
            startTimeView.setVisibility(View.VISIBLE);
            endTimeView.setVisibility(View.VISIBLE);
        }else {
            startTimeView.setVisibility(View.GONE);
            endTimeView.setVisibility(View.GONE);
        }
        onOffSwitch.setOnCheckedChangeListener(this);

        timerSwitch = (SwitchCompat) findViewById(R.id.di);
        // The timer can only be used while the filter is on; onCheckedChanged keeps it enabled
        // during a running timer as well.
        timerSwitch.setEnabled(nightSwitch.isChecked());
        timerSwitch.setOnCheckedChangeListener(this);

        nightMenuItem = ((NavigationView)findViewById(R.id.ce)).getMenu().findItem(R.id.eg);
        // The pause menu item is shown only while the filter is on, matching handleMenuItemId,
        // which returns false for it when the filter is off.
        nightMenuItem.setVisible(nightSwitch.isChecked());

        notiMenuToggle =(CompoundButton) MenuItemCompat.getActionView(((NavigationView)findViewById(R.id.ce)).getMenu().findItem(R.id.eh));
        notiMenuToggle.setChecked(isNotiB);
        // Also toggled from handleMenuItemId, so a menu tap and a direct toggle both save notiB
        // and notify CloseService.
        notiMenuToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                Prefs.putBoolean("notiB", checked);
                startService(new Intent(MainActivity.this, CloseService.class).putExtra("notiB", checked));
            }
        });

        screenReceiver = new StateReceiver();
        // onReceive matches the second and third actions by name; any other action, including this
        // first one, is handled as a countdown update.
        registerReceiver(screenReceiver, new IntentFilter("3b5feeabcded8931a47faebd2110a878e55c"));
        registerReceiver(screenReceiver, new IntentFilter("47faebd3b5fee8932110a87abcded8e55c1a"));
        registerReceiver(screenReceiver, new IntentFilter("110a87abcded47faebd3b5fee89328e55c1a"));

        // onResume uses this handler, which is safe because onCreate always finishes before
        // onResume.
        mainHandler = new Handler(getMainLooper());
    }

    /**
     * Initialize the scenes
     */
    private void setupScenes() {
        // Wires the advanced-panel buttons and the scene views, checks the stored scene and
        // applies the saved panel visibility.
        advancedPanel = findViewById(R.id.d4);
        showPanelButton = findViewById(R.id.cv);
        hidePanelButton = findViewById(R.id.cw);
        clearSceneButton = findViewById(R.id.cx);
        showPanelButton.setOnClickListener(this);
        hidePanelButton.setOnClickListener(this);
        clearSceneButton.setOnClickListener(this);

        // A tap checks only the tapped scene and unchecks the rest; the loop counter becomes the
        // scene number that is loaded and saved as the current selection.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = 0;
                for (CheckableFrameLayout checkableFrameLayout : sceneLayouts) {
                    if (view == checkableFrameLayout) {
                        checkableFrameLayout.setChecked(true);
                        changeScene(index);
                        PresetStore.setCurrentSelected(index);
                    } else {
                        checkableFrameLayout.setChecked(false);
                    }
                    index ++;
                }
            }
        };
        currentScene = PresetStore.getCurrentSelected();
        sceneLayouts = new CheckableFrameLayout[sceneIconIds.length];
        for(int i=0; i<sceneIconIds.length; i++) {
            sceneLayouts[i] = (CheckableFrameLayout) findViewById(sceneIconIds[i]);
            sceneLayouts[i].setOnClickListener(listener);
            if(currentScene==i) {
                sceneLayouts[i].setChecked(true);
            }
        }

        // The clear button appears only when the scene differs from its defaults.
        if(!PresetStore.isDefaultPreset(currentScene)) {
            clearSceneButton.setVisibility(View.VISIBLE);
        }
        // mbshq is true while the panel is collapsed (written by the hide button), which overrides
        // the clear button shown above.
        if(Prefs.getBoolean("mbshq", false)) {
            showPanelButton.setVisibility(View.VISIBLE);
            hidePanelButton.setVisibility(View.GONE);
            clearSceneButton.setVisibility(View.GONE);
            advancedPanel.setVisibility(View.GONE);
        }
    }

    /**
     * -1 means no scene is loaded, so changeScene with any index reloads; the reset action depends
     * on this.
     */
    private int currentScene = -1;
    private void changeScene(int newScene) {
        // Picking the scene already shown does nothing, so its bars and service keep their values.
        if(currentScene!=newScene) {
            System.err.println("======== change to scene : " + newScene);
            currentScene = newScene;
            PresetStore.Preset preset = PresetStore.loadPreset(currentScene);

            // Each setProgress that changes a value fires onProgressChanged, which saves the value
            // and sends it to BackService; a stored 4000 K becomes progress 3000.
            warmthBar.setProgress(preset.colorTemp - 1000);
            intensityBar.setProgress(preset.intensity);
            dimBar.setProgress(preset.dimLevel);
        }
    }

    private boolean resumed;
    /**
     * Shows the overlay permission dialog only if the screen is still resumed, the permission is
     * missing and no dialog is already showing.
     */
    private Runnable permissionCheck = new Runnable() {
        @Override
        public void run() {
            if(resumed && !OverlayPermission.hasPermission(MainActivity.this)) {
                if(permissionDialog == null || !permissionDialog.isShowing()) {
                    permissionDialog = OverlayPermission.showPermissionDialog(MainActivity.this, 119);
                }
            }
        }
    };

    private Handler mainHandler;
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Removing first keeps repeated resumes from stacking several pending checks.
        mainHandler.removeCallbacks(permissionCheck);
        mainHandler.postDelayed(permissionCheck, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private Dialog permissionDialog;

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive its activity window.
        if(permissionDialog != null) {
            permissionDialog.dismiss();
        }
        unregisterReceiver(screenReceiver);
        screenReceiver = null;
        super.onDestroy();
        rootGroup = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.ef) {

            startActivity(new Intent(MainActivity.this, HelpActivity.class));
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean handleMenuItemId(int itemId) {
        switch (itemId) {
            case R.id.eg:
                if(nightSwitch.isChecked()) {
                    if(!timerRunning) {
                        // startPauseService turns the filter off for the pause, so the item does
                        // nothing when a timer is already running.
                        startPauseService();
                    }
                    break;
                }
                return false;
            case R.id.eh:
                // Flipping the action view fires its listener, which saves notiB and restarts
                // CloseService with the new value.
                notiMenuToggle.setChecked(!notiMenuToggle.isChecked());
                break;

            case R.id.ei:
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                break;
            case R.id.ej:
                startActivity(new Intent(MainActivity.this, TipsActivity.class));
                break;
            case R.id.el:
                DialogUtils.showFeedbackDialog(MainActivity.this);
                break;
            case R.id.em:
                DialogUtils.showRateDialog(MainActivity.this);
                break;
            case R.id.en:
                DialogUtils.shareApp(MainActivity.this);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.cp:
                Prefs.putBoolean("dismissGuide", true);
                findViewById(R.id.cn).setVisibility(View.GONE);
                break;
            case R.id.cr:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.cs:
                Prefs.putBoolean("dismissGuide", true);
                findViewById(R.id.cn).setVisibility(View.GONE);

                // Besides hiding the guide, this action turns the filter on if it is off.
                if(!nightSwitch.isChecked()) {
                    enableFilter(null, 0);
                }
                break;
            case R.id.cv:
                showPanelButton.setVisibility(View.GONE);
                hidePanelButton.setVisibility(View.VISIBLE);
                if(!PresetStore.isDefaultPreset(currentScene)) {
                    clearSceneButton.setVisibility(View.VISIBLE);
                }
                advancedPanel.setVisibility(View.VISIBLE);

                Prefs.putBoolean("mbshq", false);
                break;
            case R.id.cw:
                showPanelButton.setVisibility(View.VISIBLE);
                hidePanelButton.setVisibility(View.GONE);
                clearSceneButton.setVisibility(View.GONE);
                advancedPanel.setVisibility(View.GONE);

                Prefs.putBoolean("mbshq", true);
                break;
            case R.id.cx:
                // currentScene is cleared first so changeScene does not return early for the same
                // index and reloads the freshly reset preset.
                int scene = currentScene;
                currentScene = -1;
                PresetStore.resetPreset(scene);
                changeScene(scene);
                break;
            case R.id.de:
            case R.id.dg:
                final boolean isStart = view.getId() == R.id.de;
                final TextView timeLabel = isStart ? startTimeText : endTimeText;
                // Parses the label's HH:mm text to seed a 24-hour picker.
                String[] timeParts = timeLabel.getText().toString().split(":");
                new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Locale.ENGLISH keeps ASCII digits so the label parses back later; hour 7
                        // and minute 5 become "07:05".
                        final String time = String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minute);
                        timeLabel.setText(time);
                        Prefs.putString(isStart ? "timeS" : "timeE", time);
                        ScheduleUtil.updateAlarms(MainActivity.this);
                    }
                }, Integer.valueOf(timeParts[0].trim()), Integer.valueOf(timeParts[1].trim()), true).show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
        switch (compoundButton.getId()) {
            case R.id.dk:
                nightSwitch.setText(on ? R.string.bb : R.string.ba);
                // The timer switch stays enabled while a timer runs, even though the pause turned
                // the filter off.
                timerSwitch.setEnabled(on || timerRunning);

                nightMenuItem.setVisible(on);

                // A programmatic change only updates the text, menu and timer switch; the filter
                // service is left alone.
                if(ignoreSwitchEvent) {
                    ignoreSwitchEvent = false;
                }else if(on) {
                    enableFilter(null, 0);
                } else {
                    stopFilter();
                }
                break;
            case R.id.dd:
                Prefs.putBoolean("timeOn", on);
                if(on) {
                    startTimeView.setVisibility(View.VISIBLE);
                    endTimeView.setVisibility(View.VISIBLE);

                    // Change schedule switch, will turn on the screen filter immediately if controlled by the schedule.
                    if(ScheduleUtil.isInScheduledTime()) {
                        enableFilter(null, 0);
                    }
                }else {
                    startTimeView.setVisibility(View.GONE);
                    endTimeView.setVisibility(View.GONE);
                }
                ScheduleUtil.updateAlarms(this);
                break;
            case R.id.di:
                if(on) {
                    // A timer starts only while the filter is on and no timer runs;
                    // startPauseService then turns the filter off.
                    if(nightSwitch.isChecked() && !timerRunning) {
                        startPauseService();
                    }
                }else if(timerRunning) {
                    // Switching the timer off by hand cancels it and turns the filter back on.
                    cancelTimer(true);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.d7:
                // The warmth bar is offset by 1000: progress 2500 gives 3500 K, which is the first
                // value labelled Energizing.
                int colorTemp = progress + 1000;
                warmthLabel.setText(colorTemp + "K " + (colorTemp < 3500 ? "Relaxing" : "Energizing"));
                Prefs.putInt("ct", colorTemp);
                enableFilter("ct", colorTemp);

                PresetStore.savePreference(currentScene, "ct", colorTemp);
                clearSceneButton.setVisibility(PresetStore.isDefaultPreset(currentScene) ? View.GONE : View.VISIBLE);
                positionLabel(seekBar, warmthLabel, colorTemp - 1000);
                break;
            case R.id.d_:
                intensityLabel.setText(progress + "%");
                Prefs.putInt("in", progress);
                enableFilter("in", progress);

                PresetStore.savePreference(currentScene, "in", progress);
                clearSceneButton.setVisibility(PresetStore.isDefaultPreset(currentScene) ? View.GONE : View.VISIBLE);
                positionLabel(seekBar, intensityLabel, progress);
                break;
            case R.id.dc:
                dimLabel.setText(progress + "%");
                Prefs.putInt("dim", progress);
                enableFilter("dim", progress);

                PresetStore.savePreference(currentScene, "dim", progress);
                clearSceneButton.setVisibility(PresetStore.isDefaultPreset(currentScene) ? View.GONE : View.VISIBLE);
                positionLabel(seekBar, dimLabel, progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        Analytics.trackScreen("Top", "Drawer");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Centres the label over the thumb and keeps it inside the bar's right edge. For example, with
     * a width of 600, padding of 20 on each side, max 100, x 0 and a label width of 80: progress 50
     * gives thumbX = 300 and setX 260, while progress 100 gives thumbX = 580, which overflows, so
     * setX is 520.
     */
    private static void positionLabel(SeekBar seekBar, TextView label, int progress) {
        int leftPadding = seekBar.getPaddingLeft();
        int rightPadding = seekBar.getPaddingRight();
        float thumbX = leftPadding + ((float) (seekBar.getWidth() - leftPadding - rightPadding) * progress / seekBar.getMax() + seekBar.getX());
        float rightEdge = seekBar.getX() + seekBar.getWidth();
        if(thumbX + label.getWidth() / 2f > rightEdge) {
            label.setX(rightEdge - label.getWidth());
        }else {
            label.setX(thumbX - label.getWidth() / 2f);
        }
    }

    /**
     * Raises ignoreSwitchEvent so turning the switch on here does not call enableFilter again. The
     * running timer is cancelled without restarting, because the filter has just been started.
     */
    private void enableFilter(String extraKey, int extra) {
        if(!nightSwitch.isChecked()) {
            ignoreSwitchEvent = true;
            nightSwitch.setChecked(true);
        }
        startFilterWithExtra(this, extraKey, extra);
        if(timerRunning) {
            cancelTimer(false);
        }
    }

    private void stopFilter() {
        if(nightSwitch.isChecked()) {
            ignoreSwitchEvent = true;
            nightSwitch.setChecked(false);
        }
        // Called from the switch handler and from startPauseService; the guard above is false when
        // the switch itself triggered the call.
        stopFilterService(this);
    }

    private void startPauseService() {
        // timerRunning is set before stopFilter so the power switch handler computes on ||
        // timerRunning as true and keeps the timer switch enabled.
        timerRunning = true;
        startService(new Intent(this, PauseService.class));
        stopFilter();
    }

    /**
     * timerRunning is cleared before unchecking the timer switch, so its handler sees no running
     * timer and does not cancel a second time.
     */
    private void cancelTimer(boolean startFilter) {
        timerRunning = false;
        stopService(new Intent(this, PauseService.class));
        timerSwitch.setText(R.string.bj);
        if(!timerSwitch.isEnabled()) {
            timerSwitch.setEnabled(true);
        }
        timerSwitch.setChecked(false);
        if(startFilter) {
            enableFilter(null, 0);
        }
    }

    private static void startFilterWithExtra(Context context, String extraKey, int extra) {
        // isON is written before the service starts; onCreate reads it to restore the power
        // switch.
        Prefs.putBoolean("isON", true);
        Intent intent = new Intent(context, BackService.class);
        if(extraKey != null) {
            intent.putExtra(extraKey, extra);
        }
        context.startService(intent);
    }

    /**
     * Static entry points that start or stop the filter and update isON without needing this
     * activity.
     */
    public static void startFilterService(Context context) {
        startFilterWithExtra(context, null, 0);
    }

    public static void stopFilterService(Context context) {
        Prefs.putBoolean("isON", false);
        context.stopService(new Intent(context, BackService.class));
    }

    /**
     * Keeps the switches in step with state changes made outside this screen, and ignores
     * broadcasts once the activity is finishing.
     */
    public class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isFinishing()) {
                // The filter was stopped elsewhere, so only the switch is updated and stopFilter
                // is not run again.
                if("47faebd3b5fee8932110a87abcded8e55c1a".equals(intent.getAction())) {
                    // Turn the switch off without handling the change again.
                    if(nightSwitch != null && nightSwitch.isChecked()) {
                        ignoreSwitchEvent = true;
                        nightSwitch.setChecked(false);
                    }
                }else if("110a87abcded47faebd3b5fee89328e55c1a".equals(intent.getAction())) {
                    // Treated as the end of the timer: it clears the timer state and shows the
                    // filter on, without sending another start to BackService.
                    timerRunning = false;
                    if(timerSwitch.isEnabled()) {
                        timerSwitch.setEnabled(false);
                    }
                    if(timerSwitch.isChecked()) {
                        timerSwitch.setChecked(false);
                    }
                    timerSwitch.setText(R.string.bj);
                    if(!nightSwitch.isChecked()) {
                        ignoreSwitchEvent = true;
                        nightSwitch.setChecked(true);
                    }
                }else {
                    // leftTime is in milliseconds and shown as seconds, so 42000 displays "00:42".
                    long leftTime = intent.getLongExtra("leftTime", 0);
                    if(leftTime > 0) {
                        timerRunning = true;

                        if(!timerSwitch.isEnabled()) {
                            timerSwitch.setEnabled(true);
                        }
                        if(!timerSwitch.isChecked()) {
                            timerSwitch.setChecked(true);
                        }
                        timerSwitch.setText(String.format(Locale.ENGLISH, "00:%02d", leftTime / 1000));
                    }else {
                        timerRunning = false;
                        if(timerSwitch.isEnabled()) {
                            timerSwitch.setEnabled(false);
                        }
                        if(timerSwitch.isChecked()) {
                            timerSwitch.setChecked(false);
                        }
                        timerSwitch.setText(R.string.bj);
                        if(!nightSwitch.isChecked()) {
                            ignoreSwitchEvent = true;
                            nightSwitch.setChecked(true);
                        }
                    }
                }
            }
        }
    }

}

/*
 * Shared setup for the Robolectric tests: it resets static service flags before each test and
 * offers helpers that launch MainActivity, advance the main looper, read the recorded starts and
 * stops of services and activities, run a service, and read dialogs, views and overlay windows.
 * Clicks and drawer picks idle the looper at once so posted work has run before results are
 * checked.
 */
package com.renlara.nightshift;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.renlara.nightshift.service.BackService;
import com.renlara.nightshift.service.PauseService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.function.Supplier;

import nightshift.bluelightfilter.nightmode.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches screens and runs the services that the app starts, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        // These static flags would otherwise carry one test's running service into the next.
        BackService.running = false;
        PauseService.running = false;
    }

    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void idle(long seconds) {
        // Runs every main-looper task due within the given seconds, so delayed posts such as a
        // one-second dialog fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next recorded start of that service, skipping starts of others; null when none. */
    protected Intent nextStart(Class<?> service) {
        // Starts of other services are taken off the queue and lost, so several services must be
        // read in the order they started.
        return next(shadowOf(app)::getNextStartedService, service);
    }

    protected boolean wasStopped(Class<?> service) {
        return next(shadowOf(app)::getNextStoppedService, service) != null;
    }

    private static Intent next(Supplier<Intent> queue, Class<?> service) {
        Intent intent;
        while ((intent = queue.get()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    protected static <T extends Service> T run(Class<T> service, Intent intent) {
        // Runs only create and one start with flags 0 and start id 1; the service is never
        // destroyed here, so tests call onDestroy themselves.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    protected static String title(Service service) {
        // The key is the value of Notification.EXTRA_TITLE.
        return shadowOf(service).getLastForegroundNotification().extras.getString("android.title");
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void drawer(MainActivity activity, int itemId) {
        // The item is passed straight to the activity's listener rather than tapped.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.ce)).getMenu().findItem(itemId));
        idle(0);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The colour of a part of the overlay that BackService shows. */
    protected static int overlayColor(int partId) {
        // Searches every view added through the window manager, whatever window holds the part;
        // its background must be a ColorDrawable.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            View part = view.findViewById(partId);
            if (part != null) {
                return ((ColorDrawable) part.getBackground()).getColor();
            }
        }
        throw new AssertionError("no overlay");
    }

    protected static void click(View view) {
        view.performClick();
        idle(0);
    }
}

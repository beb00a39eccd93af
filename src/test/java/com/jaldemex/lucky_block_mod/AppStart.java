/*
 * Drives MainActivity under Robolectric from the command line. start() reads the system
 * properties, starts the main screen through startMain, then replays each comma-separated tap
 * through tap() and prints the resulting screen with print(). A deque of activities serves as the
 * back stack: tap pushes any activity the current screen started and pops finished ones, and start
 * stops once the deque is empty. logLinesShown is shared by print and printLog so each ad log line
 * is printed once. The static helpers startMain, connectivity and openDialog are also used by the
 * tests.
 */
package com.jaldemex.lucky_block_mod;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The app's start. Android's host here is Robolectric: this does the host's part and no more. It
 * starts MainActivity as Android would, lets the settings answer reach the main thread, and prints
 * what the screen shows, the open dialog and the ad stand-in's log. -Dtaps=a,b,... then taps, one
 * after the other, a view by its id name (the open dialog's first; button1 is a notice's OK), a
 * menu item (action_...) or "back", and prints the screen after each. -Dqualifiers=de-rDE sets the
 * locale, -Doffline=true starts with no active network. The test command does not run this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Index of the first ad SDK log line not yet printed; printLog moves it forward, so each print
     * shows only the lines logged since the last one.
     */
    private int logLinesShown;

    @Test
    public void start() throws Exception {
        // The qualifiers must be set before the activity is built, so that its resources resolve
        // for that locale.
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        // Boolean.getBoolean is true only when the property reads "true", ignoring case. Clearing
        // the network before startMain makes startMain skip its wait.
        if (Boolean.getBoolean("offline")) {
            shadowOf(connectivity()).setActiveNetworkInfo(null);
        }
        // The top of the deque is the screen on show, so peek() is the current activity.
        Deque<Activity> screens = new ArrayDeque<>();
        screens.push(startMain());
        print(screens.peek());
        // With no taps property the default "" splits to a single empty name, which the trim check
        // skips, so only the start screen is printed; "a,,b" also skips its empty middle.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            System.out.println("> tap " + tap.trim());
            tap(screens, tap.trim());
            // Backing out of the last screen leaves nothing to print, so only the remaining ad log
            // lines are shown before stopping.
            if (screens.isEmpty()) {
                printLog();
                System.out.println("The app is closed.");
                return;
            }
            print(screens.peek());
        }
    }

    /** Starts MainActivity and, when online, waits (5 s at most) for the settings answer. */
    static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean online = connectivity().getActiveNetworkInfo() != null;
        // At most 500 rounds of 10 ms, so 5 s in all. Each round runs the main looper so the
        // posted answer can land, and the loop ends once MainActivity has set gdprCountry.
        // Offline, the loop never runs.
        for (int i = 0; online && main.gdprCountry == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return main;
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The latest dialog may already be dismissed, so callers treat only a showing dialog as open.
     */
    static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void tap(Deque<Activity> screens, String name) throws Exception {
        Activity screen = screens.peek();
        Dialog dialog = openDialog();
        // As on a device, back goes to an open dialog first and to the activity only when none is
        // showing.
        if (name.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                screen.onBackPressed();
            }
        } else if (name.startsWith("action_")) {
            // A fresh menu is filled through onCreateOptionsMenu on every tap, and the item is
            // then found by the id that its name resolves to in the app's package.
            RoboMenu menu = new RoboMenu(screen);
            screen.onCreateOptionsMenu(menu);
            screen.onOptionsItemSelected(menu.findItem(screen.getResources().getIdentifier(name, "id", screen.getPackageName())));
        } else {
            // getIdentifier returns 0 for an unknown name, so a name missing from the app's ids is
            // looked up among Android's own, such as button1 on an AlertDialog.
            int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            if (id == 0) {
                id = screen.getResources().getIdentifier(name, "id", "android");
            }
            // A view in the open dialog wins over one with the same id on the screen behind it.
            View view = dialog != null ? dialog.findViewById(id) : null;
            (view != null ? view : screen.findViewById(id)).performClick();
        }
        // Lets posted work, and posts delayed by up to 250 ms, run before the result is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));

        // An intent naming a component is built with that intent, so its extras reach the new
        // screen, and pushed. An implicit one, such as a link, is only printed because nothing
        // here handles it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        } else if (next != null) {
            System.out.println("Opens " + next.getAction() + " " + next.getData());
        }
        // Popping every finishing activity makes back on a page return to MainActivity; once
        // MainActivity itself finishes, the deque empties.
        while (!screens.isEmpty() && screens.peek().isFinishing()) {
            screens.pop();
        }
    }

    private void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printViews(screen.getWindow().getDecorView());
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("== dialog");
            printViews(dialog.getWindow().getDecorView());
        }
        printLog();
    }

    private void printLog() {
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(StartAppSDK.TAG);
        for (; logLinesShown < log.size(); logLinesShown++) {
            System.out.println("ad SDK: " + log.get(logLinesShown).msg);
        }
    }

    /**
     * A hidden view's whole subtree is skipped. Buttons extend TextView, so they print under their
     * own class name, while image buttons print their content description.
     */
    private static void printViews(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ImageButton) {
            System.out.println("  [image button] " + view.getContentDescription());
        } else if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView)view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                printViews(((ViewGroup)view).getChildAt(i));
            }
        }
    }
}

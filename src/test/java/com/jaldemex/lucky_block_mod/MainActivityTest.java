/*
 * Exercises MainActivity's start-up, consent and notices. serve() answers the settings fetch from
 * a local HTTP server, and AppStart.startMain starts the screen and waits for that answer. The
 * checks read what reached the ad SDK from ShadowLog under StartAppSDK.TAG, and what was stored
 * from the PREFS_GDRP_INFO preferences. The locale is set per test through @Config qualifiers,
 * which decides whether the consent dialog is shown. @After frees the server's port between tests.
 */
package com.jaldemex.lucky_block_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Ad SDK start, settings fetch, consent dialog, notices, menu and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Bound to the port of the app's settings URL; kept so stopServer can free that port.
     */
    private HttpServer server;
    /**
     * Query string of the last request the server saw. It is set on the server's thread and read
     * after startMain has waited for the answer.
     */
    private String query;

    /** Answers the app's settings fetch, on the port and path of its URL, with these lines. */
    private void serve(String lines) throws Exception {
        // The port and path come from the app's own settings URL, so the app's fetch reaches this
        // context unchanged. A backlog of 0 takes the system default.
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.minfokp9zc6tflurlnk));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            query = exchange.getRequestURI().getQuery();
            // The body's byte length is sent as the Content-Length, so the app reads all of the
            // lines.
            byte[] body = lines.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Null in tests that never call serve.
        if (server != null) {
            server.stop(0);
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_GDRP_INFO, Context.MODE_PRIVATE);
    }

    /**
     * Matches on a prefix because the log lines carry more text, e.g. "setUserConsent pas=true at
     * <timestamp>" matches "setUserConsent pas=true".
     */
    private static boolean adSdkWasTold(String call) {
        return ShadowLog.getLogsForTag(StartAppSDK.TAG).stream().anyMatch(item -> item.msg.startsWith(call));
    }

    /**
     * One showSplash log line per run of the ad code, so a count of 1 means it ran exactly once.
     */
    private static long splashCount() {
        return ShadowLog.getLogsForTag(StartAppSDK.TAG).stream().filter(item -> item.msg.startsWith("showSplash")).count();
    }

    /** The answer reached the ad SDK and was stored, and the ad code ran once. */
    private static void assertAnswerStored(boolean consent) {
        assertTrue(prefs().getBoolean("gdpr_dlg_shown", false));
        assertTrue(adSdkWasTold("setUserConsent pas=" + consent));
        assertEquals(1, splashCount());
    }

    @Test
    public void serverModeThreeShowsConsentThenRemoteNotice() throws Exception {
        // The first line is the mode and the second the country line. The notice's title, text and
        // link, checked below, come from the later lines.
        serve("3\n1:XX\nhttp://127.0.0.1/second\nNotice title\nNotice text\nmarket://details?id=x\n");
        MainActivity main = AppStart.startMain();
        assertTrue(adSdkWasTold("init appId=" + main.getString(R.string.strtpapkp9zc6tflcodo)));
        assertTrue(adSdkWasTold("disableSplash"));
        // The fetch sends the app id as parameter i.
        assertEquals("i=" + main.getString(R.string.aapkp9zc6tflcodo), query);

        // The locale (en-US) is outside the list: the server's '1' shows the consent dialog.
        AppStart.openDialog().findViewById(R.id.okYowqk5bgBttno).performClick();
        assertAnswerStored(true);
        assertTrue(adSdkWasTold("setAutoInterstitialPreferences AutoInterstitialPreferences(secondsBetweenAds=54)"));

        // The remote notice shows only after the main looper has run 203 ms past the consent
        // answer.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(203));
        AlertDialog notice = (AlertDialog)AppStart.openDialog();
        assertEquals("Notice title", ((TextView)notice.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Notice text", ((TextView)notice.findViewById(android.R.id.message)).getText().toString());
        // The notice's OK opens its link as an ACTION_VIEW intent.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void listedLocaleShowsConsentAndCancelStoresRefusal() throws Exception {
        AppStart.startMain();
        // With a listed locale no splash is shown before the answer; assertAnswerStored then
        // expects exactly one.
        assertEquals(0, splashCount());
        AppStart.openDialog().findViewById(R.id.cancelYowqk5bgBttno).performClick();
        assertAnswerStored(false);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void backOnConsentStoresRefusal() throws Exception {
        AppStart.startMain();
        // Back on the consent dialog counts as a refusal. Idling runs the main looper so its
        // effects land before the check.
        AppStart.openDialog().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertAnswerStored(false);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void storedAnswerSkipsConsent() throws Exception {
        // commit writes synchronously, so MainActivity reads the stored answer when it starts.
        prefs().edit().putBoolean("gdpr_dlg_shown", true).commit();
        AppStart.startMain();
        assertNull(AppStart.openDialog());
        assertEquals(1, splashCount());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void unlistedLocaleSkipsConsentAndStoresNothing() throws Exception {
        AppStart.startMain();
        assertNull(AppStart.openDialog());
        // The key is absent, not false: the question was never asked, so nothing was written.
        assertFalse(prefs().contains("gdpr_dlg_shown"));
        assertEquals(1, splashCount());
    }

    /** A non-numeric mode, or a numeric mode with no country line, keeps the locale's check. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void unusableServerAnswerKeepsLocalCheck() throws Exception {
        // "on" is a non-numeric mode, and "3" has no country line; both leave the de-DE locale's
        // "1:DE". The answer is the assertion message, so a failure names it.
        for (String answer : new String[] {"on\n0:US\n", "3\n"}) {
            serve(answer);
            MainActivity main = AppStart.startMain();
            assertEquals(answer, "1:DE", main.gdprCountry);
            Dialog consent = AppStart.openDialog();
            assertTrue(consent != null);
            consent.dismiss();
            // Frees the port so the next answer's server can bind it again.
            stopServer();
        }
    }

    @Test
    public void offlineNoticeClosesTheApp() throws Exception {
        // Cleared before startMain, so startMain does not wait for an answer.
        shadowOf(AppStart.connectivity()).setActiveNetworkInfo(null);
        MainActivity main = AppStart.startMain();
        AlertDialog notice = (AlertDialog)AppStart.openDialog();
        assertEquals(main.getString(R.string.nointconkp9zc6tflttulo), ((TextView)notice.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(main.getString(R.string.nointconkp9zc6tfltxtto), ((TextView)notice.findViewById(android.R.id.message)).getText().toString());
        // No splash while offline: the ad code does not run before the notice.
        assertEquals(0, splashCount());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The notice's OK finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuOpensLinksAndConsentOnly() throws Exception {
        MainActivity main = AppStart.startMain();
        RoboMenu menu = new RoboMenu(main);
        // Fills the menu as the system would before any item can be selected.
        main.onCreateOptionsMenu(menu);

        main.onOptionsItemSelected(menu.findItem(R.id.action_mnuabout));
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(main.getString(R.string.abottukp9zc6tflurlnk), about.getDataString());
        main.onOptionsItemSelected(menu.findItem(R.id.action_mnuprivacy));
        assertEquals(main.getString(R.string.pliccykp9zc6tflurlnk), shadowOf(main).getNextStartedActivity().getDataString());

        // The consent dialog from the menu updates the stored answer and runs no ad code again.
        main.onOptionsItemSelected(menu.findItem(R.id.action_mnuads));
        // The single splash counted by assertAnswerStored comes from start-up, so answering from
        // the menu adds none.
        AppStart.openDialog().findViewById(R.id.cancelYowqk5bgBttno).performClick();
        assertAnswerStored(false);
    }

    @Test
    public void backTellsTheAdSdkAndCloses() throws Exception {
        MainActivity main = AppStart.startMain();
        // Back is passed to the ad SDK and also finishes the activity.
        main.onBackPressed();
        assertTrue(adSdkWasTold("onBackPressed"));
        assertTrue(main.isFinishing());
    }
}

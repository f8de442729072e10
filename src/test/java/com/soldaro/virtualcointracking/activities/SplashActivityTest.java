/*
 * Checks SplashActivity's three paths. On a first run, the privacy panel appears after a short
 * delay, and the start button leads to MainActivity in a cleared task and records that the first
 * run is over. On a later run, the splash goes to MainActivity by itself and finishes. The policy
 * link opens PrivacyPolicyActivity, whose web view loads the stub server's policy page, and for a
 * time after that tap the start button does nothing. First-run state lives in the "PREFERENCE"
 * shared preferences under "FirstTimeRun".
 */
package com.soldaro.virtualcointracking.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AgainstStubServer {
    @Test
    public void firstRunShowsThePanelAndStartGoesThroughTheConsentFormToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View panel = splash.findViewById(R.id.lnPrivacyPolicy);
        assertEquals(View.GONE, panel.getVisibility());
        // After 500 ms of looper time the panel is visible. No activity has been started yet,
        // because a first run waits for the user.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.findViewById(R.id.btn_start_apoo).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The closed consent form starts MainActivity in a new, cleared task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The flag is false once start is tapped, so the next launch takes the later-run path.
        assertFalse(splash.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("FirstTimeRun", true));
    }

    @Test
    public void laterRunGoesStraightToMain() {
        // commit writes synchronously, so the flag is in place before the activity's setup reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .edit().putBoolean("FirstTimeRun", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The same 500 ms passes as on a first run, but here the panel stays hidden and
        // MainActivity is started without a tap.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, splash.findViewById(R.id.lnPrivacyPolicy).getVisibility());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void policyLinkShowsThePolicyPageAndHoldsOffStartForASecond() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.findViewById(R.id.tv_privacyp).performClick();
        // The policy intent is taken now and built into an activity only at the end.
        Intent policy = shadowOf(splash).getNextStartedActivity();
        // Only half a second after the link tap, still within the hold-off, a tap on start must
        // start no activity.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(500));
        splash.findViewById(R.id.btn_start_apoo).performClick();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        WebView webView = page.findViewById(R.id.webview_privacy);
        // The page URL is the stub server's address plus "/privacy", so it follows the host set by
        // AgainstStubServer.
        assertEquals(server.url() + "/privacy", shadowOf(webView).getLastLoadedUrl());
        URLConnection answer = new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // The "\A" delimiter makes next() return the whole body as one token.
        String text = new Scanner(answer.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(answer.getContentType().startsWith("text/html"));
        // The body is passed as the failure message, so a failed check shows what the page held.
        assertTrue(text, text.contains("stand-in") && text.contains("favourites") && text.contains("consent"));
    }
}

/*
 * Runs WidgetConfigActivity for widget id 7 with the API host pointed at a stub server that was
 * started and at once stopped, so requests to it fail. The test waits for the general error toast
 * and checks that OK stays disabled. It then checks that backing out returns RESULT_CANCELED with
 * the widget id in the result.
 */
package com.soldaro.virtualcointracking.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.soldaro.virtualcointracking.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget's failure path: with no coins cached and the server down, the widget's configuration can't
 * be saved and backing out cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigActivityTest {

    @BeforeClass
    public static void pointAtAStoppedServer() {
        // Port 0 gets a free port. Stopping the server at once leaves an address that nothing
        // answers on.
        StubServer server = StubServer.start(0);
        System.setProperty("virtualcointracking.apiHost", server.url());
        server.stop();
    }

    @AfterClass
    public static void clearHost() {
        // Clearing the property after the class keeps later test classes from inheriting the dead
        // host.
        System.clearProperty("virtualcointracking.apiHost");
    }

    @Test
    public void serverDownWithNothingCachedCancels() throws Exception {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        String error = config.getString(R.string.general_error);
        // Polls up to 400 times at 25 ms, about 10 s. The sleep gives the background request time
        // to fail, and the idle runs the posted toast.
        for (int i = 0; i < 400 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(config.findViewById(R.id.action_ok).isEnabled());
        config.findViewById(R.id.action_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(7, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}

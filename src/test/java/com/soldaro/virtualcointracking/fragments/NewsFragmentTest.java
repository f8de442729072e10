/*
 * Drives the news screen in Robolectric: it opens the main screen, opens drawer row 3 under a
 * chosen default locale, and checks which site the WebView loads, how its WebViewClient routes
 * links, and how Back walks the page history. The test changes the JVM-wide default locale, so the
 * locale captured when the instance is built is put back after each test, keeping later tests
 * unaffected.
 */
package com.soldaro.virtualcointracking.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest extends DrawerScreens {
    /**
     * Read when the test instance is constructed, before any test body has touched the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Runs after every test, even a failing one, because the default locale is global to the
        // JVM.
        Locale.setDefault(locale);
    }

    @Test
    public void loadsTheLocalesSourceAndBackWalksHistory() {
        MainActivity main = openMain();
        // Set after the main screen is open but before the row opens, so only the news screen
        // opened next sees the Russian locale and its source.
        Locale.setDefault(new Locale("ru"));
        WebView web = openRow(main, 3).getView().findViewById(R.id.webview);
        assertEquals("https://forklog.com", shadowOf(web).getLastLoadedUrl());

        Locale.setDefault(Locale.ENGLISH);
        // Opening the row again builds a fresh view, so its WebView loads the English-locale
        // source.
        web = openRow(main, 3).getView().findViewById(R.id.webview);
        assertEquals("https://www.coindesk.com", shadowOf(web).getLastLoadedUrl());

        // The site's own links load in the view, the app loads a web link to another host into it,
        // and a link of another scheme into none.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the client leaves a same-host link to the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.coindesk.com/markets"));
        // true together with an unchanged last URL shows the file link was consumed without being
        // loaded anywhere.
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///sdcard/page.html"));
        assertEquals("https://www.coindesk.com", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page"));
        assertEquals("https://elsewhere.example/page", shadowOf(web).getLastLoadedUrl());

        // The page, then a followed link.
        shadowOf(web).pushEntryToHistory("https://www.coindesk.com");
        // Two history entries leave exactly one step to go back to.
        shadowOf(web).pushEntryToHistory("https://www.coindesk.com/markets");
        // Back reaches the WebView's key listener (Robolectric's WebView doesn't hand keys on).
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
        // A single ACTION_DOWN event is reused for both presses below.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // true means the listener consumed Back, and the shadow counts one goBack call.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The second press is not consumed, so the activity would handle Back itself.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
    }
}

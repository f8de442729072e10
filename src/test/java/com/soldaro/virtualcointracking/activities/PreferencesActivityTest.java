/*
 * Exercises the settings screen of PreferencesActivity. Picking the second theme in the theme
 * dialog stores "1" and restarts the settings screen in that theme, and the paused main screen
 * then comes back in it. Choosing a currency in the picker stores its code. The feedback entry
 * starts a chooser around a mailto intent, and the about entry opens AboutActivity. The theme test
 * borrows the row and contrast helpers from TickerListFragmentTest and ThemedActivityTest.
 */
package com.soldaro.virtualcointracking.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.currency.picker.CurrencyPickerDialog;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.fragments.TickerListFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest extends AgainstStubServer {
    /**
     * The preference fragment sits in the activity's content container, so it is found by that id.
     * The cast requires that fragment to be the one there.
     */
    private static PreferenceFragmentCompat settings(PreferencesActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void themeChoiceIsStoredAndAppliedAfterTheRestartAndBack() throws Exception {
        // MainActivity is set up, then paused and stopped, as the main screen is while settings
        // are open over it. It is restarted later to see whether it picks up the new theme.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        settings(activity).findPreference("theme").performClick();
        // The dialog is fetched straight after the click, before the looper runs.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out its list, so a view holder exists at position 1.
        shadowOf(activity.getMainLooper()).idle();
        // Position 1 is the second item. The checks below tie it to the stored value "1" and the
        // summary "Material Dark".
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("theme", null));
        // Choosing a theme finishes this activity and starts another one. The started intent is
        // then replayed to build the restarted screen.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        PreferencesActivity restarted = Robolectric.buildActivity(PreferencesActivity.class, restart).setup().get();
        TypedValue primary = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // colorPrimary must resolve to colorPrimary1 in the restarted activity's theme.
        assertEquals(restarted.getResources().getColor(R.color.colorPrimary1), primary.data);
        assertEquals("Material Dark", settings(restarted).findPreference("theme").getSummary());

        // Back: the main screen comes in the dark mode whole, its coin and drawer rows readable.
        restarted.finish();
        // restart, start and resume walk the stopped main screen back to the foreground, as
        // returning from settings does.
        main.restart().start().resume();
        shadowOf(activity.getMainLooper()).idle();
        MainActivity back = TickerListFragmentTest.openMain(main);
        assertEquals("Coins", back.getTitle().toString());
        // The status bar must take the dark primary colour.
        assertEquals(back.getResources().getColor(R.color.colorPrimaryDark2), back.getWindow().getStatusBarColor());
        RecyclerView list = back.findViewById(R.id.recycler_ticker);
        // The coin list's background must be the dark-mode row colour.
        assertEquals(back.getResources().getColor(R.color.row_dark_mode), ((ColorDrawable) list.getBackground()).getColor());
        TextView name = TickerListFragmentTest.row(list, 0).findViewById(R.id.name);
        // The coin name must reach a contrast ratio above 4.5 against the colour behind the list.
        assertTrue(ThemedActivityTest.contrast(name.getCurrentTextColor(), ThemedActivityTest.behind(list)) > 4.5);
        ListView rows = back.findViewById(R.id.left_drawer_list);
        // Drawer row 1 is built fresh from the adapter, and its text is checked against the
        // drawer's background in the same way.
        TextView row = rows.getAdapter().getView(1, null, rows).findViewById(R.id.txt_left_nav_item_text);
        assertTrue(ThemedActivityTest.contrast(row.getCurrentTextColor(), ThemedActivityTest.behind(rows)) > 4.5);
    }

    @Test
    public void defaultCurrencyIsStored() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        settings(activity).findPreference("defaultCurrency").performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The picker is a fragment added under the tag "CURRENCY_PICKER". The idle before this
        // lets that fragment transaction complete so the fragment can be found.
        CurrencyPickerDialog picker = (CurrencyPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("CURRENCY_PICKER");
        ListView list = (ListView) picker.getView();
        // RUB is moved to the third place of the picker.
        assertTrue(list.getAdapter().getItem(2).toString().startsWith("RUB"));
        // GBP's position is searched rather than fixed, because the picker moves some currencies.
        // The loop has no bound, so GBP must be listed.
        int gbp = 0;
        while (!list.getAdapter().getItem(gbp).toString().startsWith("GBP")) gbp++;
        list.performItemClick(null, gbp, gbp);
        // The choice is read back through SharedPrefs.getCurrency, so it must be stored where that
        // method reads.
        assertEquals("GBP", SharedPrefs.getCurrency());
    }

    @Test
    public void feedbackSendsAMailAndAboutOpens() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Registers a mail app for a SENDTO mailto intent in Robolectric's package manager, so
        // that such an intent resolves.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.fromParts("mailto", "feedback@app-mail.example", null)), mailApp);
        settings(activity).findPreference("sendFeedback").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser. The mail intent itself travels in its EXTRA_INTENT
        // extra.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", sent.getData().getScheme());
        assertEquals("feedback@app-mail.example", sent.getData().getSchemeSpecificPart());

        settings(activity).findPreference("appApp").performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        // The about intent is built into an activity so its version label can be read.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("1.0", ((android.widget.TextView) aboutActivity.findViewById(R.id.about_version)).getText().toString());
    }
}

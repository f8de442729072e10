/*
 * Drives MainActivity through its navigation drawer. The coin list is shown first under the title
 * "Coins". Choosing the Alerts row swaps the fragment in the placeholder, retitles the screen and
 * moves the pink highlight, while the Settings row starts PreferencesActivity without touching
 * content or title. Back is checked last: the first press closes an open drawer and the second
 * finishes the activity. The helpers find rows by their first text and read a row's text colour
 * from a view built by the adapter.
 */
package com.soldaro.virtualcointracking.activities;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.fragments.AlertsFragment2;
import com.soldaro.virtualcointracking.fragments.TickerListFragment;
import com.soldaro.virtualcointracking.model.DataLeftMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AgainstStubServer {
    /**
     * Scans rows until the first text equals the title. There is no bound check, so the title must
     * exist in the drawer.
     */
    private static int row(ListView drawer, String title) {
        int position = 0;
        while (!((DataLeftMenu) drawer.getAdapter().getItem(position)).getTexts()[0].equals(title)) position++;
        return position;
    }

    private static int rowTextColor(ListView drawer, int position) {
        // Builds a fresh row with a null convertView, so the colour reflects the adapter's current
        // selection and not a recycled view.
        View row = drawer.getAdapter().getView(position, null, drawer);
        return ((TextView) row.findViewById(R.id.txt_left_nav_item_text)).getCurrentTextColor();
    }

    /** Runs the drawer's slide frame by frame, as drawing does on a device (Robolectric draws nothing). */
    private static void slide(DrawerLayout drawerLayout) {
        // 60 frames of 16 ms is just under one second of looper time. The computeScroll call after
        // each frame advances the drawer's scroller, as a draw pass would.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(drawerLayout.getContext().getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    @Test
    public void drawerRowSwitchesContentAndTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        View panel = main.findViewById(R.id.left_drawer);
        ListView drawer = main.findViewById(R.id.left_drawer_list);
        int pink = main.getResources().getColor(R.color.color_pink_a400);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof TickerListFragment);
        assertEquals("Coins", main.getTitle().toString());
        // Row 0 is the coin list's row and starts highlighted in pink.
        assertEquals(pink, rowTextColor(drawer, 0));

        drawerLayout.openDrawer(panel);
        slide(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(panel));
        int alerts = row(drawer, "Alerts");
        // A null view is enough for the list's item click listener. Position and id are both the
        // row index.
        drawer.performItemClick(null, alerts, alerts);
        // The click also closes the drawer, so the slide runs again before the drawer state is
        // checked.
        slide(drawerLayout);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        assertTrue(shown instanceof AlertsFragment2);
        assertEquals("Alerts", main.getTitle().toString());
        assertEquals(pink, rowTextColor(drawer, alerts));
        // Only the chosen row keeps the pink colour.
        assertFalse(pink == rowTextColor(drawer, 0));
        assertFalse(drawerLayout.isDrawerOpen(panel));

        // An activity row starts its activity and leaves content, title and highlight as they are.
        int settings = row(drawer, "Settings");
        drawer.performItemClick(null, settings, settings);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Alerts", main.getTitle().toString());

        // Back closes an open drawer first, then leaves.
        drawerLayout.openDrawer(panel);
        slide(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(panel));
        main.onBackPressed();
        // The close animation needs frames too before isDrawerOpen reports false.
        slide(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(panel));
        // The first Back only closed the drawer, so the activity must still be running.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

/*
 * Builds the drawer rows, shows them through MenuDrawerAdapter and turns a tap on row N into
 * openMenu(N). That call either swaps a fragment into fragment_placeholder, highlighting the row
 * and setting the title, or starts an activity. The rows are filled before the adapter is made, so
 * list positions and adapter positions match. Back presses close the drawer first, then the ticker
 * list's sorting or search layout, before the default behaviour.
 */
package com.soldaro.virtualcointracking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.ThemedActivity;
import com.soldaro.virtualcointracking.adapters.MenuDrawerAdapter;
import com.soldaro.virtualcointracking.fragments.ConverterFragment;
import com.soldaro.virtualcointracking.fragments.MarketAnalysisFragment;
import com.soldaro.virtualcointracking.fragments.NewsFragment;
import com.soldaro.virtualcointracking.fragments.NewsFragment2;
import com.soldaro.virtualcointracking.fragments.TickerListFragment;
import com.soldaro.virtualcointracking.fragments.AlertsFragment2;
import com.soldaro.virtualcointracking.model.DataLeftMenu;
import com.soldaro.virtualcointracking.widgets.custom_views.ScrimInsetsRelativeLayout;

import java.util.ArrayList;

/**
 * Main screen. Its drawer rows open their fragment in fragment_placeholder or start their activity;
 * the first row is shown at start.
 */
public class MainActivity extends ThemedActivity {
    DrawerLayout drawerLayout;
    ScrimInsetsRelativeLayout drawerPanel;
    ListView drawerList;
    ActionBarDrawerToggle drawerToggle;
    MenuDrawerAdapter menuAdapter;
    /**
     * The drawer rows in display order; index 0 is the screen shown on a fresh start.
     */
    ArrayList<DataLeftMenu> menus = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerPanel = findViewById(R.id.left_drawer);
        drawerList = findViewById(R.id.left_drawer_list);

        buildMenus();
        menuAdapter = new MenuDrawerAdapter(this, menus, getAppComponent());
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenu(position);
            }
        });

        // The toggle listens to the drawer so the action bar's home icon follows its open and
        // closed state. onPostCreate syncs it and onOptionsItemSelected passes taps to it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a fresh start opens row 0. After recreation the fragment manager restores the
        // earlier fragment, and opening row 0 would replace it.
        if (savedInstanceState == null) {
            openMenu(0);
        } else {
            // Recreated (a theme change): the restored screen's row keeps its highlight and title.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            for (int i = 0; i < menus.size(); i++) {
                // Rows match by exact class, so only a fragment row can match; activity rows never
                // sit in the placeholder.
                if (shown != null && menus.get(i).getMyclass() == shown.getClass()) {
                    selectNavigationItem(i);
                    setTitle(menus.get(i).getTexts()[0]);
                }
            }
        }
    }

    /**
     * The drawer rows, in order. A row whose class is a Fragment gets its Bundle as arguments.
     */
    private void buildMenus() {
        // coins
        Bundle coins = new Bundle();
        coins.putBoolean("isFavorites", false);
        addMenu("Coins", R.drawable.ic_coins_nav, TickerListFragment.class, coins);
        addMenu("Market analysis", R.drawable.ic_menu_up_80ff8e_100, MarketAnalysisFragment.class, null);
        addMenu("Converter", R.drawable.ic_shop_24_white, ConverterFragment.class, null);
        addMenu("News", R.drawable.ic_list_white_24dp, NewsFragment.class, null);
        addMenu("Coin news", R.drawable.ic_coment_100, NewsFragment2.class, null);
        addMenu("Alerts", R.drawable.ic_alarm_white_24, AlertsFragment2.class, null);
        addMenu("Settings", R.drawable.ic_settings_nav, PreferencesActivity.class, null);
        addMenu("About", R.drawable.ic_info_24_white, AboutActivity.class, null);
    }

    private void addMenu(String title, int icon, Class target, Bundle data) {
        // The one icon fills both slots of the icon array.
        DataLeftMenu menu = new DataLeftMenu(new String[]{title}, new int[]{icon, icon}, 0, target);
        menu.setData(data);
        menus.add(menu);
    }

    private void openMenu(int position) {
        DataLeftMenu menu = menuAdapter.getMenuAt(position);
        // Example: row 6 holds PreferencesActivity, which is not a Fragment. It starts as its own
        // activity, and the highlight and title stay on the current screen.
        if (Fragment.class.isAssignableFrom(menu.getMyclass())) {
            // The row's Bundle becomes the fragment's arguments. For the Coins row that is
            // isFavorites false; for the other fragment rows it is null.
            Fragment fragment = Fragment.instantiate(this, menu.getMyclass().getName(), menu.getData());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment).commit();
            selectNavigationItem(position);
            setTitle(menu.getTexts()[0]);
        } else {
            startActivity(new Intent(this, menu.getMyclass()));
        }
        // The drawer closes after either kind of row.
        drawerLayout.closeDrawer(drawerPanel);
    }

    public void selectNavigationItem(int position) {
        menuAdapter.setSelectedPosition(position);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs once the restored drawer state is in place, so the toggle icon matches it.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a home icon tap by opening or closing the drawer; other items go to
        // the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerPanel)) {
            drawerLayout.closeDrawer(drawerPanel);
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        TickerListFragment list = current instanceof TickerListFragment ? (TickerListFragment) current : null;
        // Each back press undoes one layer: first the sorting layout, then an open search, and
        // only then the default back.
        if (list != null && list.isSortingLayoutVisible()) {
            list.hideSortingLayout();
        } else if (list != null && list.getView().findViewById(R.id.searching_layout).getVisibility() == View.VISIBLE) {
            list.closeSearch();
        } else {
            super.onBackPressed();
        }
    }
}

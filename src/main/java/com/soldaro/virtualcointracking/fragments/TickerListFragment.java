/*
 * Shows coin quotes in a vertical list or a two-column grid, either as the main ticker or, when
 * the isFavorites argument is true, as a favorites tab whose layout and sort choices are stored
 * under separate "_favorites" preference keys. refreshCoins first puts coins cached in Realm on
 * screen. Then, when online and the cache interval has passed, it fetches the ticker, writes it to
 * Realm, asks the home-screen widgets to update and redisplays. limitDisplayedCoins picks the
 * favorites or the first 100 coins and showCoins hands them to the adapter, after which a scroll
 * listener appends later coins from the coins field in pages of 100. Column header buttons and a
 * dialog store an integer sort code that sortCoins rereads on every call, typing in the search
 * field filters by name or symbol while paging is held off, and onViewCreated builds the adapter
 * and views that onResume and every listener rely on.
 */
package com.soldaro.virtualcointracking.fragments;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.currency.picker.CurrencyEntry;
import com.currency.picker.CurrencyPickListener;
import com.currency.picker.CurrencyPickerDialog;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.adapters.PriceFormatter;
import com.soldaro.virtualcointracking.app_widgets.MyWidgetProvider;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.CoinInfo;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.remote.CoinDataLoader;
import com.soldaro.virtualcointracking.remote.ColorUtils;
import com.soldaro.virtualcointracking.remote.KeyboardUtils;
import com.soldaro.virtualcointracking.remote.NetworkMonitor;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.widgets.custom_views.FastScroller;
import com.soldaro.virtualcointracking.widgets.custom_views.ThemeEditText;
import com.soldaro.virtualcointracking.widgets.custom_views.ThemeRelativeLayout;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

/**
 * Keeps two lists: coins, the full sorted set from cache or network, and favoriteCoins, the set
 * last passed to showCoins, which the adapter starts from and search returns to. getArguments() is
 * read without a null check throughout, so every instance needs an arguments Bundle.
 */
public class TickerListFragment extends Fragment {

    /**
     * Attached only when the vertical list layout is built; its pressed handle colour follows the
     * theme mode.
     */
    private FastScroller fastScroller;

    /**
     * The View of Ticker List.
     */
    private RecyclerView recyclerView;

    /**
     * The PriceFormatter for Ticker List.
     */
    private PriceFormatter adapter;

    /**
     * The Coins for Ticker List.
     */
    private List<CoinQuote> coins = new ArrayList<>();

    /**
     * Set once a paging attempt finds no coins past the adapter's end; showCoins clears it so a
     * newly displayed list can page again.
     */
    private boolean reachedEnd = false;
    /**
     * True while the search field holds text; the paging listeners check it and append nothing
     * while a filtered list is shown.
     */
    private boolean isSearching = false;
    /**
     * Guard against overlapping page loads; each scroll callback that sets it also clears it
     * before returning.
     */
    private boolean isLoadingMore = false;

    /**
     * Swipe view. All it does is add a listener to refresh coins when swipes.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The search view. Searches by symbol and name of the currency.
     */
    private ThemeEditText searchEditText;
    /**
     * Container of the search field; its visibility decides whether the search menu action opens
     * or closes search and whether a coin click hides the keyboard.
     */
    private ThemeRelativeLayout searchLayout;

    /**
     * Only one of these managers is current, depending on the last applyLayout call, and the
     * paging listener built with it reads that one.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * The paging listener now attached, kept so applyLayout can remove it before adding a new one.
     */
    private RecyclerView.OnScrollListener pagingListener;


    /**
     * Coins currently displayed in the list
     */
    private List<CoinQuote> favoriteCoins = new ArrayList<>();

    /**
     * Floating action menu
     */
    private FloatingActionMenu fabMenu;

    /**
     * Mini buttons inside fabMenu; each click handler runs its action and then closes the menu.
     */
    private FloatingActionButton layoutButton;
    private FloatingActionButton sortButton;
    private FloatingActionButton currencyButton;

    /**
     * Header strip holding the rank, price, cap and day-percentage column buttons; its close icon
     * or opening search hides it.
     */
    private RelativeLayout sortingLayout;
    private View rankButton, priceButton, capButton, dayPercentageButton;
    private ImageView rankArrow, priceArrow, capArrow, dayPercentageArrow;

    /**
     * Arrow of the column whose order is in effect; the header buttons compare its id to tell a
     * new column from a repeat click on the same one.
     */
    private ImageView currentArrow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to its
        // container itself.
        return inflater.inflate(R.layout.fragment_ticker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs first so the header arrows and currentArrow exist before the layout, the adapter or
        // any sort is set up.
        bindViews(view);

        fastScroller = (FastScroller) view.findViewById(R.id.fastscroll);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_ticker);

        /**
         * Initialize Searchview
         */
        searchLayout = (ThemeRelativeLayout) view.findViewById(R.id.searching_layout);
        searchEditText = (ThemeEditText) view.findViewById(R.id.edit_search);
        // Every edit to the field re-filters the list; see SearchTextWatcher.
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        ImageView searchClose = (ImageView) view.findViewById(R.id.icon_closesearch);
        searchClose.setOnClickListener(new SearchCloseListener());

        ImageView sortClose = (ImageView) view.findViewById(R.id.icon_closesort);
        sortClose.setOnClickListener(new SortCloseListener());

        /**
         * Initialize FloatingMenu
         */
        fabMenu = (FloatingActionMenu) view.findViewById(R.id.fam_menu);
        layoutButton = (FloatingActionButton) view.findViewById(R.id.menu_item_layout);
        sortButton = (FloatingActionButton) view.findViewById(R.id.menu_item_Sort);
        currencyButton = (FloatingActionButton) view.findViewById(R.id.menu_item_converter);

        fabMenu.setKeepScreenOn(false);
        // The menu stays open on touches outside it; each mini button closes it after acting
        // instead.
        fabMenu.setClosedOnTouchOutside(false);

        // The layout code is stored per tab under "Layout" or "Layout_favorites": 0, or nothing
        // stored, means the vertical list and any other value the grid. The button label names the
        // layout a click would switch to, so the list shows "Grid view".
        boolean layout = false;
        if (getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).getInt("Layout" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), 0) == 0) {
            layoutButton.setLabelText("Grid view");
            layoutButton.setImageResource(R.drawable.ic_grid_white_24dp);
        } else {
            layout = true;
            layoutButton.setLabelText("List view");
            layoutButton.setImageResource(R.drawable.ic_list_white_24dp);
        }

        // Label shows the currency code held in SharedPrefs; onResume and the currency picker
        // refresh it after a change.
        currencyButton.setLabelText("Currency units(" + SharedPrefs.getCurrency() + ")");

        currencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCurrencyPicker();
                fabMenu.close(true);
            }
        });

        layoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the stored code again instead of a captured flag, so each click toggles
                // from what is saved: 0 becomes 1 with the grid, any other value becomes 0 with
                // the list.
                if (getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).getInt("Layout" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), 0) == 0) {

                    getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).edit()
                            .putInt("Layout" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), 1).apply();
                    layoutButton.setLabelText("List view");
                    layoutButton.setImageResource(R.drawable.ic_list_white_24dp);
                    switchLayout(true);
                } else {
                    getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).edit()
                            .putInt("Layout" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), 0).apply();
                    layoutButton.setLabelText("Grid view");
                    layoutButton.setImageResource(R.drawable.ic_grid_white_24dp);
                    switchLayout(false);
                }

                fabMenu.close(true);
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
                fabMenu.close(true);
            }
        });

        /**
         * Fill the ticker list view
         */
        recyclerView.setHasFixedSize(true);
        // Builds the layout manager, paging listener and adapter; it has to run before onResume,
        // which calls methods on the adapter.
        applyLayout(layout);

        /**
         * Initialize the Swipe view
         */
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        // A swipe refreshes without forceRefresh, so the coins field is kept and no cache reload
        // comes first.
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

        // Sets the list background for dark versus any other theme; the handle colour set here is
        // set again by the chain below for LIGHT, DARK and DEFAULT.
        if (getActivity() instanceof BasicActivity) {
            if (((BasicActivity) getActivity()).getThemeMode() == ThemeMode.DARK) {
                fastScroller.setPressedHandleColor(ColorUtils.getColor(getContext(), R.color.white_smoke));
                recyclerView.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.row_dark_mode));
            } else {
                fastScroller.setPressedHandleColor(ColorUtils.getColor(getContext(), R.color.colorPrimary));
                recyclerView.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.white_smoke));
            }
        }
        // Tints the handle, the main menu button and all three mini buttons with the primary and
        // accent colours of the current theme mode; a mode outside these three leaves the
        // library's own colours.
        if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT)) {
            fastScroller.setPressedHandleColor(ColorUtils.getColor(getContext(), R.color.colorPrimary2));
            fabMenu.setMenuButtonColorNormal(ColorUtils.getColor(getContext(), R.color.colorPrimary2));
            fabMenu.setMenuButtonColorPressed(ColorUtils.getColor(getContext(), R.color.colorAccent2));
            layoutButton.setColorNormalResId(R.color.colorPrimary2);
            layoutButton.setColorPressedResId(R.color.colorAccent2);
            sortButton.setColorNormalResId(R.color.colorPrimary2);
            sortButton.setColorPressedResId(R.color.colorAccent2);
            currencyButton.setColorNormalResId(R.color.colorPrimary2);
            currencyButton.setColorPressedResId(R.color.colorAccent2);
        } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK)) {
            fastScroller.setPressedHandleColor(ColorUtils.getColor(getContext(), R.color.colorPrimary1));
            fabMenu.setMenuButtonColorNormal(ColorUtils.getColor(getContext(), R.color.colorPrimary1));
            fabMenu.setMenuButtonColorPressed(ColorUtils.getColor(getContext(), R.color.colorAccent1));
            layoutButton.setColorNormalResId(R.color.colorPrimary1);
            layoutButton.setColorPressedResId(R.color.colorAccent1);
            sortButton.setColorNormalResId(R.color.colorPrimary1);
            sortButton.setColorPressedResId(R.color.colorAccent1);
            currencyButton.setColorNormalResId(R.color.colorPrimary1);
            currencyButton.setColorPressedResId(R.color.colorAccent1);
        } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT)) {
            fastScroller.setPressedHandleColor(ColorUtils.getColor(getContext(), R.color.colorPrimary));
            fabMenu.setMenuButtonColorNormal(ColorUtils.getColor(getContext(), R.color.colorPrimary));
            fabMenu.setMenuButtonColorPressed(ColorUtils.getColor(getContext(), R.color.colorAccent));
            layoutButton.setColorNormalResId(R.color.colorPrimary);
            layoutButton.setColorPressedResId(R.color.colorAccent);
            sortButton.setColorNormalResId(R.color.colorPrimary);
            sortButton.setColorPressedResId(R.color.colorAccent);
            currencyButton.setColorNormalResId(R.color.colorPrimary);
            currencyButton.setColorPressedResId(R.color.colorAccent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings may have changed the currency meanwhile: adapter, menu item and label follow it.
        adapter.refreshCurrency();
        getActivity().invalidateOptionsMenu();
        currencyButton.setLabelText("Currency units(" + SharedPrefs.getCurrency() + ")");
        // Reloads with forceRefresh, which may put cached coins on screen at once; any exception
        // it throws is dropped, so resuming goes on.
        try {
            refreshCoins(true);
        } catch (Exception e) {
        }
    }

    /**
     * Finds the sorting header views, shows the arrow for this tab's stored sort code and wires
     * the four column buttons. Each click turns the code, stores it, re-sorts the tab's list in
     * place and gives that list to the adapter.
     */
    private void bindViews(View view) {

        sortingLayout = (RelativeLayout) view.findViewById(R.id.sorting_layout);
        rankButton = view.findViewById(R.id.rank_btn);
        rankArrow = (ImageView) view.findViewById(R.id.rank_up);
        priceButton = view.findViewById(R.id.price_btn);
        priceArrow = (ImageView) view.findViewById(R.id.price_up);
        capButton = view.findViewById(R.id.cap_btn);
        capArrow = (ImageView) view.findViewById(R.id.cap_up);
        dayPercentageButton = view.findViewById(R.id.day_percentage_btn);
        dayPercentageArrow = (ImageView) view.findViewById(R.id.day_percentage_up);

        // Held in a one-element array so the click listeners below can change it, since Java lets
        // anonymous classes capture only effectively final locals. The default 1 shows the
        // ascending rank arrow, the order sortCoins gives with nothing stored.
        final int[] sortValue = {getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).getInt("sortBy" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), 1)};

        // Codes come in ascending and descending pairs: 1/2 rank, 5/6 market cap, 7/8 price, 9/10
        // the day-percentage column, which sortCoins orders by one-hour change. The up arrow marks
        // the odd, ascending code.
        switch (sortValue[0]) {
            case 1: {
                rankArrow.setVisibility(View.VISIBLE);
                rankArrow.setImageResource(R.drawable.ic_arrow_up_white);
                currentArrow = rankArrow;
            }
            break;
            case 2: {
                rankArrow.setVisibility(View.VISIBLE);
                rankArrow.setImageResource(R.drawable.ic_arrow_down_white);
                currentArrow = rankArrow;
            }
            break;
            case 5: {
                capArrow.setVisibility(View.VISIBLE);
                capArrow.setImageResource(R.drawable.ic_arrow_up_white);
                currentArrow = capArrow;
            }
            break;
            case 6: {
                capArrow.setVisibility(View.VISIBLE);
                capArrow.setImageResource(R.drawable.ic_arrow_down_white);
                currentArrow = capArrow;
            }
            break;
            case 7: {
                priceArrow.setVisibility(View.VISIBLE);
                priceArrow.setImageResource(R.drawable.ic_arrow_up_white);
                currentArrow = priceArrow;
            }
            break;
            case 8: {
                priceArrow.setVisibility(View.VISIBLE);
                priceArrow.setImageResource(R.drawable.ic_arrow_down_white);
                currentArrow = priceArrow;
            }
            break;
            case 9: {
                dayPercentageArrow.setVisibility(View.VISIBLE);
                dayPercentageArrow.setImageResource(R.drawable.ic_arrow_up_white);
                currentArrow = dayPercentageArrow;
            }
            break;
            case 10: {
                dayPercentageArrow.setVisibility(View.VISIBLE);
                dayPercentageArrow.setImageResource(R.drawable.ic_arrow_down_white);
                currentArrow = dayPercentageArrow;
            }
            break;
            default: {
                // Codes without an arrow keep all arrows hidden; the header buttons start from rank.
                currentArrow = rankArrow;
            }
            break;
        }


        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on another column hides that column's arrow and starts rank ascending
                // (code 1); a repeat click flips the direction, so successive clicks give 1, 2, 1
                // and so on.
                if (currentArrow.getId() != R.id.rank_up) {
                    currentArrow.setVisibility(View.INVISIBLE);
                    rankArrow.setVisibility(View.VISIBLE);
                    rankArrow.setImageResource(R.drawable.ic_arrow_up_white);
                    sortValue[0] = 1;
                    currentArrow = rankArrow;
                } else {
                    if (sortValue[0] == 1) {
                        currentArrow.setImageResource(R.drawable.ic_arrow_down_white);
                        sortValue[0] = 2;
                    } else {
                        currentArrow.setImageResource(R.drawable.ic_arrow_up_white);
                        sortValue[0] = 1;
                    }
                }
                // Written before the sort call because sortCoins reads this stored value; apply
                // updates the in-memory preferences at once, so that read already sees it.
                getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).edit()
                        .putInt("sortBy" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), sortValue[0]).apply();
                // On the favorites tab the displayed list is sorted; on the main tab the whole
                // coins list is sorted and handed to the adapter.
                sortCoins(getContext(), getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.setCoins(getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.notifyDataSetChanged();
            }
        });

        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the rank button, with code 7 for price ascending and 8 for
                // descending.
                if (currentArrow.getId() != R.id.price_up) {
                    currentArrow.setVisibility(View.INVISIBLE);
                    priceArrow.setVisibility(View.VISIBLE);
                    priceArrow.setImageResource(R.drawable.ic_arrow_up_white);
                    sortValue[0] = 7;
                    currentArrow = priceArrow;
                } else {
                    if (sortValue[0] == 7) {
                        currentArrow.setImageResource(R.drawable.ic_arrow_down_white);
                        sortValue[0] = 8;
                    } else {
                        currentArrow.setImageResource(R.drawable.ic_arrow_up_white);
                        sortValue[0] = 7;
                    }
                }
                getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).edit()
                        .putInt("sortBy" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), sortValue[0]).apply();
                sortCoins(getContext(), getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.setCoins(getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.notifyDataSetChanged();
            }
        });

        capButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle with codes 5 and 6, which sortCoins orders by USD market cap.
                if (currentArrow.getId() != R.id.cap_up) {
                    currentArrow.setVisibility(View.INVISIBLE);
                    capArrow.setVisibility(View.VISIBLE);
                    capArrow.setImageResource(R.drawable.ic_arrow_up_white);
                    sortValue[0] = 5;
                    currentArrow = capArrow;
                } else {
                    if (sortValue[0] == 5) {
                        currentArrow.setImageResource(R.drawable.ic_arrow_down_white);
                        sortValue[0] = 6;
                    } else {
                        currentArrow.setImageResource(R.drawable.ic_arrow_up_white);
                        sortValue[0] = 5;
                    }
                }
                getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).edit()
                        .putInt("sortBy" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), sortValue[0]).apply();
                sortCoins(getContext(), getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.setCoins(getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.notifyDataSetChanged();
            }
        });

        dayPercentageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle with codes 9 and 10, which sortCoins orders by one-hour percentage
                // change.
                if (currentArrow.getId() != R.id.day_percentage_up) {
                    currentArrow.setVisibility(View.INVISIBLE);
                    dayPercentageArrow.setVisibility(View.VISIBLE);
                    dayPercentageArrow.setImageResource(R.drawable.ic_arrow_up_white);
                    sortValue[0] = 9;
                    currentArrow = dayPercentageArrow;
                } else {
                    if (sortValue[0] == 9) {
                        currentArrow.setImageResource(R.drawable.ic_arrow_down_white);
                        sortValue[0] = 10;
                    } else {
                        currentArrow.setImageResource(R.drawable.ic_arrow_up_white);
                        sortValue[0] = 9;
                    }
                }
                getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).edit()
                        .putInt("sortBy" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), sortValue[0]).apply();
                sortCoins(getContext(), getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.setCoins(getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Searching for coins matching the current query.
     *
     * @param query the query that is typed in search view
     */
    private void filterCoins(CharSequence query) {
        // Matches a case-insensitive substring of the symbol or the name over the full coins list
        // rather than the page on screen, so "bit" keeps a coin named "Bitcoin" whatever its
        // symbol. Only the adapter's list is replaced; favoriteCoins is left as it was, so
        // clearing the query can restore it.
        String lowerCaseQuery = query.toString().toLowerCase();
        final List<CoinQuote> filteredList = new ArrayList<>();
        for (CoinQuote coin : coins) {
            String tickerCurrency = coin.getSymbol().toLowerCase();
            String tickerName = coin.getName().toLowerCase();
            if (tickerCurrency.contains(lowerCaseQuery) || tickerName.contains(lowerCaseQuery)) {
                filteredList.add(coin);
            }
        }
        adapter.setCoins(filteredList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Displays the favorite coins, or the first 100 coins, in the list view.
     *
     * @param allCoins all the coins to choose from.
     */
    private void limitDisplayedCoins(final List<CoinQuote> allCoins) {
        // Nothing to show leaves the current display and the paging state untouched.
        if (allCoins == null || allCoins.isEmpty()) {
            return;
        }

        List<CoinQuote> displayCoins = new ArrayList<>();
        // Favorite ids are taken from every CoinInfo row stored in Realm.
        if (getArguments().getBoolean("isFavorites")) {
            // favorites fragment
            Realm realm = RealmManager.getInstance().getRealm();
            List<CoinInfo> realmFavorites = realm.where(CoinInfo.class).findAll();
            // if there are only a few coins in the favorites list, navigate all of the coins to find each match
            if (!realmFavorites.isEmpty() && realmFavorites.size() <= 100) {

                // Scans allCoins in its sorted order, so favorites appear in the same order as the
                // main list. With 3 stored favorites, for example, the loop stops right after the
                // third match instead of visiting every remaining coin.
                for (CoinQuote coin : allCoins) {
                    boolean isFavorite = false;

                    // find matching id
                    for (CoinInfo info : realmFavorites) {
                        // Ids are compared with equals on the stored side, so no stored CoinInfo
                        // may have a null coin id.
                        if (info.getCoinId().equals(coin.getId())) {
                            isFavorite = true;
                            break;
                        }
                    }

                    // display coin in favorites
                    if (isFavorite) {
                        displayCoins.add(coin);
                    }

                    // break the loop if all of the favorites has been found
                    if (displayCoins.size() == realmFavorites.size()) {
                        break;
                    }
                }
            }
            // otherwise show the first 100 coins (same as the "else" statement below)
            else {
                // Copies the first slice: 40 coins give subList(0, 40) and 250 coins give
                // subList(0, 100). The new ArrayList detaches the result from the source list the
                // view was taken from.
                displayCoins = new ArrayList<>(allCoins.subList(0, Math.min(100, allCoins.size())));
            }
        }
        // display the first 100 coins, or all of a shorter list
        else {
            displayCoins = new ArrayList<>(allCoins.subList(0, Math.min(100, allCoins.size())));
        }


        // show the coins
        showCoins(displayCoins);
    }

    /**
     * Show expanded list of coins through PriceFormatter.
     *
     * @param coins the coins to show in the list
     */
    private void showCoins(List<CoinQuote> coins) {
        // favoriteCoins becomes the base list for search reset, layout rebuilds and the
        // favorites-tab sort.
        favoriteCoins = coins;
        // The list starts again from its first page, so paging may reach the end anew.
        reachedEnd = false;
        adapter.clearCoins();
        adapter.setCoins(favoriteCoins);
        adapter.notifyDataSetChanged();
    }

    /**
     * With forceRefresh true (from onResume) the Realm cache may replace coins before anything
     * else, and a network answer replaces coins. With false (from a swipe) coins is kept and only
     * the display changes. The spinner starts here and is stopped when the local path ends, when
     * the request fails or yields no body, or when a fetched list is displayed.
     */
    private void refreshCoins(final boolean forceRefresh) {
        /**
         * When forceRefresh is set, the cached coins are shown first.
         * New coins are fetched when online and the update interval has passed since the last fetch.
         */
        swipeRefreshLayout.setRefreshing(true);


        // Records that the cache was just shown, so the offline branch does not show the same list
        // a second time.
        boolean displayedCached = false;

        if (forceRefresh) {
            // If the in-memory bitcoin quote is older than the bitcoin row cached in Realm, the
            // cache is newer and coins is emptied so the next block reloads it. With a memory
            // timestamp of 1000 and a cached one of 2000, coins is cleared; equal timestamps keep
            // it. A cached bitcoin row has to exist, since findFirst's result is used directly.
            if (coins.isEmpty() == false) {
                Realm realm = RealmManager.getInstance().getRealm();
                long cachedTimestamp = realm.where(CoinQuote.class).equalTo("id", "bitcoin").findFirst().getLastUpdatedMillis();
                for (CoinQuote coin : coins) {
                    if (coin.getId().equals("bitcoin") && coin.getLastUpdatedMillis() < cachedTimestamp) {
                        coins.clear();
                        break;
                    }
                }
            }

            // show cached on the list
            if (coins.isEmpty()) {
                Realm realm = RealmManager.getInstance().getRealm();
                // copyFromRealm returns unmanaged copies, so the list can be sorted in place and
                // kept as the coins field outside any Realm read.
                List<CoinQuote> coinsCached = realm.copyFromRealm(realm.where(CoinQuote.class).findAll());

                sortCoins(getContext(), coinsCached);

                coins = coinsCached;
                displayedCached = true;

                // display the cached coins
                limitDisplayedCoins(coinsCached);
            }
        }

        // check if data has been fetched before
        final long lastGlobalUpdate = Long.parseLong(SharedPrefs.getString( "lastGlobalUpdate", "0"));

        // Fetches only when online and either nothing was ever fetched (stored "0") or more than
        // cacheMinutes have passed since then. With cacheMinutes at 5, for instance, a fetch made
        // 3 minutes ago skips the network and just redisplays coins.
        if (NetworkMonitor.getInstance().isOnline() &&
                (lastGlobalUpdate == 0 || System.currentTimeMillis() - lastGlobalUpdate > TimeUnit.MINUTES.toMillis(MainApplication.cacheMinutes))) {
            new CoinDataLoader.FxRatesTask().execute();
            // The request runs asynchronously; Retrofit on Android delivers onResponse and
            // onFailure on the main thread, which is why they can touch the views directly.
            MainApplication.apiProvider.getMarketApi().getTicker("BTC", MainApplication.tickerLimit).enqueue(new Callback<List<CoinQuote>>() {

                @Override
                public void onResponse(Call<List<CoinQuote>> call, Response<List<CoinQuote>> response) {
                    List<CoinQuote> refreshedCoins = response.body();
                    // An answer without a body (an error) ends the refresh as a failure does:
                    // nothing is replaced, marked or recorded.
                    if (refreshedCoins == null) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }

                    // Sorted by this tab's stored code before it is stored in Realm or shown.
                    sortCoins(getContext(), refreshedCoins);

                    // set refreshed coins as new coins
                    if (forceRefresh) {
                        // Only a forced refresh replaces coins; after a swipe, coins keeps its old
                        // list while the screen shows the new one.
                        coins = refreshedCoins;

                        // on first start, write initial coin info to the database
                        // The firstStart marker is written right after the one-time CoinInfo
                        // insert, so that insert runs once. An empty marker means it has not run
                        // yet.
                        if (TextUtils.isEmpty(SharedPrefs.getString( "firstStart", ""))) {
                            // One CoinInfo per fetched coin, holding its id, name and symbol.
                            // copyToRealmOrUpdate overwrites rows that share a primary key, so the
                            // same coin is not stored twice.
                            final List<CoinInfo> initialCoinInfos = new ArrayList<>(refreshedCoins.size());
                            for (CoinQuote coin : refreshedCoins) {
                                CoinInfo coinInfo = new CoinInfo(coin.getId(), coin.getName(), coin.getSymbol());
                                initialCoinInfos.add(coinInfo);
                            }

                            RealmManager.getInstance().getRealm().executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(initialCoinInfos);
                                }
                            });

                            SharedPrefs.putString("firstStart", "firstStart");
                        }
                    }

                    // write to database
                    if (getActivity() != null) {
                        // The Realm write runs on a background thread, and the widget update is
                        // sent from the same transaction right after the quotes are copied.
                        RealmManager.getInstance().getRealm().executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.copyToRealmOrUpdate(refreshedCoins);

                                // The broadcast carries every id of this app's widget provider,
                                // and notifyAppWidgetViewDataChanged also marks the collection
                                // view inside each of those widgets as stale.
                                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getActivity().getBaseContext(), MyWidgetProvider.class);
                                AppWidgetManager widgetManager = AppWidgetManager.getInstance(getActivity());
                                int[] ids = widgetManager.getAppWidgetIds(new ComponentName(getActivity().getApplication(), MyWidgetProvider.class));
                                widgetManager.notifyAppWidgetViewDataChanged(ids, R.id.virtual_tracing_coin_widget_rootLayout);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                                getActivity().sendBroadcast(intent);
                                Log.d("Virtual Coin Tracking", "TickerFragment requested widget update.");
                            }
                        });

                        // update displayed coins
                        if (getActivity() != null && isVisible()) {
                            swipeRefreshLayout.setRefreshing(false);

                            // display coins in list
                            limitDisplayedCoins(refreshedCoins);

                            // update last refresh time
                            SharedPrefs.putString("lastGlobalUpdate", String.valueOf(System.currentTimeMillis()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<CoinQuote>> call, Throwable t) {
                    // A failed request leaves coins, the display and lastGlobalUpdate unchanged,
                    // so the next refresh tries again.
                    t.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            // Offline or within the cache interval, coins is sorted again so it follows the
            // current stored code, and shown unless the cache was already shown above.
            if (displayedCached == false) {
                sortCoins(getContext(), coins);
                limitDisplayedCoins(coins);
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a fresh layout manager, paging scroll listener (in place of the last one) and
     * adapter. A true argument builds the two-column grid and false builds the vertical list. A
     * stored Layout value of 1 passes true.
     */
    private void applyLayout(boolean grid) {
        // The previous listener is removed first, so a layout switch does not leave two listeners
        // paging the same adapter.
        recyclerView.removeOnScrollListener(pagingListener);
        if (grid) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(pagingListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Counts come from the grid manager; totalItemCount is the adapter's item
                    // count as the manager sees it.
                    int visibleItemCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                    final int loadMoreCount = 100;
                    // Paging needs all of these: no load in progress, not at the end, no active
                    // search, the last visible item within 10 of the adapter's end, a valid first
                    // position, at least 4 items, at least 100 coins already in the adapter, and
                    // the main tab (a favorites list is no leading part of coins). For example,
                    // with 150 items, the first visible at 135 and 6 visible, 141 >= 140 triggers
                    // a page.
                    boolean loadMore = !isLoadingMore && !reachedEnd && !isSearching && (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 10 && firstVisibleItemPosition >= 0 && totalItemCount >= 4 && adapter.getCoins().size() >= loadMoreCount && !getArguments().getBoolean("isFavorites"));

                    // The flag is set here and cleared again on both branches below before the
                    // callback returns.
                    if (loadMore) {
                        isLoadingMore = true;

                        // reached end of scroll, continue loading 100 items
                        if (adapter.getItemCount() < coins.size() && coins.isEmpty() == false) {
                            isLoadingMore = false;
                            // Example: with 100 of 250 coins shown, lastPosition is 99 and
                            // loadCount 199, giving subList(100, 200) with 100 coins. The next
                            // time lastPosition is 199 and 250 is not above 299, so loadCount is
                            // 249 and subList(200, 250) adds 50. With all 250 shown the check
                            // above fails and reachedEnd is set.
                            int lastPosition = adapter.getItemCount() - 1;
                            int loadCount = (coins.size() > lastPosition + loadMoreCount ?
                                    lastPosition + loadMoreCount :
                                    coins.size() - 1);

                            // A view backed by coins, not a copy; it is read when the posted task
                            // runs.
                            final List<CoinQuote> pagedCoins = coins.subList(lastPosition + 1, loadCount + 1);

                            if (pagedCoins.isEmpty() == false) {
                                // Deferred with post because RecyclerView does not allow adapter
                                // change notifications from inside a scroll callback.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int initialSize = adapter.getCoins().size();
                                        adapter.getCoins().addAll(pagedCoins);
                                        adapter.notifyItemRangeInserted(initialSize, pagedCoins.size());
                                    }
                                });
                                // Returning here keeps reachedEnd false so a later scroll can page
                                // again.
                                return;
                            }
                        } else {
                            isLoadingMore = false;
                        }

                        // unabled to load more
                        reachedEnd = true;
                    }
                }
            });
            // Halts any scroll still running under the old layout before the new adapter is set.
            recyclerView.stopScroll();

            // create the adapter with the click listener
            BasicActivity activity = (BasicActivity) getActivity();
            // A new adapter is built for each layout switch, told whether it shows the grid and
            // started from favoriteCoins.
            adapter = new PriceFormatter(getContext(), activity.getAppComponent(), grid, new CoinClickListener());
            adapter.setCoins(favoriteCoins);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
        } else {
            // Only this list branch attaches the fast scroller; grid is false here, so the second
            // argument is 2.
            fastScroller.attachTo(recyclerView, grid ? 1 : 2);
            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(pagingListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Same paging rule and steps as the grid listener above, read from the linear
                    // manager.
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    final int loadMoreCount = 100;
                    boolean loadMore = !isLoadingMore && !reachedEnd && !isSearching && (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 10 && firstVisibleItemPosition >= 0 && totalItemCount >= 4 && adapter.getCoins().size() >= loadMoreCount && !getArguments().getBoolean("isFavorites"));

                    if (loadMore) {
                        isLoadingMore = true;

                        // reached end of scroll, continue loading 100 items
                        if (adapter.getItemCount() < coins.size() && coins.isEmpty() == false) {
                            isLoadingMore = false;
                            int lastPosition = adapter.getItemCount() - 1;
                            int loadCount = (coins.size() > lastPosition + loadMoreCount ?
                                    lastPosition + loadMoreCount :
                                    coins.size() - 1);

                            final List<CoinQuote> pagedCoins = coins.subList(lastPosition + 1, loadCount + 1);

                            if (pagedCoins.isEmpty() == false) {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int initialSize = adapter.getCoins().size();
                                        adapter.getCoins().addAll(pagedCoins);
                                        adapter.notifyItemRangeInserted(initialSize, pagedCoins.size());
                                    }
                                });
                                return;
                            }
                        } else {
                            isLoadingMore = false;
                        }

                        // unabled to load more
                        reachedEnd = true;
                    }
                }
            });
            recyclerView.stopScroll();

            // create the adapter with the click listener
            BasicActivity activity = (BasicActivity) getActivity();
            adapter = new PriceFormatter(getContext(), activity.getAppComponent(), grid, new CoinClickListener());
            adapter.setCoins(favoriteCoins);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * This is to search the coins according to query entered. Moves the list back to original state when finished.
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on each edit, including the setText("") in closeSearch. An empty text ends
            // searching and gives the adapter favoriteCoins again, the list last passed to
            // showCoins.
            if (charSequence.length() > 0) {
                isSearching = true;
                filterCoins(charSequence);
            } else {
                isSearching = false;
                adapter.setCoins(favoriteCoins);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Simple class to refresh the list of coins when swiped down at the top.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // A swipe never forces a cache reload; any exception from the refresh is dropped.
            try {
                refreshCoins(false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Simple class to switch the screen to the Crypto page.
     */
    class CoinClickListener implements PriceFormatter.ItemClickListener {
        @Override
        public void onCoinClick(CoinQuote coin) {
            // Hides the keyboard only while search is visible, so the detail screen does not open
            // with it showing.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchEditText.clearFocus();
                KeyboardUtils.hideKeyboard(searchEditText, getContext());
            }
            // FlowActivity is opened with the coin id and type 1; openFavoriteSelection uses type
            // 5 for the same activity with no coin id.
            Intent intent = new Intent(getActivity(), FlowActivity.class);
            intent.putExtra("tickerId", coin.getId());
            intent.putExtra("type", 1);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Moves the navigation selection to item 0 when hosted by MainActivity, then replaces this
     * fragment with a favorites instance tagged "favorites", using fade animations and the
     * favorites title.
     */
    private void openFavorites() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).selectNavigationItem(0);
        }

        new TickerListFragment();

        // isFavorites true makes the new fragment read the "_favorites" preference keys and use
        // the favorites display rule.
        TickerListFragment tickerFragment = new TickerListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFavorites", true);
        tickerFragment.setArguments(bundle);

        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.fragment_placeholder, tickerFragment, "favorites").commit();
        getActivity().setTitle(R.string.favorite_coin);
    }

    private void openFavoriteSelection() {
        Intent intent = new Intent(getActivity(), FlowActivity.class);
        intent.putExtra("type", 5);
        startActivity(intent);
    }

    class SortCloseListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only hides the header; the stored sort code stays as it is.
            sortingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Simple class to hide and clear the search view.
     */
    class SearchCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            closeSearch();
        }
    }

    /**
     * Clearing the text first fires the text watcher with an empty string, which ends searching
     * and restores the unfiltered list before the field is hidden.
     */
    public void closeSearch() {
        searchEditText.setText("");
        searchEditText.clearFocus();
        searchLayout.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(searchEditText, getContext());
    }

    /**
     * Show the search view and have the user type in a term to search.
     */
    private void showSearch() {
        // Focus is requested before the keyboard is shown, so typing goes straight to the search
        // field.
        searchLayout.setVisibility(View.VISIBLE);
        searchEditText.requestFocus();
        KeyboardUtils.showKeyboard(getActivity());
    }


    /**
     * Public entry that rebuilds the layout, true meaning grid; it does not store the choice,
     * which the layout button writes itself.
     */
    public void switchLayout(boolean layout) {
        applyLayout(layout);
    }

    /**
     * Sorts inputCoins in place by the code stored for this tab, 1 when nothing is stored. A null
     * context or a code with no case leaves the list as it is. Collections.sort is stable, so
     * coins that compare equal keep their previous order.
     */
    private void sortCoins(Context context, List<CoinQuote> inputCoins) {
        if (context == null) return;

        Comparator comparator = null;
        switch (context.getSharedPreferences("crypto", Context.MODE_PRIVATE).getInt("sortBy" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), 1)) {
            // Pairs of ascending and descending codes: 1/2 rank, 5/6 USD market cap, 7/8 USD
            // price, 9/10 one-hour change, 11/12 24-hour change, 13/14 seven-day change.
            case 1: {
                comparator = new RankComparator();
            }
            break;
            case 2: {
                comparator = new Comparator() {
                    // The parameters are named in swapped order, so o1 minus o2 here gives
                    // descending rank: ranks 3 and 5 yield 2, placing rank 5 first. Any exception
                    // makes the pair compare equal.
                    public int compareRankReversed(CoinQuote o2, CoinQuote o1) {
                        try {
                            return o1.getRank() - o2.getRank();
                        } catch (Exception e) {
                        }

                        return 0;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareRankReversed((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 5: {
                comparator = new Comparator() {
                    // Market cap is compared in USD whatever the display currency is, and so is
                    // price in codes 7 and 8.
                    public int compareMarketCapAscending(CoinQuote o1, CoinQuote o2) {
                        // compare USD market cap
                        return Double.compare(o1.getMarketCap("USD"), o2.getMarketCap("USD"));
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareMarketCapAscending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 6: {
                comparator = new Comparator() {
                    public int compareMarketCapDescending(CoinQuote o1, CoinQuote o2) {
                        // compare USD market cap
                        return Double.compare(o2.getMarketCap("USD"), o1.getMarketCap("USD"));
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareMarketCapDescending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 7: {
                comparator = new Comparator() {
                    // Any exception thrown while reading the two prices makes the pair compare
                    // equal.
                    public int comparePriceAscending(CoinQuote o1, CoinQuote o2) {
                        try {
                            return Double.compare(o1.getPrice("USD"), o2.getPrice("USD"));
                        } catch (Exception e) {
                        }

                        return 0;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return comparePriceAscending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 8: {
                comparator = new Comparator() {
                    public int comparePriceDescending(CoinQuote o1, CoinQuote o2) {
                        try {
                            return Double.compare(o2.getPrice("USD"), o1.getPrice("USD"));
                        } catch (Exception e) {
                        }

                        return 0;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return comparePriceDescending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 9: {
                comparator = new Comparator() {
                    public int compareChange1hAscending(CoinQuote o1, CoinQuote o2) {
                        try {
                            // Float.compare on the one-hour percentage changes; a tie and a read
                            // error both return 0.
                            return Float.compare(o1.getPercentChange1h(), o2.getPercentChange1h());
                        } catch (Exception e) {
                        }

                        return 0;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareChange1hAscending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 10: {
                comparator = new Comparator() {
                    public int compareChange1hDescending(CoinQuote o1, CoinQuote o2) {
                        try {
                            return Float.compare(o2.getPercentChange1h(), o1.getPercentChange1h());
                        } catch (Exception e) {
                        }

                        return 0;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareChange1hDescending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 11: {
                comparator = new Comparator() {
                    public int compareChange24hAscending(CoinQuote o1, CoinQuote o2) {
                        try {
                            return Float.compare(o1.getPercentChange24h(), o2.getPercentChange24h());
                        } catch (Exception e) {
                        }

                        return 0;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareChange24hAscending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 12: {
                comparator = new Comparator() {
                    public int compareChange24hDescending(CoinQuote o1, CoinQuote o2) {
                        try {
                            return Float.compare(o2.getPercentChange24h(), o1.getPercentChange24h());
                        } catch (Exception e) {
                        }

                        return 0;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareChange24hDescending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 13: {
                comparator = new Comparator() {
                    public int compareChange7dAscending(CoinQuote o1, CoinQuote o2) {
                        try {
                            return Float.compare(o1.getPercentChange7d(), o2.getPercentChange7d());
                        } catch (Exception e) {
                        }

                        return 0;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareChange7dAscending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            case 14: {
                comparator = new Comparator() {
                    public int compareChange7dDescending(CoinQuote o1, CoinQuote o2) {
                        try {
                            return Float.compare(o2.getPercentChange7d(), o1.getPercentChange7d());
                        } catch (Exception e) {
                        }

                        return 0;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareChange7dDescending((CoinQuote) o1, (CoinQuote) o2);
                    }
                };
            }
            break;
            // Any other code, 0, 3 and 4 among them, returns before sorting.
            default:
                return;
        }

        Collections.sort(inputCoins, comparator);
    }

    /**
     * Simple sort selection
     */
    public void showSortDialog() {
        // With nothing stored, the dialog reads code 1, ascending rank, as sortCoins does.
        int sortBy = getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).getInt("sortBy" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), 1);

        // The content line names the stored direction, and which_sortIndex preselects the matching
        // row: 0 for rank codes, 1 for price, 2 for market cap, 3 for codes 9/10, 4 for 11/12, 5
        // for 13/14. A code not listed leaves row 0 and an empty message.
        String sortby_word = "";
        int which_sortIndex = 0;
        switch (sortBy) {
            case 1:
                sortby_word = "Selected is ascending";
                break;
            case 2:
                sortby_word = "Selected is descending";
                break;
            case 5:
                sortby_word = "Selected is ascending";
                which_sortIndex = 2;
                break;
            case 6:
                sortby_word = "Selected is descending";
                which_sortIndex = 2;
                break;
            case 7:
                sortby_word = "Selected is ascending";
                which_sortIndex = 1;
                break;
            case 8:
                sortby_word = "Selected is descending";
                which_sortIndex = 1;
                break;
            case 9:
                sortby_word = "Selected is ascending";
                which_sortIndex = 3;
                break;
            case 10:
                sortby_word = "Selected is descending";
                which_sortIndex = 3;
                break;
            case 11:
                sortby_word = "Selected is ascending";
                which_sortIndex = 4;
                break;
            case 12:
                sortby_word = "Selected is descending";
                which_sortIndex = 4;
                break;
            case 13:
                sortby_word = "Selected is ascending";
                which_sortIndex = 5;
                break;
            case 14:
                sortby_word = "Selected is descending";
                which_sortIndex = 5;
                break;
        }

        String[] stringArray = getResources().getStringArray(R.array.sortby);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.content(sortby_word);
        // Returning true accepts each tap, so the chosen row stays selected until a button is
        // pressed.
        builder.items(stringArray).itemsCallbackSingleChoice(which_sortIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int position, CharSequence charSequence) {
                return true;
            }
        });

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Ascending stores the odd code for the chosen row: row 0 gives 1, 1 gives 7, 2
                // gives 5, 3 gives 9, 4 gives 11, 5 gives 13. An index outside 0 to 5 stores 0,
                // which sortCoins treats as no sort.
                int sort = 0;

                switch (dialog.getSelectedIndex()) {
                    case 0:
                        sort = 1;
                        break;
                    case 1:
                        sort = 7;
                        break;
                    case 2:
                        sort = 5;
                        break;
                    case 3:
                        sort = 9;
                        break;
                    case 4:
                        sort = 11;
                        break;
                    case 5:
                        sort = 13;
                        break;
                }
                // Written before the sort because sortCoins reads the stored code.
                getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).edit()
                        .putInt("sortBy" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), sort).apply();
                sortCoins(getContext(), getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.setCoins(getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                // Descending stores the even partner code: 2, 8, 6, 10, 12 or 14 for rows 0 to 5.
                int sort = 0;

                switch (dialog.getSelectedIndex()) {

                    case 0:
                        sort = 2;
                        break;
                    case 1:
                        sort = 8;
                        break;
                    case 2:
                        sort = 6;
                        break;
                    case 3:
                        sort = 10;
                        break;
                    case 4:
                        sort = 12;
                        break;
                    case 5:
                        sort = 14;
                        break;
                }
                getActivity().getSharedPreferences("crypto", getActivity().MODE_PRIVATE).edit()
                        .putInt("sortBy" + (getArguments().getBoolean("isFavorites") ? "_favorites" : ""), sort).apply();
                sortCoins(getContext(), getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.setCoins(getArguments().getBoolean("isFavorites") ? favoriteCoins : coins);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        // The two buttons both pick the direction and apply the selected row.
        builder.positiveText(R.string.ascending);
        builder.negativeText(R.string.descending);
        builder.title(R.string.sortby);

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Orders by rank ascending, lowest rank first; an exception while reading ranks makes the pair
     * compare equal.
     */
    class RankComparator implements Comparator {
        public int compareRank(CoinQuote o1, CoinQuote o2) {
            try {
                return o1.getRank() - o2.getRank();
            } catch (Exception e) {

            }

            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareRank((CoinQuote) o1, (CoinQuote) o2);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so only this fragment's menu shows, the favorites one or the main one.
        menu.clear();
        if (getArguments().getBoolean("isFavorites", false)) { //favorite tab
            inflater.inflate(R.menu.menu_favoritesfragment, menu);

        } else { //main menu
            inflater.inflate(R.menu.menu_tickerfragment, menu);
        }
        // The first item's title is the stored currency code; invalidateOptionsMenu in onResume
        // and in the currency picker rebuilds it after a change.
        menu.getItem(0).setTitle(SharedPrefs.getCurrency());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not.
        switch (item.getItemId()) {
            case R.id.action_favorite_list:
                openFavorites();
                break;
            case R.id.action_selectfavorites:
                openFavoriteSelection();
                break;
            case R.id.action_currency:
                showCurrencyPicker();
                break;
            case R.id.action_sort:
                showSortDialog();
                break;
            case R.id.action_search:
                // The search action toggles: a visible or invisible search bar closes, and a gone
                // one opens after the sort header is hidden.
                if (searchLayout.getVisibility() != View.GONE) {
                    closeSearch();
                } else {
                    sortingLayout.setVisibility(View.GONE);
                    showSearch();
                }
                break;
        }
        return true;
    }

    /**
     * Public so the host can check and hide the sort header; both require onViewCreated to have
     * run.
     */
    public boolean isSortingLayoutVisible() {
        return sortingLayout.getVisibility() == View.VISIBLE;
    }

    public void hideSortingLayout() {
        sortingLayout.setVisibility(View.GONE);
    }

    /**
     * Offers only the currencies whose upper-case code appears in the currency_array resource,
     * with RUB moved to third place.
     */
    private void showCurrencyPicker() {
        final CurrencyPickerDialog picker = CurrencyPickerDialog.newInstance("");

        List<CurrencyEntry> currencies = new ArrayList<CurrencyEntry>(CurrencyEntry.getAll());

        ListIterator<CurrencyEntry> iterator = currencies.listIterator();

        List<String> supportList = Arrays.asList(getResources().getStringArray(R.array.currency_array));

        while (iterator.hasNext()) {
            CurrencyEntry next = iterator.next();
            if (!supportList.contains(next.getCode().toUpperCase())) {
                iterator.remove();
            }
        }

        // The filtered list has to contain RUB and at least three entries for the index calls
        // below. For example, RUB at index 7 is removed and reinserted at index 2, and the entries
        // that were at 2 to 6 each move down one place.
        int moveCurrency = -1;
        for (int i = 0; i < currencies.size(); i++) {
            CurrencyEntry curr = currencies.get(i);
            if (curr.getCode().toUpperCase().equals("RUB")) {
                moveCurrency = i;
                break;
            }
        }
        CurrencyEntry curr = currencies.get(moveCurrency);
        currencies.remove(moveCurrency);
        currencies.add(2, curr);
        picker.setCurrencies(currencies);
        picker.setListener(new CurrencyPickListener() {
            @Override
            public void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID) {
                // save currency

                SharedPrefs.setCurrency(code.toUpperCase());

                // After the code is stored, the adapter is cleared and told to reread the
                // currency, and the list is rebuilt from coins, which also resets paging; the menu
                // and the label then show the new code.
                adapter.clearCoins();
                adapter.refreshCurrency();
                limitDisplayedCoins(coins);
                getActivity().invalidateOptionsMenu();

                currencyButton.setLabelText("Currency units(" + code.toUpperCase() + ")");

                picker.dismiss();
            }
        });

        // show UI on the fragment
        picker.show(getFragmentManager(), "CURRENCY_PICKER");
    }
}

/*
 * Lists every CoinQuote stored in Realm, lets each row be starred as a favorite, and narrows the
 * list by name or symbol through a toggled search bar. onViewCreated loads detached copies of all
 * quotes and CoinInfo favorites, hands both to a CoinListAdapter, and wires the star handler, text
 * watcher and close icon, all of which use those fields afterward. The coins field keeps the full
 * unfiltered set, while favorites is edited in memory and mirrored to Realm on each toggle.
 */
package com.soldaro.virtualcointracking.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.adapters.CoinListAdapter;
import com.soldaro.virtualcointracking.adapters.CoinRowHolder;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.remote.KeyboardUtils;
import com.soldaro.virtualcointracking.data.CoinInfo;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.widgets.custom_views.ThemeRelativeLayout;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment2 extends Fragment {

    private LinearLayout backLayout;
    private View titleView;
    private CoinListAdapter adapter;
    private List<CoinQuote> coins = new ArrayList<>();
    private List<CoinInfo> favorites = new ArrayList<>();
    private EditText searchField;
    private ImageView closeSearchIcon;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already present, so repeated calls don't stack duplicate
        // entries.
        menu.clear();
        inflater.inflate(R.menu.menu_newsfragment, menu);
        // Index 0 is taken as the currency item; reordering menu_newsfragment would put the
        // currency code on a different entry.
        MenuItem cur = menu.getItem(0);
        cur.setTitle(SharedPrefs.getCurrency());

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Anything other than GONE, INVISIBLE included, counts as shown and gets hidden.
            if(((ThemeRelativeLayout)getView().findViewById(R.id.rlSeach)).getVisibility()==View.GONE){
                ((ThemeRelativeLayout)getView().findViewById(R.id.rlSeach)).setVisibility(View.VISIBLE);
            }else{
                ((ThemeRelativeLayout)getView().findViewById(R.id.rlSeach)).setVisibility(View.GONE);
            }
        }
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);

        backLayout = (LinearLayout) view.findViewById(R.id.ln_action_back);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // unmanaged copies of all stored coins and favorites
        coins = RealmManager.getInstance().getRealm().copyFromRealm(RealmManager.getInstance().getRealm().where(CoinQuote.class).findAll());
        favorites = RealmManager.getInstance().getRealm().copyFromRealm(RealmManager.getInstance().getRealm().where(CoinInfo.class).findAll());

        adapter = new CoinListAdapter(coins, favorites, new FavoriteToggleHandler());
        recyclerView.setAdapter(adapter);

        searchField = (EditText) view.findViewById(R.id.edit_search);
        searchField.addTextChangedListener(new SearchTextWatcher());

        closeSearchIcon = (ImageView) view.findViewById(R.id.icon_closesearch);
        closeSearchIcon.setOnClickListener(new SearchClickListener());
    }


    /**
     * Receives a row's star tap, with isOnBalance telling whether the quote is currently a
     * favorite. It updates the in-memory favorites and the tapped row first, then writes the same
     * change to Realm.
     */
    class FavoriteToggleHandler implements CoinRowHolder.FavoriteToggleListener {
        @Override
        public void onFavoriteToggled(boolean isOnBalance, CoinQuote quote, int position) {
            // REMOVE FROM FAVORITES
            if (isOnBalance) {
                // Looks up the stored managed CoinInfo whose id field equals the quote id; when
                // none is stored the tap changes nothing, not even the row.
                final CoinInfo coin = RealmManager.getInstance().getRealm().where(CoinInfo.class).equalTo("id", quote.getId()).findFirst();
                if (coin == null) {
                    return;
                }

                CoinInfo toremove=null;
                // The in-memory list holds detached copies, so the entry is found by matching coin
                // id rather than by object identity, and only the first match is removed.
                for(CoinInfo info:favorites)
                {
                    if(info.getCoinId().equals(coin.getCoinId()))
                    {
                        toremove = info;
                        break;
                    }
                }

                if(toremove!=null)
                {
                    favorites.remove(toremove);
                }

                adapter.setCoinInfos(favorites);
                adapter.notifyItemChanged(position);

                // executeTransaction runs the delete synchronously on this thread; deleteFromRealm
                // needs a write transaction and a managed object, which coin is because it came
                // from the query above.
                RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm openRealm) {
                        coin.deleteFromRealm();
                    }
                });
            }
            // ADD TO FAVORITES
            else
            {
                final CoinInfo coin = new CoinInfo(
                        quote.getId(),
                        quote.getName(),
                        quote.getSymbol());
                // The new detached CoinInfo joins the in-memory list before it is saved, so the
                // row shows the star without waiting for Realm.
                favorites.add(coin);
                adapter.setCoinInfos(favorites);
                adapter.notifyItemChanged(position);

                RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm openRealm) {
                        // copyToRealmOrUpdate overwrites any stored row with the same primary key
                        // instead of adding a second one, and needs CoinInfo to declare a primary
                        // key.
                        openRealm.copyToRealmOrUpdate(coin);
                    }
                });
            }
        }
    }

    /**
     * Close icon tap: when the search field reads as GONE it shows the bar, focuses the field and
     * raises the keyboard; otherwise it resets the text, hides the bar, drops focus and hides the
     * keyboard.
     */
    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (searchField.getVisibility()==View.GONE) {
                ((ThemeRelativeLayout)getView().findViewById(R.id.rlSeach)).setVisibility(View.VISIBLE);
                searchField.requestFocus();
                KeyboardUtils.showKeyboard(getContext());
            } else {
                // Clearing the text first fires onTextChanged with an empty sequence, which
                // restores the full coin list before the bar disappears.
                searchField.setText("");
                ((ThemeRelativeLayout)getView().findViewById(R.id.rlSeach)).setVisibility(View.GONE);
                searchField.clearFocus();
                KeyboardUtils.hideKeyboard(searchField, getContext());
            }
        }
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Runs on every edit: non-empty text re-filters from the full list, while empty text puts
         * the full coins list back.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() > 0) {
                filterCoins(charSequence);
            } else {
                adapter.setCoins(coins);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private void filterCoins(CharSequence query) {
        // Name, symbol and query are all lowercased with the default locale, so matching ignores
        // case: "eth" matches a coin named "Ethereum" and one with symbol "ETH".
        query = query.toString().toLowerCase();

        final List<CoinQuote> filteredList = new ArrayList<>();
        // Always scans the full coins list rather than the last result, so deleting characters
        // widens the matches again.
        for (CoinQuote coin : coins) {
            final String text = coin.getName().toLowerCase();
            final String      code = coin.getSymbol().toLowerCase();
            if (text.contains(query) || code.contains(query)) {
                filteredList.add(coin);
            }
        }

        adapter.setCoins(filteredList);
        adapter.notifyDataSetChanged();
    }

}

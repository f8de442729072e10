/*
 * Shows every stored CoinQuote in a list where the user marks favorites, and keeps the favorites
 * in selectedCoins as CoinInfo entries that are written to the Realm after each change.
 * onViewCreated loads both lists from Realm as detached copies, hands them to the CoinRowHolder
 * adapter, and wires the select-all box, search toggle, search text watcher and back button. Row
 * toggles come back through CoinSelectionListener, which edits selectedCoins, passes it to the
 * adapter again and writes the same change in a Realm transaction. Searching only swaps the
 * adapter's coin list, while coins keeps the full list so that clearing the query can restore it.
 */
package com.soldaro.virtualcointracking.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.adapters.CoinRowHolder;
import com.soldaro.virtualcointracking.data.CoinInfo;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.remote.KeyboardUtils;
import com.soldaro.virtualcointracking.remote.ColorUtils;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.widgets.custom_views.ThemeCheckBox;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class FavoritesSelectionFragment extends Fragment {

    /**
     * Full, unfiltered coin list: filterCoins searches it, select-all favorites all of it, and an
     * empty query puts it back in the adapter.
     */
    private List<CoinQuote> coins = new ArrayList<>();
    private CoinRowHolder adapter;
    private View backButton;
    private View titleView;
    private ImageView closeSearchButton;
    private EditText searchField;
    private LinearLayout backContainer;
    /**
     * Favorites currently shown as checked; select-all replaces the list object, while the other
     * paths change it in place.
     */
    private List<CoinInfo> selectedCoins = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_favoritesselection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        titleView = view.findViewById(R.id.title);

        backButton = view.findViewById(R.id.action_back);
        backContainer  = (LinearLayout) view.findViewById(R.id.ln_action_back);

        // Back closes the whole host activity, not only this fragment.
        backButton.setOnClickListener(new BackClickListener());

        RecyclerView coinsRecyclerview = (RecyclerView) view.findViewById(R.id.recycler_settings);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        coinsRecyclerview.setLayoutManager(linearLayoutManager);
        coinsRecyclerview.setHasFixedSize(true);

        // copyFromRealm gives unmanaged copies, so the lists can be edited and filtered outside a
        // transaction without Realm changing them underneath.
        coins = RealmManager.getInstance().getRealm().copyFromRealm(RealmManager.getInstance().getRealm().where(CoinQuote.class).findAll());
        selectedCoins = RealmManager.getInstance().getRealm().copyFromRealm(RealmManager.getInstance().getRealm().where(CoinInfo.class).findAll());

        adapter = new CoinRowHolder(coins, selectedCoins, new CoinSelectionListener());
        coinsRecyclerview.setAdapter(adapter);

        final ThemeCheckBox selectAllCheckBox = (ThemeCheckBox) view.findViewById(R.id.select_all);
        final RelativeLayout checkallContainer =  (RelativeLayout) view.findViewById(R.id.ln_wrapper_check_all);

        // The theme can be read only from a BasicActivity host; with any other host the layout's
        // own backgrounds are kept.
        if (getActivity() instanceof BasicActivity) {

            if (((BasicActivity) getActivity()).getThemeMode() == ThemeMode.DARK) {
                coinsRecyclerview.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.row_dark_mode));
                checkallContainer.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.row_dark_mode));
            } else {
                coinsRecyclerview.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.white_smoke));
                checkallContainer.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.white_smoke));
            }
        }

        searchField = (EditText) view.findViewById(R.id.edit_search);
        searchField.addTextChangedListener(new SearchTextWatcher());
        closeSearchButton = (ImageView) view.findViewById(R.id.icon_closesearch);
        closeSearchButton.setOnClickListener(new SearchToggleListener());

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectAllCheckBox.setText(R.string.deselect_all);

                    List<CoinInfo> elements = new ArrayList<>();

                    // Builds a favorite from every entry in coins, not from the filtered rows:
                    // with three stored coins and a search showing one, checking the box still
                    // favorites all three.
                    for (CoinQuote coin:coins) {
                        elements.add(new CoinInfo(coin.getId(), coin.getName(), coin.getSymbol()));
                    }

                    // selectedCoins now refers to a new list, so the adapter has to be given it
                    // again before redrawing.
                    selectedCoins = elements;
                    adapter.setCoinInfos(selectedCoins);
                    adapter.notifyDataSetChanged();
                    RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // copyToRealmOrUpdate needs a primary key on CoinInfo, so favorites
                            // that are already stored are overwritten rather than duplicated.
                            realm.copyToRealmOrUpdate(selectedCoins);
                        }

                    });

                } else {
                    selectAllCheckBox.setText(R.string.select_all);

                    // The list is cleared in place, so the adapter's list from setCoinInfos is
                    // emptied as well.
                    selectedCoins.clear();
                    adapter.setCoinInfos(selectedCoins);
                    adapter.notifyDataSetChanged();
                    RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Removes every stored CoinInfo, which matches the emptied in-memory
                            // list.
                            RealmManager.getInstance().getRealm().where(CoinInfo.class).findAll().deleteAllFromRealm();
                        }
                    });
                }
            }
        });
    }

    /**
     * Matches case-insensitively on name or symbol: the query "BT" becomes "bt", which misses
     * "bitcoin" but matches the symbol "btc". Only the adapter's shown list changes, and coins is
     * left as it is.
     */
    private void filterCoins(CharSequence query) {


        final String filterString = query.toString().toLowerCase();

        List<CoinQuote> elements = new ArrayList<>();

        for (CoinQuote coin:coins) {
            if (coin.getName().toLowerCase().contains(filterString) || coin.getSymbol().toLowerCase().contains(filterString)) {
                elements.add(coin);
            }
        }

        adapter.setCoins(elements);
        adapter.notifyDataSetChanged();

    }

    class CoinSelectionListener implements CoinRowHolder.FavoriteToggleListener {

        // A coin that was checked is removed from the favorites; an unchecked one is added.
        @Override
        public void onFavoriteToggled(boolean checked, CoinQuote coin, int position) {
            if (checked) {
                // Looks up the stored favorite by coin id; if nothing is stored, the method
                // returns before touching the list or the adapter.
                final CoinInfo coinInfo  = RealmManager.getInstance().getRealm().where(CoinInfo.class).equalTo("id", coin.getId()).findFirst();

                if (coinInfo == null) {
                    return;
                }

                CoinInfo found = null;
                // Compares ids rather than references, because the list holds unmanaged copies
                // that are never the same object as the managed result of the query.
                for (CoinInfo searchCoinInfo : selectedCoins) {
                    if (searchCoinInfo.getCoinId().equals(coinInfo.getCoinId())) {
                        found = searchCoinInfo;
                        break;
                    }
                }

                if (found != null) {
                    selectedCoins.remove(found);
                }

                adapter.setCoinInfos(selectedCoins);
                // Redraws only the toggled row, and position refers to the adapter's current list,
                // which may be filtered.
                adapter.notifyItemChanged(position);
                RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // coinInfo came from a Realm query, so it is a managed object that can be
                        // deleted inside this transaction.
                        coinInfo.deleteFromRealm();
                    }
                });
            } else {
                // The coin was unchecked, so it becomes a new favorite built from the quote's id,
                // name and symbol.
                final CoinInfo newCoin = new CoinInfo(coin.getId(), coin.getName(), coin.getSymbol());
                selectedCoins.add(newCoin);

                adapter.setCoinInfos(selectedCoins);
                adapter.notifyItemChanged(position);

                RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Saved after the in-memory list and the row have been updated, so the
                        // screen changes even before this write.
                        realm.copyToRealmOrUpdate(newCoin);
                    }
                });
            }
        }

    }

    /**
     * The search icon switches the header between the title with back button and the search field,
     * and swaps its own icon to match.
     */
    class SearchToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (searchField.getVisibility() == View.GONE) {
                backButton.setVisibility(View.GONE);
                backContainer.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                searchField.setVisibility(View.VISIBLE);
                // Focus goes to the field before the keyboard is shown, so typing goes straight
                // into the search.
                searchField.requestFocus();
                closeSearchButton.setImageResource(R.drawable.ic_close_white);
                KeyboardUtils.showKeyboard(getContext());
            } else {
                closeSearchButton.setImageResource(R.drawable.ic_search_white_24);
                // Clearing the text fires SearchTextWatcher with an empty string, which puts the
                // full list back before the field is hidden.
                searchField.setText("");
                searchField.setVisibility(View.GONE);
                searchField.clearFocus();
                KeyboardUtils.hideKeyboard(searchField, getContext());
                titleView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                backContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty query reloads coins directly instead of filtering; filtering on "" would
            // also match every coin.
            if (s.length() > 0) {
                filterCoins(s);
            } else {
                adapter.setCoins(coins);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }



    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            getActivity().finish();
        }
    }

}

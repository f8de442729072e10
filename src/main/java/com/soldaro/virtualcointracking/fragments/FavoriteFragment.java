/*
 * Lets the user mark or unmark a coin as a favorite with a switch backed by Realm. Flipping the
 * switch deletes the stored CoinInfo with this coin's id if one exists, and otherwise stores a new
 * one built from the id, name and symbol in the arguments. Afterwards updateFavoriteState sets the
 * switch from what Realm now holds. The switch's tag marks the changes that updateFavoriteState
 * makes with setChecked, so that the listener ignores them and does not toggle the favorite again.
 */
package com.soldaro.virtualcointracking.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.data.CoinInfo;
import com.soldaro.virtualcointracking.data.RealmManager;

import io.realm.Realm;

import java.util.List;

public class FavoriteFragment extends Fragment {
    private String coinSymbol;
    private String coinName;
    private String coinId;

    private Switch favoriteSwitch;

    public static FavoriteFragment newInstance(String coinSym, String coinName, String coinId) {
        FavoriteFragment fragmentFirst = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putString("coinSym", coinSym);
        args.putString("coinName", coinName);
        args.putString("coinId", coinId);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The three values come from newInstance's arguments and are read again each time the view
        // is created.
        coinSymbol = getArguments().getString("coinSym");
        coinName = getArguments().getString("coinName");
        coinId = getArguments().getString("coinId");
        return inflater.inflate(R.layout.favorite_tab_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        favoriteSwitch = (Switch) view.findViewById(R.id.swFavorite);
        favoriteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A true tag marks a change made by updateFavoriteState, which is skipped
                Boolean programmaticChange = (Boolean) favoriteSwitch.getTag();
                // Clearing the tag means the next flip made by the user is handled.
                if (programmaticChange != null && programmaticChange) {
                    favoriteSwitch.setTag(false);
                } else {
                    final CoinInfo coin = RealmManager.getInstance().getRealm()
                            .where(CoinInfo.class)
                            .equalTo("id", coinId)
                            .findFirst();

                    // coinList is a detached copy of all stored favorites. Removing from it or
                    // adding to it below changes only the copy; the stored data changes only in
                    // the transactions.
                    List<CoinInfo> coinList = RealmManager.getInstance().getRealm().copyFromRealm(RealmManager.getInstance().getRealm().where(CoinInfo.class).findAll());

                    if (coin != null) {
                        CoinInfo listedCoin = null;
                        for (CoinInfo c : coinList) {
                            // Entries are matched by coin id.
                            if (c.getCoinId().equals(coin.getCoinId())) {
                                listedCoin = c;
                                break;
                            }
                        }

                        if (listedCoin != null) {
                            coinList.remove(listedCoin);
                        }

                        RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Realm allows deletes only inside a write transaction.
                                coin.deleteFromRealm();
                            }
                        });

                    } else {
                        final CoinInfo newFavorite = new CoinInfo(coinId, coinName, coinSymbol);
                        coinList.add(newFavorite);

                        RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Inserts the coin, or overwrites a stored one with the same
                                // primary key.
                                realm.copyToRealmOrUpdate(newFavorite);
                            }
                        });
                    }

                    // Brings the switch back in line with the stored state after the write.
                    updateFavoriteState();
                }
            }
        });

        // The listener is already attached, so this first sync relies on the tag guard to avoid
        // writing anything.
        updateFavoriteState();
    }

    private void updateFavoriteState() {
        boolean isFavorite = false;

        CoinInfo coin = RealmManager.getInstance().getRealm()
                .where(CoinInfo.class)
                .equalTo("id", coinId)
                .findFirst();

        // The tag is only set when setChecked will call the listener
        if (coin != null) {
            isFavorite = true;
            // Example: the coin is stored while the switch is off. The tag becomes true,
            // setChecked(true) fires the listener, and the listener clears the tag. If the switch
            // is already on, the tag is false and no callback happens.
            favoriteSwitch.setTag(!favoriteSwitch.isChecked());
            favoriteSwitch.setChecked(isFavorite);
        } else {
            // The mirror case: an unchecked switch gets tag false and no callback, while a checked
            // one gets true before it is turned off.
            favoriteSwitch.setTag(favoriteSwitch.isChecked());
            favoriteSwitch.setChecked(isFavorite);
        }
    }
}

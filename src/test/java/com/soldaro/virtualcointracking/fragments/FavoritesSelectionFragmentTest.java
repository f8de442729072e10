/*
 * Robolectric test of choosing favourite coins. It starts MainActivity, waits until the ticker
 * list has rows, switches to the favourites fragment and reads the intent that the
 * select-favourites menu item starts. MainActivity is paused and stopped while a FlowActivity
 * built from that intent is driven. In FlowActivity, select-all is pressed twice, two coins are
 * ticked through search, and the CoinInfo rows stored in Realm are checked before back finishes
 * the activity. MainActivity is then restarted and resumed, and its list must show exactly the two
 * stored coins.
 */
package com.soldaro.virtualcointracking.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.adapters.PriceFormatter;
import com.soldaro.virtualcointracking.data.CoinInfo;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.soldaro.virtualcointracking.fragments.TickerListFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesSelectionFragmentTest extends AgainstStubServer {
    @Test
    public void tickedCoinsAreStoredAndTheFavoritesListShowsExactlyThem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.recycler_ticker);
        // Polls at most 200 times, 50 ms apart, for the first fetch to fill the ticker list.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            settle();
        }
        shadowOf(main).clickMenuItem(R.id.action_favorite_list);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("favorites") != null);
        shadowOf(main).clickMenuItem(R.id.action_selectfavorites);
        // The intent is only recorded; it is launched by hand below so that both activity
        // lifecycles stay under the test's control.
        Intent pick = shadowOf(main).getNextStartedActivity();
        // Pausing and stopping main here, then calling restart/resume at the end, mirrors the flow
        // screen covering it and returning.
        controller.pause().stop();

        FlowActivity flow = Robolectric.buildActivity(FlowActivity.class, pick).setup().get();
        settle();
        // The first fetch stored every coin as a favorite; select all, then deselect all, clears them.
        CheckBox all = flow.findViewById(R.id.select_all);
        all.performClick();
        all.performClick();
        // Zero CoinInfo rows means no favourite is stored.
        assertEquals(0, RealmManager.getInstance().getRealm().where(CoinInfo.class).count());

        // The same icon toggles the search bar: this tap shows it, and the tap after the "zzqx"
        // query hides it again (GONE).
        flow.findViewById(R.id.icon_closesearch).performClick();
        EditText search = flow.findViewById(R.id.edit_search);
        RecyclerView coins = flow.findViewById(R.id.recycler_settings);
        // Each query must narrow the list to exactly one row before that row's checkbox is ticked,
        // so only these two coins are stored.
        for (String query : new String[]{"ethereum classic", "litecoin"}) {
            search.setText(query);
            settle();
            assertEquals(1, coins.getAdapter().getItemCount());
            coins.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox_settings).performClick();
        }
        // A tap on the litecoin row while the next search is still waiting for layout changes nothing.
        View litecoin = coins.findViewHolderForAdapterPosition(0).itemView;
        // The view holder is taken before this query changes the list.
        search.setText("zzqx");
        litecoin.findViewById(R.id.checkBox_settings).performClick();
        settle();
        assertEquals(0, coins.getAdapter().getItemCount());
        flow.findViewById(R.id.icon_closesearch).performClick();
        settle();
        assertEquals(View.GONE, search.getVisibility());

        List<String> stored = new ArrayList<>();
        for (CoinInfo info : RealmManager.getInstance().getRealm().where(CoinInfo.class).findAll())
            stored.add(info.getCoinId());
        // findAll returns the rows in tick order: ethereum-classic, then litecoin.
        assertEquals(Arrays.asList("ethereum-classic", "litecoin"), stored);

        flow.findViewById(R.id.action_back).performClick();
        assertTrue(flow.isFinishing());

        controller.restart().resume();
        settle();
        list = main.findViewById(R.id.recycler_ticker);
        List<String> shown = new ArrayList<>();
        // The adapter is cast to PriceFormatter to read the coin objects it shows.
        for (CoinQuote coin : ((PriceFormatter) list.getAdapter()).getCoins())
            shown.add(coin.getId());
        // shown in list order (by rank)
        assertEquals(Arrays.asList("litecoin", "ethereum-classic"), shown);
    }
}

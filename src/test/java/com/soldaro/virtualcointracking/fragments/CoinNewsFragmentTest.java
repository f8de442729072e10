/*
 * Robolectric test of the coin news path: it opens drawer row 4 of the main screen, filters its
 * coin list down to one row, taps it and checks the intent that starts NewsActivity. It then
 * launches that activity from the intent and reads every feed row as text. The helper open holds
 * the AsyncTask work queued during launch and replays it on the real thread pool once setup has
 * finished. The helper feed then polls the main looper through waitFor until the list has an
 * adapter. Waiting for the cached coin list and tapping the row come from DrawerScreens.
 */
package com.soldaro.virtualcointracking.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.activities.NewsActivity;
import com.soldaro.virtualcointracking.model.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinNewsFragmentTest extends DrawerScreens {

    @Test
    public void coinRowOpensItsFeed() {
        MainActivity main = openMain();
        // openRow taps the drawer row, idles the main looper and returns the fragment now in the
        // placeholder; its view holds the search field and the coin recycler.
        View screen = openRow(main, 4).getView();
        RecyclerView coins = screen.findViewById(R.id.recycler_settings);
        EditText search = screen.findViewById(R.id.edit_search);
        // The search menu item must show the search bar (rlSeach) before typing into the field
        // means anything.
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlSeach).getVisibility());
        // Filtering follows the text as it changes: a query that matches no coin leaves zero rows,
        // and "BTC" leaves exactly one.
        search.setText("zzzz");
        assertEquals(0, coins.getAdapter().getItemCount());
        search.setText("BTC");
        assertEquals(1, coins.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would return null without these two calls; 0 as a measure spec means
        // unspecified.
        coins.measure(0, 0);
        coins.layout(0, 0, 480, 800);
        coins.getChildAt(0).performClick();
        // The shadow records the started intent instead of launching it, so its component and
        // extras can be read directly.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bitcoin", intent.getStringExtra("coinSlug"));
        assertEquals("BTC", intent.getStringExtra("coinSym"));

        // Bitcoin's items from the stub, newest first; the tweet and post with fewer than 2
        // favourites/retweets or upvotes are left out.
        NewsActivity news = open(intent);
        // feed blocks until the replayed fetch has set an adapter, so getCount below reflects the
        // loaded items.
        ListView list = feed(news);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is flattened to title|age|label1|label2|label3|tags; empty labels give
            // empty segments, so a plain article reads "12m||||BTC".
            rows.add(text(row, R.id.news_title) + "|" + text(row, R.id.news_age) + "|" + text(row, R.id.news_extra_label1)
                    + "|" + text(row, R.id.news_extra_label2) + "|" + text(row, R.id.news_extra_label3) + "|" + text(row, R.id.news_tags));
        }
        assertEquals(6, rows.size());
        assertEquals("Bitcoin hash rate reaches a new high|12m||||BTC", rows.get(0));
        assertEquals("Bitcoin (BTC) climbs as trading volume returns|42m||||BTC", rows.get(1));
        assertEquals("Lightning Network passes 4,000 nodes|1h|1320|45|310|BTC", rows.get(2));
        assertEquals("New release of the Bitcoin wallet is out: faster sync and lower fees for $BTC transfers.|1h|57|21||BTC", rows.get(3));
        assertEquals("Daily discussion: where is Bitcoin heading this month?|3h|214|12|48|BTC", rows.get(4));
        assertEquals("What the next upgrade means for Bitcoin|1d||||BTC", rows.get(5));

        // A tap hands the item's link to the browser.
        list.performItemClick(null, 2, 2);
        Intent browser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(((Feed) list.getItemAtPosition(2)).getReddit().getUrl(), browser.getDataString());

        // A coin without news shows an empty list.
        Intent none = new Intent(main, NewsActivity.class).putExtra("coinSlug", "dent").putExtra("coinSym", "DENT");
        assertEquals(0, feed(open(none)).getCount());
    }

    /**
     * NewsActivity from intent. On a device the feed can't answer before the screen is shown;
     * Robolectric runs posted work between the launch steps, so the fetch starts once it's shown.
     */
    private static NewsActivity open(Intent intent) {
        // held collects every AsyncTask runnable submitted while the activity is created, started
        // and resumed.
        final List<Runnable> held = new ArrayList<>();
        // Redirecting the executor means no fetch runs during setup(); each one waits in held.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        // reset restores the default executor before the replay, so the held tasks run on real
        // pool threads and post their results to the main looper, which waitFor then idles.
        ShadowPausedAsyncTask.reset();
        for (Runnable task : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        return news;
    }

    private static ListView feed(NewsActivity news) {
        // feed polls for up to waitFor's limit of 600 rounds of 100 ms.
        final ListView list = news.findViewById(R.id.list_news);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // After the adapter appears, idling drains any further posted updates so the counts and
        // rows are final.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(View row, int id) {
        // Casts the found view to TextView; an id that is not a TextView throws
        // ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

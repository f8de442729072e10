package com.soldaro.virtualcointracking.fragments;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the drawer-screen tests: the stub server, the main screen with the coin list cached
 * from it, a drawer row opened, and waiting for answers.
 */
abstract class DrawerScreens extends AgainstStubServer {
    /** MainActivity from its intent, once its coin list has cached the stub's coins. */
    static MainActivity openMain() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RealmManager.getInstance().getRealm().where(CoinQuote.class).count() >= 100;
            }
        });
        return main;
    }

    /** Taps drawer row position and returns the fragment it put on the main screen. */
    static Fragment openRow(MainActivity main, int position) {
        ListView rows = main.findViewById(R.id.left_drawer_list);
        shadowOf(rows).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    static CoinQuote quote(String id) {
        return RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("id", id).findFirst();
    }

    /** Runs the main looper until condition holds (network answers arrive meanwhile), a minute at most. */
    static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 600; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }
}

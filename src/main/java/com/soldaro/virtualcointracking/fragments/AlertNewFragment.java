/*
 * Runs the screen for creating or editing one coin's price alert, which has an upper and a lower
 * threshold, each switched on by a check box and set with a seek bar and plus/minus buttons, plus
 * a one-time or recurring choice. onCreate works on a clone of the passed alert, or on a new item,
 * and reads the coin's cached quote price from Realm. onViewCreated takes a snapshot of the stored
 * values into the initial fields, zeroes the copy's thresholds and wires the widgets, whose
 * listeners write the chosen values into highPrice, lowPrice and oneTime. saveAlert compares those
 * values with the snapshot and replaces or appends the alert in the shared
 * MainApplication.alertsByCoin map, keyed by coin symbol. It then saves the whole map as JSON and,
 * when something changed, schedules a broadcast to AlertReceiver. saveAlert depends on the widgets
 * and the snapshot, so it is only valid after onViewCreated has run.
 */
package com.soldaro.virtualcointracking.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.model.AlertItem;
import com.soldaro.virtualcointracking.receiver.AlertReceiver;
import com.soldaro.virtualcointracking.remote.ColorUtils;
import com.soldaro.virtualcointracking.theme.ThemeMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AlertNewFragment extends Fragment {

    private TextView currentBelowText;
    private TextView currentPriceText;
    private TextView currentAboveText;
    private Button belowLessButton;
    private Button aboveMoreButton;
    private TextView aboveIncreaseText;
    private TextView newAboveText;
    private SeekBar aboveSeekBar;
    private Button aboveLessButton;
    private CheckBox aboveCheck;
    private SeekBar belowSeekBar;
    private TextView belowDecreaseText;
    private TextView newBelowText;
    private Button belowMoreButton;
    private CheckBox belowCheck;
    /**
     * Quote price in the alert's currency, read once in onCreate; every percentage on both seek
     * bars is taken relative to it.
     */
    private double currentPrice;
    private String coinName;
    private String coinSymbol;
    private RadioGroup persistenceGroup;
    /**
     * Replaced in onCreate by the currency from SharedPrefs. It is used to format the shown
     * amounts and is written into a stored alert when that alert is changed.
     */
    private String currency = "USD";
    /**
     * Thresholds chosen on screen; 0 means that side is off. The seek bar and check box listeners
     * set them, and saveAlert copies them into editedAlert.
     */
    private float highPrice = 0.00f;
    private float lowPrice = 0.00f;
    /**
     * Set by the persistence radio group: true for one-time, false for recurring.
     */
    private boolean oneTime = true;
    /**
     * The alert passed in, used only to find its stored entry by UUID; every setter call goes to
     * editedAlert, never to this object.
     */
    private AlertItem originalAlert;
    private AlertItem editedAlert;
    private String savedCurrency = "";
    /**
     * Snapshot taken in onViewCreated; saveAlert compares the live fields with it to tell whether
     * anything changed.
     */
    private float initialHigh = 0.00f;
    private float initialLow = 0.00f;
    private boolean initialOneTime = true;

    public AlertNewFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the coin name, symbol and alert (null for a new one) into the arguments under
     * "coinName", "coinSym" and "alertObject", the keys onCreate reads.
     */
    public static AlertNewFragment newInstance(String tickerName, String symbol, AlertItem alert) {
        AlertNewFragment fragment = new AlertNewFragment();
        Bundle args = new Bundle();
        args.putString("coinName", tickerName);
        args.putString("coinSym", symbol);
        args.putParcelable("alertObject", alert);
        fragment.setArguments(args);
        return fragment;
    }

    private void nudgeAboveSeekBar(final int step) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main looper because the long-press Timer calls this from its own
                // thread. A step is applied only if the result stays strictly between 0 and the
                // max; otherwise it is dropped whole. For example, progress 5 with step -10 gives
                // -5 and nothing moves, so a held button never reaches either end.
                if (aboveSeekBar.getProgress() + step > 0 && aboveSeekBar.getProgress() + step < aboveSeekBar.getMax()) {
                    aboveSeekBar.setProgress(aboveSeekBar.getProgress() + step);
                }
            }
        });
    }

    /**
     * Enables or disables every radio button in the persistence group, not the group itself.
     */
    private void setChildrenEnabled(boolean enabled) {
        for (int i = 0; i < persistenceGroup.getChildCount(); i++) {
            persistenceGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Finds an entry in this coin's list with the same UUID; TextUtils.equals counts two null
     * UUIDs as equal. Null entries are skipped, and a null target is skipped too, so it always
     * gives false, as does a missing or empty list.
     */
    private boolean hasMatchingAlert(AlertItem target) {
        ArrayList<AlertItem> coinList = MainApplication.alertsByCoin.get(coinSymbol);

        if (coinList == null || coinList.size() <= 0) {
            return false;
        }

        for (AlertItem item : coinList) {
            if (target == null || item == null) {
                continue;
            }
            if (TextUtils.equals(target.getUuid(), item.getUuid())) {
                return true;
            }
        }
        return false;
    }

    private void nudgeBelowSeekBar(final int step) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (belowSeekBar.getProgress() + step > 0 && belowSeekBar.getProgress() + step < belowSeekBar.getMax()) {
                    belowSeekBar.setProgress(belowSeekBar.getProgress() + step);
                }
            }
        });
    }

    /**
     * Deletes one entry whose UUID matches the target's. The loop keeps overwriting removeInd, so
     * with duplicates only the last match goes. Removing by index after the loop avoids changing
     * the list while iterating it.
     */
    private void removeMatchingAlert(AlertItem target) {
        int removeInd = -1;
        ArrayList<AlertItem> coinList = MainApplication.alertsByCoin.get(coinSymbol);

        if (coinList == null || coinList.size() <= 0) {
            return;
        }

        int i = 0;
        for (AlertItem item : coinList) {
            if (TextUtils.equals(target.getUuid(), item.getUuid())) {
                removeInd = i;
            }
            i++;
        }

        if (removeInd != -1) {
            coinList.remove(removeInd);
        }
    }

    /**
     * Called by the save button just before the activity finishes. It writes editedAlert into
     * alertsByCoin and persists the map, and it schedules the price check only when the thresholds
     * or persistence differ from the snapshot.
     */
    public void saveAlert() {
        // A list is created only when at least one side is on and the coin has no key in either
        // alertsById or alertsByCoin. Each add below checks for an existing list first.
        if ((aboveCheck.isChecked() || belowCheck.isChecked())
                && !MainApplication.alertsById.containsKey(coinSymbol)
                && !MainApplication.alertsByCoin.containsKey(coinSymbol)) {
            MainApplication.alertsByCoin.put(coinSymbol, new ArrayList<AlertItem>());
        }

        // A checked side takes the on-screen threshold. The copy's high and low were zeroed in
        // onViewCreated, so an unchecked side of an alert not yet stored keeps 0 in editedAlert.
        if (aboveCheck.isChecked()) {
            editedAlert.setHigh(highPrice);
        } else {
            // An unchecked side is cleared to 0, meaning "off", only when the original alert is
            // already stored, matched by UUID.
            if (MainApplication.alertsByCoin.containsKey(coinSymbol)
                    && hasMatchingAlert(originalAlert)) {
                highPrice = 0.00f;
                editedAlert.setHigh(highPrice);
            }
        }

        if (belowCheck.isChecked()) {
            editedAlert.setLow(lowPrice);
        } else {
            if (MainApplication.alertsByCoin.containsKey(coinSymbol)
                    && hasMatchingAlert(originalAlert)) {
                lowPrice = 0.00f;
                editedAlert.setLow(lowPrice);
            }
        }

        // Unchanged case: the stored entry is swapped for the copy with its original thresholds
        // restored, the map is saved and no alarm is set. If the alert is not stored, nothing is
        // written at all.
        if (initialHigh == highPrice
                && initialLow == lowPrice
                && initialOneTime == oneTime) {
            if (MainApplication.alertsByCoin.containsKey(coinSymbol)
                    && hasMatchingAlert(originalAlert)) {
                editedAlert.setHigh(initialHigh);
                editedAlert.setLow(initialLow);
                removeMatchingAlert(originalAlert);
                MainApplication.alertsByCoin.get(coinSymbol).add(editedAlert);
                SharedPrefs.putString("alertsNew", new Gson().toJson(MainApplication.alertsByCoin));
                return;
            }
        } else {
            // Changed case: a stored alert is swapped for the copy, which also takes the current
            // persistence and preferred currency. An alert not yet listed is appended with only
            // persistence set, so it keeps the currency from onCreate. With no list for the coin,
            // neither branch runs, but the map is still saved and the alarm still set.
            if (MainApplication.alertsByCoin.containsKey(coinSymbol) && hasMatchingAlert(originalAlert)) {
                editedAlert.setOneTime(oneTime);
                editedAlert.setCurrency(currency);
                removeMatchingAlert(originalAlert);
                MainApplication.alertsByCoin.get(coinSymbol).add(editedAlert);
            } else if (MainApplication.alertsByCoin.containsKey(coinSymbol) && !hasMatchingAlert(originalAlert)) {
                editedAlert.setOneTime(oneTime);
                MainApplication.alertsByCoin.get(coinSymbol).add(editedAlert);

            }

            // Every coin's list is stored together as one JSON string under "alertsNew".
            SharedPrefs.putString("alertsNew", new Gson().toJson(MainApplication.alertsByCoin));

            Intent i = new Intent(getActivity(), AlertReceiver.class);
            i.setAction("com.soldaro.virtualcointracking.PRICECHECK");
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(getActivity(), AlertReceiver.class);
            intent.setAction("com.soldaro.virtualcointracking.PRICECHECK");
            // Request code 1001 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
            // save, so AlarmManager replaces an alarm already set with it instead of adding a
            // second one.
            PendingIntent pending = PendingIntent.getBroadcast(getActivity().getApplication(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The first check fires one minute from now.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MINUTE, 1);
            // setExactAndAllowWhileIdle on API 23+ still fires in Doze, and setExact on API 19+
            // keeps the exact time. Older versions repeat every 1,200,000 ms, which is 20 minutes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
            } else {
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1200000L, pending);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These first reads use the keys "tickerSym" and "tickerName" with defaults; both fields
        // are overwritten below from "coinName" and "coinSym", the keys newInstance writes.
        Bundle bundle = getArguments();
        coinSymbol = bundle.getString("tickerSym", "BTC");
        coinName = bundle.getString("tickerName", "Bitcoin");
        originalAlert = getArguments().getParcelable("alertObject");

        // A successfully cloned alert keeps its own values; otherwise defaults are applied
        boolean cloned = false;
        if (originalAlert == null) {
            editedAlert = new AlertItem();
            editedAlert.setNew(true);
        } else {
            try {
                // isNew false on the clone tells onViewCreated to load the stored values into the
                // snapshot.
                editedAlert = (AlertItem) originalAlert.clone();
                editedAlert.setNew(false);
                cloned = true;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                editedAlert = new AlertItem();
            }
        }

        if (!cloned) {
            editedAlert.setEnabled(true);
            editedAlert.setLow(0.00f);
            editedAlert.setHigh(0.00f);
            editedAlert.setCurrency(SharedPrefs.getCurrency());
        }

        // This is the user's current preference and may differ from a cloned alert's own currency.
        currency = SharedPrefs.getCurrency();

        coinName = getArguments().getString("coinName");
        coinSymbol = getArguments().getString("coinSym");

        // Prices the cached quote in the alert's currency, so an existing alert is edited in the
        // currency it was set in.
        CoinQuote quote = RealmManager.getInstance().getRealm()
                .where(CoinQuote.class).equalTo("symbol", getArguments().getString("coinSym", "BTC")).findFirst();
        currentPrice = quote.getPrice(editedAlert.getCurrency());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Save writes the alert and then closes the screen; the back action closes it without
        // saving.
        getView().findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlert();
                getActivity().finish();
            }
        });
        // For a stored alert, the live fields and the snapshot both start from its values. The
        // copy's thresholds are then zeroed so saveAlert sets each side afresh from the check
        // boxes.
        if(!editedAlert.isNew()) {
            oneTime = editedAlert.getOneTime();
            highPrice = editedAlert.getHigh();
            lowPrice = editedAlert.getLow();

            initialOneTime = oneTime;
            initialHigh = highPrice;
            initialLow = lowPrice;

            savedCurrency = editedAlert.getCurrency();

            editedAlert.setHigh(0.00f);
            editedAlert.setLow(0.00f);
        } else {
            oneTime = true;
            highPrice = 0.00f;
            lowPrice = 0.00f;

            initialOneTime = true;
            initialHigh = 0.00f;
            initialLow = 0.00f;

            savedCurrency = "";
        }

        view.findViewById(R.id.action_back).setOnClickListener(new BackClickListener());

        currentPriceText = (TextView) view.findViewById(R.id.current_price);
        currentBelowText = (TextView) view.findViewById(R.id.tv_current_below);
        currentAboveText = (TextView) view.findViewById(R.id.tv_current_above);
        // All three labels start at the current price in the preferred currency.
        currentBelowText.setText(MainApplication.formatAmount(currentPrice, currency, false));
        currentAboveText.setText(MainApplication.formatAmount(currentPrice, currency, false));
        currentPriceText.setText(MainApplication.formatAmount(currentPrice, currency, false));
        aboveMoreButton = (Button) view.findViewById(R.id.button_more);
        aboveLessButton = (Button) view.findViewById(R.id.button_less);
        belowMoreButton = (Button) view.findViewById(R.id.button_more2);
        belowLessButton = (Button) view.findViewById(R.id.button_less2);
        newAboveText = (TextView) view.findViewById(R.id.tv_newpriceabove);
        newBelowText = (TextView) view.findViewById(R.id.tv_newpricebelow);
        aboveIncreaseText = (TextView) view.findViewById(R.id.textView_aboveincrease);
        belowDecreaseText = (TextView) view.findViewById(R.id.textView_belowdescrease);
        aboveCheck = (CheckBox) view.findViewById(R.id.check_alertabove);
        belowCheck = (CheckBox) view.findViewById(R.id.check_alertbelow);
        aboveSeekBar = (SeekBar) view.findViewById(R.id.seekBar_alertabove);
        belowSeekBar = (SeekBar) view.findViewById(R.id.seekBar_alertbelow);
        persistenceGroup = (RadioGroup) view.findViewById(R.id.radiogroupPersistence);
        TextView priceSymbolText = (TextView) view.findViewById(R.id.alert_title);
        priceSymbolText.setText(coinName);

        // DARK gets the dark row background and every other mode gets white smoke.
        if (getActivity() instanceof BasicActivity) {
            if (((BasicActivity) getActivity()).getThemeMode() == ThemeMode.DARK) {
                ((LinearLayout) view.findViewById(R.id.ln_root)).setBackgroundColor(ColorUtils.getColor(getContext(), R.color.row_dark_mode));
            } else {
                ((LinearLayout) view.findViewById(R.id.ln_root)).setBackgroundColor(ColorUtils.getColor(getContext(), R.color.white_smoke));
            }
        }

        // The price banner takes one primary color per theme mode: LIGHT, DARK or DEFAULT.
        if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT)) {
            ((TextView) view.findViewById(R.id.current_price))
                    .setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary2));
        } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK)) {
            ((TextView) view.findViewById(R.id.current_price))
                    .setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary1));
        } else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT)) {
            ((TextView) view.findViewById(R.id.current_price))
                    .setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary));
        }

        TextView tvCoinId = (TextView) view.findViewById(R.id.tv_coin_id);
        tvCoinId.setText(coinSymbol);

        // Listeners are attached before the initial setChecked calls below, so a box that changes
        // state there runs its listener too. With a nonzero stored threshold, that listener leaves
        // highPrice or lowPrice as they are.
        aboveCheck.setOnCheckedChangeListener(new AboveCheckListener());
        belowCheck.setOnCheckedChangeListener(new BelowCheckListener());
        aboveSeekBar.setOnSeekBarChangeListener(new AboveSeekListener());
        belowSeekBar.setOnSeekBarChangeListener(new BelowSeekListener());
        aboveLessButton.setOnClickListener(new AboveLessClickListener());
        aboveLessButton.setOnLongClickListener(new AboveLessLongClickListener());
        aboveMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One tap moves one step, 0.01 percentage point. SeekBar keeps setProgress within
                // its range, so taps can reach the ends that held buttons skip.
                aboveSeekBar.setProgress(aboveSeekBar.getProgress() + 1);
            }
        });
        aboveMoreButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Waits 100 ms, then every 100 ms moves the bar 10 steps while the button is still
                // pressed. The timer cancels itself on the first tick after release, and returning
                // true consumes the long press so no click follows.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (aboveMoreButton.isPressed()) {
                            nudgeAboveSeekBar(10);
                        } else {
                            timer.cancel();
                        }
                    }
                }, 100, 100);
                return true;
            }
        });

        belowLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                belowSeekBar.setProgress(belowSeekBar.getProgress() - 1);
            }
        });

        belowLessButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Same repeat as the upper plus button, 10 steps down per tick.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (belowLessButton.isPressed()) {
                            nudgeBelowSeekBar(-10);
                        } else {
                            timer.cancel();
                        }
                    }
                }, 100, 100);
                return true;
            }
        });

        belowMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                belowSeekBar.setProgress(belowSeekBar.getProgress() + 1);
            }
        });

        belowMoreButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Same repeat, 10 steps up per tick on the lower bar.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (belowMoreButton.isPressed()) {
                            nudgeBelowSeekBar(10);
                        } else {
                            timer.cancel();
                        }
                    }
                }, 100, 100);
                return true;
            }
        });

        // A stored side counts as active when its threshold is nonzero; a new alert starts with
        // both sides off.
        boolean aboveChecked = Float.compare(initialHigh, 0.00f) != 0;
        boolean belowChecked = Float.compare(initialLow, 0.00f) != 0;
        aboveCheck.setChecked(aboveChecked);
        belowCheck.setChecked(belowChecked);
        aboveSeekBar.setEnabled(aboveChecked);
        belowSeekBar.setEnabled(belowChecked);
        aboveMoreButton.setEnabled(aboveChecked);
        aboveLessButton.setEnabled(aboveChecked);
        belowLessButton.setEnabled(belowChecked);
        belowMoreButton.setEnabled(belowChecked);

        if (aboveChecked) {
            // The stored threshold is shown in the alert's own currency and the percent label is
            // cleared, since the seek bar has not been moved to match it.
            newAboveText.setText(MainApplication.formatAmount(initialHigh, editedAlert.getCurrency(), false));
            newAboveText.setTextColor(getResources().getColor(R.color.colorAlertPrice));
            aboveIncreaseText.setText("");
        } else {
            // An inactive side shows the current price in grey.
            newAboveText.setTextColor(getResources().getColor(R.color.grey_500));
            newAboveText.setText(MainApplication.formatAmount(currentPrice, currency, false));
        }

        if (belowChecked) {
            newBelowText.setText(MainApplication.formatAmount(initialLow, editedAlert.getCurrency(), false));
            newBelowText.setTextColor(getResources().getColor(R.color.colorAlertPrice));
            belowDecreaseText.setText("");
        } else {
            newBelowText.setTextColor(getResources().getColor(R.color.grey_500));
            newBelowText.setText(MainApplication.formatAmount(currentPrice, currency, false));
        }

        // The persistence choice can only be edited while at least one side is on.
        if ((!aboveChecked) && (!belowChecked)) {
            setChildrenEnabled(false);
        } else {
            setChildrenEnabled(true);
        }

        // Selected before the listener is attached, so this does not pass through it; oneTime
        // already holds the matching value.
        persistenceGroup.check((initialOneTime ? R.id.radioButtonOnetime : R.id.radioButtonRecurring));
        persistenceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                oneTime = checkedId == R.id.radioButtonOnetime;
            }
        });
    }

    /**
     * Mirrors the check box onto the upper controls. Switching on puts the current price into
     * highPrice when it is 0, so saving without touching the bar gives a threshold at the current
     * price. Switching off leaves highPrice as is, and saveAlert decides what is stored.
     */
    class AboveCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            aboveSeekBar.setEnabled(isChecked);
            aboveLessButton.setEnabled(isChecked);
            aboveMoreButton.setEnabled(isChecked);
            if (!isChecked) {
                newAboveText.setTextColor(getResources().getColor(R.color.grey_500));
                if (!belowCheck.isChecked()) {
                    setChildrenEnabled(false);
                }
            } else {
                newAboveText.setTextColor(getResources().getColor(R.color.colorAlertPrice));
                setChildrenEnabled(true);
                if (Float.compare(highPrice, 0.00f) == 0) {
                    highPrice = (float) currentPrice;
                }
            }
        }
    }

    /**
     * Same as AboveCheckListener for the lower side, putting the current price into lowPrice when
     * it is 0.
     */
    class BelowCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            belowSeekBar.setEnabled(isChecked);
            belowLessButton.setEnabled(isChecked);
            belowMoreButton.setEnabled(isChecked);
            if (!isChecked) {
                newBelowText.setTextColor(getResources().getColor(R.color.grey_500));
                if (!aboveCheck.isChecked()) {
                    setChildrenEnabled(false);
                }
            } else {
                newBelowText.setTextColor(getResources().getColor(R.color.colorAlertPrice));
                setChildrenEnabled(true);
                if (Float.compare(lowPrice, 0.00f) == 0) {
                    lowPrice = (float) currentPrice;
                }
            }
        }
    }

    class AboveSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Progress counts hundredths of a percent above the current price. For example, price
            // 100 and progress 250 give percent 2.5, a threshold of 100*102.5/100 = 102.5 and the
            // label "+ 2.5%".
            double percent = progress / 100.00;
            double price = ((currentPrice * (100 + percent)) / 100);
            aboveIncreaseText.setText("+ " + String.valueOf(percent) + "%");
            newAboveText.setText(MainApplication.formatAmount(price, currency, false));

            // saveAlert copies this float when the upper box is checked.
            highPrice = (float) price;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class BelowSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            double percent = progress / 100.00;
            // Progress 0 puts the threshold at half the current price, and it rises toward the
            // current price as progress grows. For example, at price 100 and progress 1000,
            // percent is 10 and the threshold is 100 - 100*(50 - 10)/100 = 60. Progress 5000
            // gives exactly the current price.
            double price = currentPrice - ((currentPrice * (50 - percent)) / 100);
            // The label shows the threshold's distance below the price to two decimals, for
            // example "- 40.00 %" beside 60.
            belowDecreaseText.setText("- " + String.format("%.2f", 50 - percent) + " %");
            newBelowText.setText(MainApplication.formatAmount(price, currency, false));

            // saveAlert copies this float when the lower box is checked.
            lowPrice = (float) price;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class AboveLessClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Moves one step down, 0.01 percentage point.
            aboveSeekBar.setProgress(aboveSeekBar.getProgress() - 1);
        }
    }

    class AboveLessLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // While held, moves the bar -10 steps every 100 ms through nudgeAboveSeekBar, which
            // drops any step that would reach 0.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (aboveLessButton.isPressed()) {
                        nudgeAboveSeekBar(-10);
                    } else {
                        timer.cancel();
                    }
                }
            }, 100, 100);
            return true;
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Closes the screen without calling saveAlert, so neither alertsByCoin nor the
            // preferences are written.
            getActivity().finish();
        }
    }


}

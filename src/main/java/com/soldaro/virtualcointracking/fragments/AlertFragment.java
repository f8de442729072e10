/*
 * Edits the above and below price alerts for one coin symbol, which are kept in the shared map
 * MainApplication.alertsById. onCreate reads the symbol, name and price from the fragment
 * arguments, and onViewCreated loads any existing entry, remembers its values and zeroes its high
 * and low in the map while the screen is open. Check boxes, seek bars and step buttons then update
 * aboveTarget, belowTarget and oneTime. The back button calls saveAlert, which either restores the
 * remembered values or writes the new ones, saves the whole map as JSON and schedules a price
 * check broadcast to AlertReceiver.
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
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.model.AlertItem;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.receiver.AlertReceiver;
import com.soldaro.virtualcointracking.remote.ColorUtils;
import com.soldaro.virtualcointracking.theme.ThemeMode;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AlertFragment extends Fragment {

    private TextView currentPrice;
    private TextView currentAboveLabel;
    private TextView currentBelowPrice;
    private TextView newAbovePrice;
    private TextView newBelowPrice;
    private TextView aboveIncreaseLabel;
    private TextView belowDecreaseLabel;
    private String tickerName;
    private String tickerSymbol;
    private double tickerPrice;
    /**
     * Replaced in onCreate by the currency from SharedPrefs, and used to format every price
     * computed from tickerPrice.
     */
    private String currency = "USD";
    private CheckBox aboveCheckBox;
    private CheckBox belowCheckBox;
    private SeekBar aboveSeekBar;
    private SeekBar belowSeekBar;
    private Button lessButton;
    private Button lessButton2;
    private Button moreButton;
    private Button moreButton2;
    private RadioGroup persistenceGroup;
    /**
     * The price the above alert is set to right now; 0 means no above alert, and saveAlert stores
     * it as the entry's high.
     */
    private float aboveTarget = 0;
    private float belowTarget = 0;
    /**
     * Holds the state of the persistence radio group; true means a one-time alert and false a
     * recurring one.
     */
    private boolean oneTime = true;
    private String alertCurrency = "";
    /**
     * The saved values are a snapshot taken in onViewCreated, and saveAlert compares them with the
     * current targets to decide whether anything changed.
     */
    private float savedAbove = 0;
    private float savedBelow = 0;
    private boolean savedOneTime = true;

    /**
     * Writes the edited alert into MainApplication.alertsById, and when anything differs from the
     * snapshot it also persists the map and schedules a price check. It must run after
     * onViewCreated, because it reads the check boxes and relies on the entry having been zeroed
     * there.
     */
    public void saveAlert() {
        // An entry is created only when at least one side is checked, so the else branches below
        // always find one.
        if (aboveCheckBox.isChecked()||belowCheckBox.isChecked())
            if (!MainApplication.alertsById.containsKey(tickerSymbol)) //only add one if its needed!
                MainApplication.alertsById.put(tickerSymbol,new AlertItem());

        // An unchecked side is reset to 0 only when an entry exists, and 0 is the value that means
        // "no alert" on that side.
        if (!aboveCheckBox.isChecked()) {
            if (MainApplication.alertsById.containsKey(tickerSymbol)) { //If the symbol is in the list
                this.aboveTarget = 0f;
                MainApplication.alertsById.get(tickerSymbol).setHigh(this.aboveTarget);
            }
        } else MainApplication.alertsById.get(tickerSymbol).setHigh(this.aboveTarget);

        if (!belowCheckBox.isChecked()) {
            if (MainApplication.alertsById.containsKey(tickerSymbol)) { //If the symbol is in the list
                this.belowTarget = 0f;
                MainApplication.alertsById.get(tickerSymbol).setLow(this.belowTarget);
            }
        } else MainApplication.alertsById.get(tickerSymbol).setLow(this.belowTarget);

        // The floats are compared exactly, so for example a saved high of 205.0 and an untouched
        // aboveTarget of 205.0 count as unchanged.
        if (savedAbove == aboveTarget && savedBelow == belowTarget && savedOneTime == oneTime) { //if nothing changed
            if (MainApplication.alertsById.containsKey(tickerSymbol) && MainApplication.alertsById.get(tickerSymbol) != null) {
                // onViewCreated zeroed high and low in the shared entry, so an unchanged alert has
                // to get its snapshot values back here.
                MainApplication.alertsById.get(tickerSymbol).setHigh(savedAbove); //set back up because we just screwed them up!
                MainApplication.alertsById.get(tickerSymbol).setLow(savedBelow);
            }
        } else { //something has changed
            if (MainApplication.alertsById.containsKey(tickerSymbol) && MainApplication.alertsById.get(tickerSymbol) != null) {
                MainApplication.alertsById.get(tickerSymbol).setOneTime(oneTime);
                MainApplication.alertsById.get(tickerSymbol).setCurrency(currency);
            }
            // Gson serialises the whole map, so every symbol's alert is rewritten under the
            // "alerts" key, not only this one.
            SharedPrefs.putString("alerts",new Gson().toJson(MainApplication.alertsById));

            Intent alarmIntent = new Intent(getActivity(), AlertReceiver.class).setAction("com.soldaro.virtualcointracking.PRICECHECK");
            AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            //restart alarm
            int intervalMillis = 1000 * 60 * 20;
            Intent priceCheckIntent = new Intent(getActivity(), AlertReceiver.class);
            priceCheckIntent.setAction("com.soldaro.virtualcointracking.PRICECHECK");
            // The same component, action and request code 1001 identify the same PendingIntent,
            // and with FLAG_UPDATE_CURRENT the alarm set below takes the place of any earlier
            // alarm for it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplication(), 1001, priceCheckIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The first price check fires one minute after saving.
            calendar.add(Calendar.MINUTE, 1);
            // From Marshmallow on, setExactAndAllowWhileIdle lets the one-shot alarm fire during
            // Doze. From KitKat on, setExact is needed because plain set is inexact, and only
            // older versions get a repeating alarm every 20 minutes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                manager.setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(), intervalMillis, pendingIntent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here. Missing keys fall back to BTC, Bitcoin and a price
        // of 0.0, and with a price of 0 every seek position works out to a target of 0.
        tickerSymbol = getArguments().getString("tickerSym", "BTC");
        tickerName = getArguments().getString("tickerName", "Bitcoin");
        tickerPrice = getArguments().getDouble("tickerPrice", 0.0);
        currency = SharedPrefs.getCurrency();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //find saved data that may or maynot be here
        if(MainApplication.alertsById.containsKey(tickerSymbol)){
            // An existing entry supplies both the working values and the snapshot, so saveAlert
            // sees "no change" until the user edits something.
            oneTime = MainApplication.alertsById.get(tickerSymbol).getOneTime();
            savedOneTime = oneTime;

            aboveTarget = MainApplication.alertsById.get(tickerSymbol).getHigh();
            savedAbove = aboveTarget;

            belowTarget = MainApplication.alertsById.get(tickerSymbol).getLow();
            savedBelow = belowTarget;

            alertCurrency = MainApplication.alertsById.get(tickerSymbol).getCurrency();
            // The shared entry's high and low stay at 0 until saveAlert writes them again.
            MainApplication.alertsById.get(tickerSymbol).setHigh(0f);
            MainApplication.alertsById.get(tickerSymbol).setLow(0f);
        } else { //Create a default one
            // With no entry, everything starts at 0 and one-time, so checking a box is enough to
            // count as a change.
            oneTime = true;
            savedOneTime = oneTime;

            aboveTarget = 0f;
            savedAbove = aboveTarget;

            belowTarget = 0f;
            savedBelow = belowTarget;

            alertCurrency = "";
        }

        view.findViewById(R.id.action_back).setOnClickListener(new BackClickListener());

        currentPrice = (TextView)view.findViewById(R.id.current_price);
        currentAboveLabel = (TextView)view.findViewById(R.id.tv_current_below);
        currentBelowPrice = (TextView)view.findViewById(R.id.tv_current_above);


        currentAboveLabel.setText(MainApplication.formatAmount(this.tickerPrice, this.currency, false));
        currentBelowPrice.setText(MainApplication.formatAmount(this.tickerPrice, this.currency, false));
        currentPrice.setText(MainApplication.formatAmount(this.tickerPrice, this.currency, false));

        moreButton = (Button)view.findViewById(R.id.button_more);
        lessButton = (Button)view.findViewById(R.id.button_less);
        moreButton2 = (Button)view.findViewById(R.id.button_more2);
        lessButton2 = (Button)view.findViewById(R.id.button_less2);

        newAbovePrice = (TextView)view.findViewById(R.id.tv_newpriceabove);
        newBelowPrice = (TextView)view.findViewById(R.id.tv_newpricebelow);
        aboveIncreaseLabel = (TextView)view.findViewById(R.id.textView_aboveincrease);
        belowDecreaseLabel = (TextView)view.findViewById(R.id.textView_belowdescrease);

        aboveCheckBox = (CheckBox)view.findViewById(R.id.check_alertabove);
        belowCheckBox = (CheckBox)view.findViewById(R.id.check_alertbelow);
        aboveSeekBar = (SeekBar)view.findViewById(R.id.seekBar_alertabove);
        belowSeekBar = (SeekBar)view.findViewById(R.id.seekBar_alertbelow);
        persistenceGroup = (RadioGroup)view.findViewById(R.id.radiogroupPersistence);

        TextView titleText = (TextView)view.findViewById(R.id.alert_title);
        titleText.setText(tickerName);

        if (getActivity() instanceof BasicActivity) {
            if (((BasicActivity) getActivity()).getThemeMode() == ThemeMode.DARK) {
                ((LinearLayout) view.findViewById(R.id.ln_root)).setBackgroundColor(ColorUtils.getColor(getContext(), R.color.row_dark_mode));
            } else {
                ((LinearLayout) view.findViewById(R.id.ln_root)).setBackgroundColor(ColorUtils.getColor(getContext(), R.color.white_smoke));
            }
        }

        // The current price background follows the theme mode, and a mode other than these three
        // leaves the layout's own background in place.
        if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.LIGHT)){
            ((TextView)view.findViewById(R.id.current_price)).setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary2));
        }
        else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DARK)){
            ((TextView)view.findViewById(R.id.current_price)).setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary1));
        }
        else if (((BasicActivity) getActivity()).getThemeMode().equals(ThemeMode.DEFAULT)) {
            ((TextView)view.findViewById(R.id.current_price)).setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary));
        }

        TextView tvsym = (TextView)view.findViewById(R.id.tv_coin_id) ;
        tvsym.setText(tickerSymbol);

        aboveCheckBox.setOnCheckedChangeListener(new AboveCheckListener());
        belowCheckBox.setOnCheckedChangeListener(new BelowCheckListener());
        aboveSeekBar.setOnSeekBarChangeListener(new AboveSeekListener());
        belowSeekBar.setOnSeekBarChangeListener(new BelowSeekListener());

        lessButton.setOnClickListener(new AboveLessClickListener());
        lessButton.setOnLongClickListener(new AboveLessLongClickListener());

        // A single step of 1 progress unit moves the above target by 0.01 percent.
        // SeekBar.setProgress keeps the value within 0 and max, and AboveSeekListener runs on the
        // new value.
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                aboveSeekBar.setProgress(aboveSeekBar.getProgress() + 1);
            }
        });
        moreButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press starts its own Timer. Its task runs on the timer thread every
                // 100 ms after a 100 ms delay, and it cancels itself the first time it finds the
                // button no longer pressed.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        if (moreButton.isPressed()) {
                            // Each tick adds 10 progress units, which is 0.1 percent, and
                            // adjustAboveSeek moves the change to the main thread.
                            adjustAboveSeek(10);
                        }
                        else {
                            timer.cancel();
                        }
                    }}, 100, 100); //repeat every 100 ms while pressed
                return true;
            }
        });



        lessButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Lowering the below bar by 1 unit moves the below target 0.01 percent further
                // under the current price.
                belowSeekBar.setProgress(belowSeekBar.getProgress() - 1);
            }
        });
        lessButton2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        if (lessButton2.isPressed()) {
                            adjustBelowSeek(-10);
                        }
                        else {
                            timer.cancel();
                        }
                    }}, 100, 100); //repeat every 100 ms while pressed
                return true;
            }
        });

        moreButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                belowSeekBar.setProgress(belowSeekBar.getProgress() + 1);
            }
        });
        moreButton2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        if (moreButton2.isPressed()) {
                            adjustBelowSeek(10);
                        }
                        else {
                            timer.cancel();
                        }
                    }}, 100, 100); //repeat every 100 ms while pressed
                return true;
            }
        });


        boolean hasHigh, hasLow;
        // A saved value of 0 means that side has no alert, so any non-zero value turns the side
        // on.
        if (Float.compare(savedAbove,0f)!=0){
            hasHigh = true;
        } else {
            hasHigh = false;
        }
        if (Float.compare(savedBelow,0f)!=0) {
            hasLow = true;
        } else {
            hasLow = false;
        }

        // The check listeners are already attached, so a state change here runs them. The targets
        // are already loaded by then, so their "0 becomes current price" default does not
        // overwrite a saved value.
        aboveCheckBox.setChecked(hasHigh);
        belowCheckBox.setChecked(hasLow);
        aboveSeekBar.setEnabled(hasHigh);
        belowSeekBar.setEnabled(hasLow);
        moreButton.setEnabled(hasHigh);
        lessButton.setEnabled(hasHigh);
        lessButton2.setEnabled(hasLow);
        moreButton2.setEnabled(hasLow);

        if (hasHigh) {
            // hasHigh can only be true when an entry exists. Its own currency is used because the
            // saved price was set in it.
            newAbovePrice.setText(MainApplication.formatAmount(savedAbove,
                    MainApplication.alertsById.get(tickerSymbol).getCurrency(), false));
            // The seek bar is not moved to match savedAbove, so the percentage label is cleared
            // instead of showing a value for the bar's position.
            newAbovePrice.setTextColor(getResources().getColor(R.color.colorAlertPrice));
            aboveIncreaseLabel.setText("");
        } else {
            newAbovePrice.setTextColor(getResources().getColor(R.color.grey_500));
            // With no above alert, the current price is shown in grey as the starting value.
            newAbovePrice.setText(MainApplication.formatAmount(this.tickerPrice, this.currency, false));
        }

        if (hasLow) {
            newBelowPrice.setText(MainApplication.formatAmount(savedBelow, MainApplication.alertsById.get(tickerSymbol).getCurrency(), false));
            newBelowPrice.setTextColor(getResources().getColor(R.color.colorAlertPrice));
            belowDecreaseLabel.setText("");
        } else {
            newBelowPrice.setTextColor(getResources().getColor(R.color.grey_500));
            newBelowPrice.setText(MainApplication.formatAmount(this.tickerPrice, this.currency, false));
        }

        // The persistence choice can be changed only when at least one side is set.
        if (hasHigh || hasLow) {
            setPersistenceEnabled(true);
        } else {
            setPersistenceEnabled(false);
        }

        // The listener is attached after check(), so restoring the saved choice does not go
        // through it.
        persistenceGroup.check(savedOneTime ? R.id.radioButtonOnetime : R.id.radioButtonRecurring);
        persistenceGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        // A changed persistence choice alone is enough for saveAlert to treat the
                        // alert as changed and save it.
                        oneTime = (checkedId == R.id.radioButtonOnetime);
                    }
                }
        );
    }

    /**
     * Each radio button is enabled one by one, because enabling the group view itself does not
     * reach its children.
     */
    private void setPersistenceEnabled(boolean enabled) {
        for (int i = 0; i < persistenceGroup.getChildCount(); i++) {
            persistenceGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Called from timer threads, so the progress is read and changed only inside the Runnable on
     * the main looper.
     */
    private void adjustAboveSeek(final int add) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both bounds are strict and the step is skipped rather than clamped. For example,
                // at progress 5 with add -10 the sum is -5, so the bar stays at 5, and a long
                // press never reaches 0 or max.
                if (((aboveSeekBar.getProgress() + add) > 0) &&
                        ((aboveSeekBar.getProgress() + add) < aboveSeekBar.getMax())) {
                    aboveSeekBar.setProgress(aboveSeekBar.getProgress() + add);
                }
            }
        });
    }

    private void adjustBelowSeek(final int add) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The same strict bounds apply to the below bar, so a long press stops moving once
                // the next 10-unit step would reach 0 or max.
                if (((belowSeekBar.getProgress() + add) > 0) &&
                        ((belowSeekBar.getProgress() + add) < belowSeekBar.getMax())) {
                    belowSeekBar.setProgress(belowSeekBar.getProgress() + add);
                }
            }
        });
    }

    /**
     * Turns the above controls and their price colour on or off with the check box. Persistence is
     * disabled only when the below box is unchecked too.
     */
    class AboveCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            aboveSeekBar.setEnabled(isChecked);
            lessButton.setEnabled(isChecked);
            moreButton.setEnabled(isChecked);
            if (isChecked) {
                newAbovePrice.setTextColor(getResources().getColor(R.color.colorAlertPrice));
                setPersistenceEnabled(true);

                // A freshly checked side with no target defaults to the current price, so saving
                // without moving the bar stores the current price.
                if (Float.compare(aboveTarget, 0f) == 0) {aboveTarget= (float)tickerPrice ;}
            } else {
                newAbovePrice.setTextColor(getResources().getColor(R.color.grey_500));
                // Unchecking leaves aboveTarget unchanged, and saveAlert sets it to 0 when it sees
                // the box unchecked.
                if (!belowCheckBox.isChecked()) setPersistenceEnabled(false);
            }
        }
    }

    class BelowCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            belowSeekBar.setEnabled(isChecked);
            lessButton2.setEnabled(isChecked);
            moreButton2.setEnabled(isChecked);
            if (isChecked) {
                newBelowPrice.setTextColor(getResources().getColor(R.color.colorAlertPrice));
                setPersistenceEnabled(true);
                // The same rule applies below: a zero target becomes the current price when the
                // box is checked.
                if (Float.compare(belowTarget, 0f)==0) { belowTarget = (float)tickerPrice; }
            } else {
                newBelowPrice.setTextColor(getResources().getColor(R.color.grey_500));
                if (!aboveCheckBox.isChecked()) setPersistenceEnabled(false);
            }
        }
    }

    /**
     * A long press on the above "less" button repeatedly subtracts 10 progress units until the
     * button is released.
     */
    class AboveLessLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (lessButton.isPressed()) {
                        adjustAboveSeek(-10);
                    }
                    else {
                        timer.cancel();
                    }
                }}, 100, 100); //repeat every 100 ms while pressed
            return true;
        }
    }

    class AboveSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ){
            // Progress is read as hundredths of a percent above the current price. For example,
            // progress 250 gives percent 2.5, and with tickerPrice 200 the price is 102.5 × 200 /
            // 100 = 205.
            double percent = (double)progress / 100;
            double price = ((100 + percent) * tickerPrice) / 100;
            // The percentage uses the double's default text form, for example "+ 2.5%", unlike the
            // two-decimal format of the below label.
            aboveIncreaseLabel.setText("+ " + percent + "%");
            newAbovePrice.setText(MainApplication.formatAmount(price, currency, false));
            // The listener runs for both user drags and programmatic setProgress calls, and it
            // always overwrites aboveTarget.
            aboveTarget = (float)price;
        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar ){}

        @Override
        public void onStopTrackingTouch( SeekBar seekBar ){}
    }

    class BelowSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ){
            double percent = ((double)progress) / 100;
            // Progress 0 gives half of tickerPrice, and progress 5000 gives tickerPrice itself.
            // For example, progress 1000 with tickerPrice 100 gives 100 - 40 = 60 and the label
            // reads "- 40.00 %".
            double price = tickerPrice - ((50 - percent) * tickerPrice) / 100;
            // String.format without a locale uses the device's default locale, so the decimal
            // separator can differ between devices.
            belowDecreaseLabel.setText("- " + String.format("%.2f", 50 - percent) + " %");
            newBelowPrice.setText(MainApplication.formatAmount(price, currency, false));
            // The target follows every progress change, including the step buttons and the
            // long-press timers.
            belowTarget = (float)price;
        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar ){}

        @Override
        public void onStopTrackingTouch( SeekBar seekBar ){}
    }

    class AboveLessClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A single step down; setProgress keeps the value from going below 0.
            aboveSeekBar.setProgress(aboveSeekBar.getProgress() - 1);
        }
    }

    /**
     * The only path in this class that calls saveAlert.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The alert is saved before finish() so the map, SharedPrefs and the alarm are all
            // updated while the fragment still has its activity.
            saveAlert();
            getActivity().finish();
        }
    }
}

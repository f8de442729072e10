/*
 * Shows one coin's alerts, taken from MainApplication.alertsByCoin by coin symbol, in a list with
 * an add-alert button as its footer. newInstance stores the coin name and symbol as arguments.
 * onCreateView reads them and builds the adapter, and onViewCreated, which runs after it, attaches
 * the footer, the adapter and the click handlers to the list. The footer button and each row open
 * FlowActivity with type 3, and a row also passes its AlertItem. Each row's switch sets that
 * alert's enabled flag and saves the whole alerts map as JSON in shared preferences. refreshAlerts
 * rebuilds the list from the map once the view exists.
 */
package com.soldaro.virtualcointracking.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.model.AlertItem;

import java.util.ArrayList;

/**
 * Fragment that lists the alerts of a coin.
 */
public class AlertsFragment extends Fragment {
    /**
     * Coin name and symbol come from the fragment arguments in onCreateView; the symbol is the key
     * into alertsByCoin.
     */
    private String coinName;
    private String coinSymbol;

    private AlertAdapter adapter;
    private ListView alertsLv;

    /**
     * The argument keys must match those read in onCreateView, which are also the extra keys put
     * on the FlowActivity intents.
     */
    public static AlertsFragment newInstance(String coinName, String coinSym) {
        AlertsFragment alertsFragment = new AlertsFragment();

        Bundle args = new Bundle();
        args.putString("coinName", coinName);
        args.putString("coinSym", coinSym);
        alertsFragment.setArguments(args);
        return alertsFragment;
    }

    public void refreshAlerts() {
        // adapter stays null until onCreateView has run, so a call before the view exists does
        // nothing.
        if (adapter == null) {
            return;
        }

        try {
            // get gives null for a coin with no alerts, and AlertAdapter then substitutes an empty
            // list.
            adapter = new AlertAdapter(
                    MainApplication.alertsByCoin.get(coinSymbol), getActivity());

            // The new adapter always replaces the shown one, so a coin whose last alert was
            // removed shows no stale rows. Exceptions are ignored.
            alertsLv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch(Exception ignored) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        coinName = getArguments().getString("coinName");
        coinSymbol = getArguments().getString("coinSym");

        // Same fallback as AlertAdapter's null check, giving an empty list when the coin has no
        // entry yet.
        adapter = new AlertAdapter(
                MainApplication.alertsByCoin.containsKey(coinSymbol) ?
                        MainApplication.alertsByCoin.get(coinSymbol) : new ArrayList<AlertItem>(),
                getActivity());

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater
                .inflate(R.layout.detail_tab_alerts_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        alertsLv = (ListView) view.findViewById(R.id.list_alerts);

        View addAlertView = LayoutInflater.from(getActivity())
                .inflate( R.layout.fragment_detail_tab_alerts_add, null, false);

        // The footer goes in before setAdapter below, because older Android versions let ListView
        // take footer views only before an adapter is set.
        alertsLv.addFooterView(addAlertView);

        Button addAlertBtn = (Button) addAlertView.findViewById(R.id.button_add_alert);
        addAlertBtn.setOnClickListener(new AddClickListener());

        alertsLv.setAdapter(adapter);
        alertsLv.setOnItemClickListener(new ClickListener());
    }

    class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Carries no alertObject extra, which is what sets it apart from a row tap in
            // ClickListener.
            Intent intent = new Intent(getActivity(), FlowActivity.class);
            intent.putExtra("coinName", coinName);
            intent.putExtra("coinSym", coinSymbol);
            intent.putExtra("type", 3);
            getActivity().startActivity(intent);
        }
    }

    class ClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), FlowActivity.class);
            intent.putExtra("coinName", coinName);
            intent.putExtra("coinSym", coinSymbol);
            // position indexes the adapter's list directly, since the list has no header views.
            intent.putExtra("alertObject", adapter.getAlert(position));
            intent.putExtra("type", 3);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Keeps its own reference to the list passed to ArrayAdapter, so getAlert and getView index
     * the same rows the base adapter counts; a null list becomes an empty one.
     */
    private class AlertAdapter extends ArrayAdapter<AlertItem> {
        private ArrayList<AlertItem> alerts;

        private AlertAdapter(ArrayList<AlertItem> alerts, Context context) {
            super(context, R.layout.item_alert, alerts == null ? new ArrayList<AlertItem>() : alerts);
            this.alerts = alerts == null ? new ArrayList<AlertItem>() : alerts;
        }

        AlertItem getAlert(int position) { return alerts.get(position); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View alertView = convertView;
            AlertViewHolder holder;
            // Rows are recycled. A new row is inflated and its child views cached in a holder tag
            // only when convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                alertView = LayoutInflater.from(getContext()).inflate(R.layout.item_alert, null);

                holder = new AlertViewHolder();
                holder.typeView = (TextView) alertView.findViewById(R.id.txtAlertType);
                holder.exchangeView = (TextView) alertView.findViewById(R.id.exchange_name);
                holder.conditionsView = (TextView) alertView.findViewById(R.id.conditions);
                holder.alertSwitch = (Switch) alertView.findViewById(R.id.alertenabled);

                alertView.setTag(holder);
            } else {
                holder = (AlertViewHolder) alertView.getTag();
            }

            final AlertItem alert = this.alerts.get(position);

            holder.typeView.setText(alert.getOneTime() ? "One time" : "Recurring");
            // Builds up to two lines: "> high" when high is above 0 and "< low" when low is above
            // 1e-5, joined by a newline only when both exist. For example, high 100 and low 0
            // gives only the "> " line, and both at 0 give empty text. Amounts are formatted in
            // the currency from SharedPrefs.
            holder.conditionsView.setText(

                (alert.getHigh() > 0 ? "> " +
                        MainApplication.formatAmount(
                                alert.getHigh(),
                                SharedPrefs.getCurrency(),
                                true
                        ) + (alert.getLow() > 1e-5 ? "\n" : "") : "") +

                (alert.getLow() > 1e-5 ? "< " + MainApplication.formatAmount(
                        alert.getLow(),
                        SharedPrefs.getCurrency(),
                        true
                ) : "")

            );
            holder.alertSwitch.setChecked(alert.isEnabled());
            // A fresh listener is set on every bind so that the switch acts on the alert shown at
            // this position.
            holder.alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alert.setEnabled(isChecked);
                    // alert is an element of the list held in alertsByCoin, so the map already
                    // holds the new flag; the alerts of every coin are written under "alertsNew"
                    // on each toggle.
                    SharedPrefs.putString("alertsNew", new com.google.gson.Gson().toJson(MainApplication.alertsByCoin));
                }
            });
            return alertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        private class AlertViewHolder {
            private Switch alertSwitch;
            private TextView conditionsView;
            private TextView exchangeView;
            private TextView typeView;
        }
    }
}

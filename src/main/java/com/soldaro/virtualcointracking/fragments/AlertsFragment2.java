/*
 * Shows the user's price alerts grouped by coin symbol in an expandable list, and opens
 * FlowActivity to view a coin, add an alert or edit one. On each reload the inner adapter copies
 * the non-empty entries of the global MainApplication.alertsByCoin map. Its enable switch and
 * delete button change that global map directly and save it as JSON in SharedPrefs under
 * "alertsNew". A hidden spinner listing every stored CoinQuote acts as the coin picker for new
 * alerts: the add menu action taps it, and picking a coin starts the flow. onActivityCreated binds
 * the views that onCreateView found, so it depends on that call having run first.
 */
package com.soldaro.virtualcointracking.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.adapters.CoinSpinnerAdapter;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.model.AlertItem;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.widgets.custom_views.CustomSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertsFragment2 extends Fragment {

    /**
     * Created in onActivityCreated; onResume and the menu handlers use it, so they rely on that
     * call having run first.
     */
    private AlertsAdapter adapter;
    private ExpandableListView alertList;
    private CustomSpinner spinner;
    /**
     * Time in ms of the last flow start or spinner setup; the spinner ignores selections within
     * 1000 ms of it.
     */
    private long lastClickTime;

    /**
     * Opens FlowActivity with type 3 and the coin's name and symbol, adding the alert when one is
     * given; null is passed for a new alert. Resetting lastClickTime afterwards keeps a selection
     * callback in the next second from starting a second flow.
     */
    private void startFlow(final String coinName, final String coinSymbol, final AlertItem alertItem) {
        Intent intent = new Intent(getActivity(), FlowActivity.class);
        intent.putExtra("coinName", coinName);
        intent.putExtra("coinSym", coinSymbol);
        intent.putExtra("type", 3);
        if(alertItem != null) {
            intent.putExtra("alertObject", alertItem);
        }
        getActivity().startActivity(intent);
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The background follows the host activity's theme; any other host keeps the layout's own
        // background.
        if(getActivity() instanceof BasicActivity) {
            if(((BasicActivity) getActivity()).getThemeMode() == ThemeMode.DARK) {
                alertList.setBackgroundResource(R.color.row_dark_mode);
            } else {
                alertList.setBackgroundResource(R.color.white_smoke);
            }
        }

        adapter = new AlertsAdapter(getActivity());

        alertList.setAdapter(adapter);
        alertList.setDividerHeight(0);

        // Returning true consumes the group click, so tapping a coin header never collapses its
        // alerts. It opens that coin's ticker (type 1) instead, and does nothing when no CoinQuote
        // with that symbol is stored.
        alertList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                CoinQuote quote = RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("symbol", (String)adapter.getGroup(groupPosition)).findFirst();
                if(quote != null) {
                    Intent intent = new Intent(getActivity(), FlowActivity.class);
                    intent.putExtra("tickerId", quote.getId());
                    intent.putExtra("type", 1);
                    getActivity().startActivity(intent);
                }
                return true;
            }
        });

        // Editing needs the coin's full name, which comes from the stored CoinQuote; without one
        // the tap does nothing.
        alertList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                AlertItem alert = (AlertItem)adapter.getChild(groupPosition, childPosition);
                String coinSymbol = (String) adapter.getGroup(groupPosition);
                CoinQuote quote = RealmManager.getInstance().getRealm().where(CoinQuote.class).equalTo("symbol", coinSymbol).findFirst();
                if(quote != null) {
                    startFlow(quote.getName(), coinSymbol, alert);
                }
                return true;
            }
        });

        // Entries are built as "Name - Symbol" so the selection handler can split them back at the
        // last hyphen.
        List<String> coinList = new ArrayList<>();
        for (CoinQuote c : RealmManager.getInstance().getRealm().where(CoinQuote.class).findAll()) {
            coinList.add(c.getName() + " - " + c.getSymbol());
        }
        CoinSpinnerAdapter spinnerAdapter = new CoinSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, coinList);
        spinner.setAdapter(spinnerAdapter);
        // Stamping the time before the listener is attached makes the one-second gate swallow the
        // callback a Spinner fires for its initial item after setAdapter.
        lastClickTime = System.currentTimeMillis();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignore selections fired within a second of the last flow start or setup
                if (System.currentTimeMillis() - lastClickTime >= 1000) {
                    String selectedEntry = spinner.getSelectedItem().toString();
                    // For "Bitcoin - BTC" the last hyphen is at index 8, so the symbol starts at
                    // 10 ("BTC") and the name ends before 7 ("Bitcoin"). This drops the spaces on
                    // each side of the hyphen.
                    String coinSymbol = selectedEntry.substring(selectedEntry.lastIndexOf("-") + 2, selectedEntry.length());
                    String selectedText = spinner.getSelectedItem().toString();
                    String coinName = selectedText.substring(0, selectedText.lastIndexOf("-") - 1);
                    startFlow(coinName, coinSymbol, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A retained instance keeps fields such as lastClickTime across configuration changes. Its
        // views are still recreated, and onCreateView reassigns them.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_alertsfragment, menu);
        // The delete action is made visible only while the global map has at least one coin key.
        // The invalidateOptionsMenu calls in onResume and after a delete rerun this check.
        if (!MainApplication.alertsByCoin.isEmpty()) {
            menu.findItem(R.id.action_delete).setVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.list_alert_fragment, container, false);
        alertList = (ExpandableListView) view.findViewById(R.id.listView_alerts);
        spinner = (CustomSpinner) view.findViewById(R.id.listView_alerts_dummyspinner);
        spinner.setTitle("");
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_add) {
            // The add action sends the spinner a synthetic ACTION_UP at (0,0), 20 ms after its
            // down time, so the spinner handles it like the end of a tap. Picking a coin there
            // then starts a new-alert flow.
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 20;
            int x = 0;
            int y = 0;
            MotionEvent motionEvent = MotionEvent.obtain(
                    downTime,
                    eventTime,
                    MotionEvent.ACTION_UP,
                    x,
                    y,
                    0
            );
            spinner.dispatchTouchEvent(motionEvent);
        } else if (id == R.id.action_delete) {
            // Toggling only flips the flag; invalidateViews rebinds the visible rows so their
            // delete buttons appear or hide.
            adapter.toggleDeleteMode();
            alertList.invalidateViews();
        }

        return true;
    }

    @Override
    public void onResume() {
        // Reloading here picks up alerts changed in FlowActivity. Every group is then expanded,
        // because group clicks are consumed and cannot expand them.
        adapter.reload();
        for(int i = 0;i < adapter.getGroupCount();i++) {
            alertList.expandGroup(i);
        }
        // Recomputes the delete action's visibility against the reloaded alerts.
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

    /**
     * Groups are coin symbols in the global map's iteration order, and each group's children are
     * that coin's alerts. The lists stored here are the same list objects held in
     * MainApplication.alertsByCoin, so a change to an item through either map is seen by both.
     */
    class AlertsAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<String> groups;
        private HashMap<String,List<AlertItem>> alertsByCoin;

        /**
         * While true, each bound row shows a delete button wired to remove its alert.
         */
        private boolean deleteMode = false;

        private AlertsAdapter(Context context) {
            this.context = context;
            this.groups = new ArrayList<>();
            this.alertsByCoin = new HashMap<>();
            reload();
        }

        /**
         * Coins whose list is null or empty are skipped. Every listed group therefore has at least
         * one child, and getChildrenCount always finds a list for its key.
         */
        private void reload() {
            this.groups.clear();
            this.alertsByCoin.clear();
            for(Map.Entry<String, ArrayList<AlertItem>> entry : MainApplication.alertsByCoin.entrySet()) {
                if(entry.getValue() != null && entry.getValue().size() > 0) {
                    this.groups.add(entry.getKey());
                    this.alertsByCoin.put(entry.getKey(), entry.getValue());
                }

            }
            notifyDataSetChanged();
        }

        void toggleDeleteMode() {
            deleteMode = !deleteMode;
        }

        private class AlertViewHolder {
            private TextView typeText;
            private TextView exchangeText;
            private TextView conditionsText;
            private ImageView deleteButton;
            private Switch enabledSwitch;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return alertsByCoin.get(this.groups.get(groupPosition)).get(childPosition);
        }

        /**
         * Ids are just child positions; with hasStableIds false the list does not rely on them
         * across reloads.
         */
        @Override
        public long getChildId(int i, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
            final AlertItem item = (AlertItem) getChild(groupPosition, childPosition);

            // Rows are inflated once and then reused; the holder stored in the tag saves repeated
            // view lookups.
            if(view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.item_alert, null);
                AlertViewHolder alertViewHolder = new AlertViewHolder();
                alertViewHolder.typeText = (TextView)view.findViewById(R.id.txtAlertType);
                alertViewHolder.exchangeText = (TextView)view.findViewById(R.id.exchange_name);
                alertViewHolder.conditionsText = (TextView)view.findViewById(R.id.conditions);
                alertViewHolder.enabledSwitch = (Switch)view.findViewById(R.id.alertenabled);
                alertViewHolder.deleteButton = (ImageView)view.findViewById(R.id.alertdelete);
                view.setTag(alertViewHolder);
            }

            AlertViewHolder viewHolder = (AlertViewHolder)view.getTag();
            SharedPrefs.getCurrency().toUpperCase();
            // With high 100 and low 50 this gives two lines, "> " and then "< ", each with a
            // formatted amount. A high of 0 leaves only the low line, and a low of 0.0001 or less
            // is not shown.
            viewHolder.conditionsText.setText(((item.getHigh() > 0) ? "> " + MainApplication.formatAmount(item.getHigh(), item.getCurrency(), true) + ((item.getLow() > 0.0001) ? "\n" : "") : "" ) + ((item.getLow() > 0.0001) ? "< " + MainApplication.formatAmount(item.getLow(), item.getCurrency(), true) : ""));
            viewHolder.enabledSwitch.setChecked(item.isEnabled());
            // Set on every bind, so a recycled row toggles the item it currently shows. The toggle
            // saves alertsByCoin as JSON under "alertsNew".
            viewHolder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // item is the same object held in the global map, so the map serialized next
                    // includes this change.
                    item.setEnabled(isChecked);
                    SharedPrefs.putString("alertsNew", new com.google.gson.Gson().toJson(MainApplication.alertsByCoin));
                }
            });
            viewHolder.typeText.setText(item.getOneTime() ? "One time" : "Recurring");
            // Listeners are attached again on every bind, because a recycled row may now show a
            // different alert.
            if(deleteMode) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the coin's key once its list is empty keeps reload from listing
                        // the coin. It also lets the menu hide the delete action after the last
                        // alert is gone.
                        MainApplication.alertsByCoin.get(getGroup(groupPosition).toString()).remove(item);
                        if(MainApplication.alertsByCoin.get(getGroup(groupPosition).toString()).isEmpty()) {
                            MainApplication.alertsByCoin.remove(getGroup(groupPosition).toString());
                        }
                        SharedPrefs.putString("alertsNew", new com.google.gson.Gson().toJson(MainApplication.alertsByCoin));
                        reload();
                        getActivity().invalidateOptionsMenu();
                    }
                });
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on reload having stored a list for every group key.
            return this.alertsByCoin.get(this.groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses a recycled header when one is offered; only the logo and the symbol text are
         * rebound.
         */
        @Override
        public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            String coinSymbol = (String) getGroup(groupPosition);
            if(view == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.alert_list_group_item, null);
            }
            // The divisor is 259,200,000 ms. Integer division of the current time by it gives the
            // value appended to the logo request.
            ImageView logo = (ImageView) view.findViewById(R.id.iconListHeader);

            // The "extra" parameter changes every three days so cached logos get refreshed
            Picasso.with(this.context).load("http://api.coinlogos.example/logos/" + coinSymbol + ".png?extra=" + (int)Math.ceil(System.currentTimeMillis() / (3 * 24 * 60 * 60 * 1000))).placeholder(R.drawable.logo_progress_animation).into(logo);

            TextView listHeader = (TextView) view.findViewById(R.id.lblListHeader);
            listHeader.setText(coinSymbol);

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Returning true lets child rows take clicks, which the child click listener depends on.
         */
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

}

/*
 * An ArrayAdapter<String> whose views show only the part of an item after its last "-". Items
 * without a dash are shown as the parent adapter renders them.
 */
package com.soldaro.virtualcointracking.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter that shows only the text after the last "-" of an item
 */
public class CoinSpinnerAdapter extends ArrayAdapter<String> {

    private List<String> items;

    public CoinSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // This guards against the list having shrunk below the position the parent adapter asked
        // for.
        if (items.size() > position) {
            String item = items.get(position);
            // The substring skips the dash and the one character after it, so "Bitcoin - BTC"
            // shows "BTC".
            if (item != null && item.contains("-")) {
                ((TextView) v.findViewById(android.R.id.text1)).setText(
                        item.substring(item.lastIndexOf("-") + 2, item.length()));
            }
        }
        return v;
    }

}

// Stand-in for the currency picker library's CurrencyPickerDialog: a dialog listing the currencies it
// is given ("CODE  name"); a tap hands the currency to the listener.
package com.currency.picker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class CurrencyPickerDialog extends DialogFragment {
    private List<CurrencyEntry> currencies = CurrencyEntry.getAll();
    private CurrencyPickListener listener;

    public static CurrencyPickerDialog newInstance(String title) {
        CurrencyPickerDialog picker = new CurrencyPickerDialog();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        picker.setArguments(arguments);
        return picker;
    }

    public void setCurrencies(List<CurrencyEntry> currencies) {
        this.currencies = currencies;
    }

    public void setListener(CurrencyPickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("title"));
        List<String> labels = new ArrayList<>();
        for (CurrencyEntry currency : currencies)
            labels.add(currency.getCode() + "  " + currency.getName());
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CurrencyEntry currency = currencies.get(position);
                if (listener != null)
                    listener.onSelectCurrency(currency.getName(), currency.getCode(), currency.getSymbol(), 0);
            }
        });
        return list;
    }
}

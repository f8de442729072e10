/*
 * Lists coins as RecyclerView rows with a name, a symbol, a Picasso-loaded logo with a text
 * fallback, and a checkbox. The checkbox is ticked when the coin's id appears among the CoinInfo
 * entries. A click on the checkbox or anywhere on the row is passed to FavoriteToggleListener with
 * the coin, its position and the checkbox state before the click, and the listener decides what
 * changes. The lists are held by reference and replaced by the setters without notifying the
 * RecyclerView.
 */
package com.soldaro.virtualcointracking.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.data.CoinInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Settings coin toggles favorite
 */
public class CoinRowHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The row count comes from this list, and the rows are rebound only when the caller notifies
     * the adapter after setCoins.
     */
    private List<CoinQuote> coins = new ArrayList<>();
    /**
     * Only coin ids are read from these entries, to decide which boxes are ticked.
     */
    private List<CoinInfo> coinInfos = new ArrayList<>();
    private FavoriteToggleListener listener;

    public CoinRowHolder(List<CoinQuote> coins, List<CoinInfo> coinInfos,
                         FavoriteToggleListener listener) {
        this.coins = coins;
        this.listener = listener;
        this.coinInfos = coinInfos;
    }

    public void setCoins(List<CoinQuote> coins) {
        this.coins = coins;
    }

    public void setCoinInfos(List<CoinInfo> coinInfos) {
        this.coinInfos = coinInfos;
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SettingsViewHolder.
        final SettingsViewHolder viewHolder = (SettingsViewHolder) holder;

        final CoinQuote coin = coins.get(position);
        viewHolder.name.setText(coin.getName());
        viewHolder.symbol.setText(coin.getSymbol());

        //load icon from API
        int iconSuffix = (int) Math.ceil(System.currentTimeMillis() / 259200000L);
        // The iconSuffix above is whole milliseconds divided by 259200000 (three days), for
        // example 3858 at 1000000000000 ms, so the logo URL and Picasso's cache key change every
        // three days. Resetting the text and background removes a recycled row's fallback badge.
        viewHolder.iconText.setText("");
        viewHolder.pairIcon.setBackgroundColor(Color.TRANSPARENT);
        Picasso
                .with(viewHolder.itemView.getContext()).load("http://api.iconhost.example/logos/" + coin.getSymbol() + ".png" + "?extra=" + iconSuffix)
                .placeholder(R.drawable.logo_progress_animation).into(viewHolder.pairIcon, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                //text icon
                viewHolder.iconText.setText(coin.getSymbol().length() > 3 ? coin.getSymbol().substring(0, 3) : coin.getSymbol());
                // The fallback shows up to three symbol characters, so "DOGE" becomes "DOG", over
                // a gray oval.
                viewHolder.pairIcon.setBackgroundResource(R.drawable.oval_gray);
                viewHolder.pairIcon.setImageResource(R.drawable.circle_drawable);
            }
        });

        // This is a linear search by equals on the coin id, run on every bind. Each bind sets the
        // box either way, so a recycled row never keeps the state of a previous coin.
        boolean found = false;

        for (CoinInfo info : coinInfos) {
            if (info.getCoinId().equals(coin.getId())) {
                found = true;
                break;
            }
        }

        viewHolder.checkBox.setChecked(found);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
        // The holder gets the adapter's listener as it is at creation time, so holders created
        // before a listener change keep the old one.
        return new SettingsViewHolder(view, listener);
    }

    private class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView pairIcon;
        private TextView name;
        private TextView symbol;
        private TextView iconText;
        private CheckBox checkBox;
        private FavoriteToggleListener listener;

        SettingsViewHolder(View itemView, FavoriteToggleListener listener) {
            super(itemView);
            this.listener = listener;

            pairIcon = (ImageView) itemView.findViewById(R.id.pair_ico);
            name = (TextView) itemView.findViewById(R.id.name);
            symbol = (TextView) itemView.findViewById(R.id.symbol);
            iconText = (TextView) itemView.findViewById(R.id.textView_icon_txt);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox_settings);

            // The row and the checkbox share one handler, which tells them apart by view id.
            itemView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row that is being removed or waits for layout has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            // CompoundButton toggles itself before calling the click listener, so after a tap on
            // the box isChecked already holds the new state. Negating it reports the old state: a
            // box that was ticked reads false here, and true is reported.
            if (view.getId() == R.id.checkBox_settings) {
                if (this.listener == null) {
                    return;
                }

                this.listener.onFavoriteToggled(!checkBox.isChecked(), coins.get(getAdapterPosition()), getAdapterPosition());
            } else {
                if (this.listener == null) {
                    return;
                }
                // A tap on the row does not toggle the box, so isChecked is already the state
                // before the click. Both branches report the same meaning.
                this.listener.onFavoriteToggled(checkBox.isChecked(), coins.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    /**
     * Receives the checkbox state before the click, the coin, and its position. The adapter never
     * changes the box on its own, so the listener must update coinInfos and notify for the box to
     * change.
     */
    public interface FavoriteToggleListener {
        void onFavoriteToggled(boolean checked, CoinQuote coin, int adapterPosition);
    }
}

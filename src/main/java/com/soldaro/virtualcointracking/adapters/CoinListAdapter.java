/*
 * Shows a RecyclerView list of coin quotes: each row gets the name, the symbol and a logo fetched
 * with Picasso, with a text badge if the fetch fails. Tapping a row looks up its coin at click
 * time and starts NewsActivity with the coin's id and symbol. Both lists are held by reference,
 * and the setters replace them without notifying the RecyclerView.
 */
package com.soldaro.virtualcointracking.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.NewsActivity;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.data.CoinInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Settings Currency pair
 */
public class CoinListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows come only from this list, and getItemCount is its size. Neither setter calls
     * notifyDataSetChanged, so the caller must notify after replacing it.
     */
    private List<CoinQuote> coins = new ArrayList<>();
    private List<CoinInfo> coinInfos = new ArrayList<>();
    private CoinRowHolder.FavoriteToggleListener listener;

    public CoinListAdapter(List<CoinQuote> coins, List<CoinInfo> coinInfos,
                           CoinRowHolder.FavoriteToggleListener listener) {
        this.coins = coins;
        this.listener = listener;
        this.coinInfos = coinInfos;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up on the next
     * bind.
     */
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
        // The cast holds because onCreateViewHolder only ever returns NewsViewHolder.
        final NewsViewHolder viewHolder = (NewsViewHolder) holder;

        final CoinQuote coin = coins.get(position);

        viewHolder.name.setText(coin.getName());
        viewHolder.symbol.setText(coin.getSymbol());

        //load icon from API
        int iconSuffix = (int) Math.ceil(System.currentTimeMillis() / 259200000L);
        // The iconSuffix above divides integers before ceil, so ceil changes nothing. At
        // 1000000000000 ms it is 3858, and it moves by one every 259200000 ms, which is three
        // days. The logo URL therefore changes, and Picasso refetches, at most every three days.
        // Clearing the text and background here removes a fallback badge left in a recycled row.
        viewHolder.iconText.setText("");
        viewHolder.pairIcon.setBackgroundColor(Color.TRANSPARENT);
        // The placeholder animation shows until the load ends. onSuccess does nothing, because
        // Picasso has already put the bitmap into pairIcon.
        Picasso
                .with(viewHolder.itemView.getContext()).load("http://api.iconhost.example/logos/" + coin.getSymbol() + ".png" + "?extra=" + iconSuffix)
                .placeholder(R.drawable.logo_progress_animation).into(viewHolder.pairIcon, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                //text icon
                viewHolder.iconText.setText(coin.getSymbol().length() > 3 ? coin.getSymbol().substring(0, 3) : coin.getSymbol());
                // On failure the row shows at most the first three characters of the symbol, so
                // "DOGE" becomes "DOG", over a gray oval.
                viewHolder.pairIcon.setBackgroundResource(R.drawable.oval_gray);
                viewHolder.pairIcon.setImageResource(R.drawable.circle_drawable);
            }
        });

        for (CoinInfo info : coinInfos) {
            if (info.getCoinId().equals(coin.getId())) {
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_settings, parent, false);
        return new NewsViewHolder(view, listener);
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView pairIcon;
        private TextView name;
        private TextView symbol;
        private TextView iconText;
        private CoinRowHolder.FavoriteToggleListener listener;

        NewsViewHolder(View itemView, CoinRowHolder.FavoriteToggleListener listener) {
            super(itemView);
            this.listener = listener;

            pairIcon = (ImageView) itemView.findViewById(R.id.pair_ico);
            name = (TextView) itemView.findViewById(R.id.name);
            symbol = (TextView) itemView.findViewById(R.id.symbol);
            iconText = (TextView) itemView.findViewById(R.id.textView_icon_txt);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, not captured when the row is bound, so it
            // follows inserts and moves.
            final int pos = getAdapterPosition();
            // A row that is being removed or waits for layout has no position and is ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The coin comes from the adapter's current list, so a list swapped in without
            // notifying can give a different coin than the row shows.
            final CoinQuote coin = coins.get(pos);

            Intent intent = new Intent(itemView.getContext(), NewsActivity.class);
            // The extra named "coinSlug" carries the coin id, and "coinSym" carries the symbol.
            intent.putExtra("coinSlug", coin.getId());
            intent.putExtra("coinSym", coin.getSymbol());
            itemView.getContext().startActivity(intent);
        }

    }

}

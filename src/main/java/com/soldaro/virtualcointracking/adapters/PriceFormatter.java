/*
 * A RecyclerView adapter for coin tickers that inflates either a list row or a grid card. Each
 * bind sets the rank, the change arrows and colored percentages, the price and market cap via
 * formatValue, the alert icon, the logo and a 7-day sparkline. The currency and the three period
 * labels are static, so every instance shares them: each construction overwrites them, and
 * refreshCurrency re-reads the currency from SharedPrefs. Clicks are reported with the coin at the
 * row's current position.
 */
package com.soldaro.virtualcointracking.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.settings.AppSettingsImpl;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.data.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the coin ticker list and grid
 */
public class PriceFormatter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, and set from the context on every construction, so the most recently built adapter
     * decides these strings for all code that reads them.
     */
    public static String last1hLabel;
    public static String last24hLabel;
    public static String last7dLabel;
    /**
     * Shared by all instances and read on each bind, so a refresh through one adapter changes what
     * every adapter shows on its next bind.
     */
    private static String currency;
    private List<CoinQuote> coins = new ArrayList<>();
    private ItemClickListener clickListener;
    /**
     * Chooses both the layout inflated and the rank text format, so it must not change after
     * holders exist.
     */
    private boolean grid = false;
    private AppSettingsImpl settings;

    public PriceFormatter(Context context, AppSettingsImpl settings, boolean grid, ItemClickListener clickListener) {

        last1hLabel = context.getString(R.string.last1h);
        last24hLabel = context.getString(R.string.last24h);
        last7dLabel = context.getString(R.string.last7d);

        currency = SharedPrefs.getCurrency();
        this.grid = grid;
        this.clickListener = clickListener;
        this.settings = settings;
    }

    /**
     * The base is the market cap for MKTCAP and the price for every other metric. The change
     * metrics turn a percent into an amount: a price of 200 with a 24h change of 5 gives 5 * 200 /
     * 100 = 10. Only PRICE passes false as the last formatAmount argument.
     */
    public static String formatValue(CoinQuote quote, Metric metric, String currency) {

        double result;

        if (metric == Metric.MKTCAP) {
            result = quote.getMarketCap(currency);
        } else {
            result = quote.getPrice(currency);
        }

        if (metric == Metric.CHANGE1H) {
            result = quote.getPercentChange1h() * result / 100.0;
        } else if (metric == Metric.CHANGE24H) {
            result = quote.getPercentChange24h() * result / 100.0;
        } else if (metric == Metric.CHANGE7D) {
            result = quote.getPercentChange7d() * result / 100.0;
        }

        return MainApplication.formatAmount(result, currency, metric != Metric.PRICE);
    }

    /**
     * Values are shown to two decimals in the device locale, and positive values get a leading
     * "+", so 1.234 shows "+1.23%". NaN fails all three comparisons, so the view keeps its
     * previous text and color.
     */
    private void styleChange(TextView tv, double change, Context context) {
        if (change > 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.green));
            tv.setText(String.format(Locale.getDefault(), "+%.2f%%", change));
        } else if (change < 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.red));
            tv.setText(String.format(Locale.getDefault(), "%.2f%%", change));
        } else if (change == 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.settings_text_color));
            tv.setText(String.format(Locale.getDefault(), "%.2f%%", change));
        }
    }

    private void bind(final PriceViewHolder viewHolder, final CoinQuote coin) {

        // A grid card reads "Rank 5", and a list row reads "#5".
        if (this.grid) {
            viewHolder.rank.setText("Rank " + coin.getRank());
        } else {
            viewHolder.rank.setText("#" + coin.getRank());
        }

        // The second-row background is set only in grid mode.
        if (this.grid) {
            if (this.settings.getThemeMode().equals(ThemeMode.DARK)) {
                viewHolder.secondRow.setBackgroundResource(R.drawable.item_doc_grid_dark);
            } else {
                viewHolder.secondRow.setBackgroundResource(R.drawable.item_doc_grid);
            }
        }

        // Each arrow image is optional in a layout, hence the null checks. A zero change clears
        // the arrow, and a NaN change leaves the recycled image as it was.
        if (viewHolder.last1hImage != null && coin.getPercentChange1h() > 0) {
            viewHolder.last1hImage.setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_menu_up_80ff8e_100));
        } else if (viewHolder.last1hImage != null && coin.getPercentChange1h() < 0) {
            viewHolder.last1hImage.setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_menu_down_ffa49e_100));
        } else if (viewHolder.last1hImage != null && coin.getPercentChange1h() == 0) {
            viewHolder.last1hImage.setImageDrawable(null);
        }

        if (viewHolder.last24hImage != null && coin.getPercentChange24h() > 0) {
            viewHolder.last24hImage.setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_menu_up_80ff8e_100));
        } else if (viewHolder.last24hImage != null && coin.getPercentChange24h() < 0) {
            viewHolder.last24hImage.setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_menu_down_ffa49e_100));
        } else if (viewHolder.last24hImage != null && coin.getPercentChange24h() == 0) {
            viewHolder.last24hImage.setImageDrawable(null);
        }

        if (viewHolder.last7dImage != null && coin.getPercentChange7d() > 0) {
            viewHolder.last7dImage.setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_menu_up_80ff8e_100));
        } else if (viewHolder.last7dImage != null && coin.getPercentChange7d() < 0) {
            viewHolder.last7dImage.setImageDrawable(viewHolder.itemView.getResources().getDrawable(R.drawable.ic_menu_down_ffa49e_100));
        } else if (viewHolder.last7dImage != null && coin.getPercentChange7d() == 0) {
            viewHolder.last7dImage.setImageDrawable(null);
        }

        viewHolder.name.setText(coin.getName());
        viewHolder.symbol.setText(coin.getSymbol());

        styleChange(viewHolder.last1h, coin.getPercentChange1h(), viewHolder.itemView.getContext());
        styleChange(viewHolder.last24h, coin.getPercentChange24h(), viewHolder.itemView.getContext());
        styleChange(viewHolder.last7d, coin.getPercentChange7d(), viewHolder.itemView.getContext());

        //set label
        viewHolder.price.setText(formatValue(coin, Metric.PRICE, currency));
        // Both amounts use the static currency as it was at the last construction or
        // refreshCurrency.
        viewHolder.marketCap.setText(formatValue(coin, Metric.MKTCAP, currency));
        // alert icon state for this coin
        int alertState = MainApplication.getAlertState(coin.getSymbol());
        // 0 hides the icon, 1 shows it with a multiply tint, 2 shows it after clearing the filter;
        // any other value leaves visibility as it was. The tint is the view's own, so it neither
        // reaches other rows nor outlasts a clear.
        switch (alertState) {
            case 0:
                //no alert
                viewHolder.alertIcon.setVisibility(View.GONE);
                break;
            case 1:
                //tinted alert icon
                viewHolder.alertIcon.setColorFilter(Color.parseColor("#93FF00"), PorterDuff.Mode.MULTIPLY);
                viewHolder.alertIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                //untinted alert icon
                viewHolder.alertIcon.clearColorFilter();
                viewHolder.alertIcon.setVisibility(View.VISIBLE);
                break;
        }

        // The time is read once, so the icon and chart suffixes come from the same instant.
        long now = System.currentTimeMillis();
        // Integer division happens before ceil, so this is a whole count of three-day steps
        // (259200000 ms), for example 3858 at 1000000000000 ms. The count changes the logo URL,
        // and so Picasso's cache key, every three days.
        int iconSuffix = (int) Math.ceil(now / 259200000L);
        //load icon from API
        viewHolder.iconText.setText("");
        // Clearing the text and background removes a fallback badge a recycled row kept from an
        // earlier failed load.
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
                // On failure the badge shows up to three symbol characters, so "DOGE" becomes
                // "DOG", over a gray oval.
                viewHolder.pairIcon.setBackgroundResource(R.drawable.oval_gray);
                viewHolder.pairIcon.setImageResource(R.drawable.circle_drawable);
            }
        });

        //load 7 days chart from coinmarketcap
        int chartSuffix = (int) Math.ceil(now / 10800000d);
        // The chart is requested only when coinExtras holds the symbol; the URL uses its CMC id.
        // Otherwise a recycled row's chart is cleared. chartSuffix counts 3-hour steps (10800000
        // ms), is not part of the URL, and only feeds the nonzero check.
        if (MainApplication.coinExtras != null && MainApplication.coinExtras.containsKey(coin.getSymbol())) {
            // The sparkline URL holds only the CMC id, so the chart is always in usd whatever
            // currency the row shows. For any positive time, the division below is a double and
            // ceil rounds up to at least 1, so the nonzero check passes.
            StringBuilder chartUrl = new StringBuilder("https://s2.coinmarketcap.com/generated/sparklines/web/7d/usd/");
            chartUrl.append(MainApplication.coinExtras.get(coin.getSymbol()).getCMCId()).append(".png");
            if (chartSuffix != 0) {
                Picasso.with(viewHolder.itemView.getContext())
                        .load(chartUrl.toString())
                        .placeholder(R.drawable.logo_progress_animation_2)
                        .into(viewHolder.chartView);
            }
        } else {
            // Cancelling stops a pending load for the row's previous coin from arriving after the
            // image is cleared.
            Picasso.with(viewHolder.itemView.getContext()).cancelRequest(viewHolder.chartView);
            viewHolder.chartView.setImageDrawable(null);
        }

    }

    /**
     * Returns the live list, not a copy, so changes made through it show up on later binds.
     */
    public List<CoinQuote> getCoins() {
        return coins;
    }

    public void setCoins(List<CoinQuote> coins) {
        this.coins = coins;
    }

    /**
     * Replaces the list with a new empty one without notifying, so the rows already shown stay
     * until the caller notifies.
     */
    public void clearCoins() {
        this.coins = new ArrayList<>();
    }

    /**
     * Only the shared static field changes, and rows show the new currency when they are next
     * bound.
     */
    public void refreshCurrency() {
        currency = SharedPrefs.getCurrency();
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PriceViewHolder.
        final PriceViewHolder viewHolder = (PriceViewHolder) holder;

        final CoinQuote coin = coins.get(position);

        bind(viewHolder, coin);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both layouts must provide the ids PriceViewHolder looks up. The rank and the second row
        // are used without null checks.
        if (grid) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_ticker, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticker, parent, false);
        }

        return new PriceViewHolder(view, clickListener);
    }

    /**
     * PRICE and MKTCAP select the base amount in formatValue. The CHANGE values also scale the
     * price by the matching period's percent.
     */
    public enum Metric {
        PRICE, MKTCAP, CHANGE1H, CHANGE24H, CHANGE7D
    }

    private class PriceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView pairIcon;
        private ImageView alertIcon;
        private TextView name;
        private TextView symbol;
        private TextView iconText;
        private TextView price;
        private TextView last1h;
        private TextView marketCap;
        private TextView last24h;
        private TextView last7d;
        private ImageView chartView;
        private ItemClickListener clickListener;
        private View secondRow;
        private BootstrapLabel rank;
        private ImageView last1hImage;
        private ImageView last24hImage;
        private ImageView last7dImage;

        PriceViewHolder(View itemView, ItemClickListener clickListener) {
            super(itemView);

            this.clickListener = clickListener;
            itemView.setOnClickListener(this);

            pairIcon = (ImageView) itemView.findViewById(R.id.pair_ico);
            alertIcon = (ImageView) itemView.findViewById(R.id.pair_ico_alert);
            iconText = (TextView) itemView.findViewById(R.id.textView_icon_txt);
            name = (TextView) itemView.findViewById(R.id.name);
            symbol = (TextView) itemView.findViewById(R.id.symbol);
            last1h = (TextView) itemView.findViewById(R.id.last1h);
            price = (TextView) itemView.findViewById(R.id.price);
            marketCap = (TextView) itemView.findViewById(R.id.marketcap);
            last24h = (TextView) itemView.findViewById(R.id.last24h);
            last7d = (TextView) itemView.findViewById(R.id.last7d);
            chartView = (ImageView) itemView.findViewById(R.id.chart7days);
            secondRow = itemView.findViewById(R.id.second);
            rank = (BootstrapLabel) itemView.findViewById(R.id.txt_rank);
            last1hImage = (ImageView) itemView.findViewById(R.id.last1hImg);
            last24hImage = (ImageView) itemView.findViewById(R.id.last24hImg);
            last7dImage = (ImageView) itemView.findViewById(R.id.last7dImg);
        }

        @Override
        public void onClick(View view) {
            // The coin is looked up at click time, and clicks on a row with no position or with no
            // listener set are dropped.
            if (clickListener != null && this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onCoinClick(coins.get(this.getAdapterPosition()));
            }
        }
    }

    public interface ItemClickListener {
        void onCoinClick(CoinQuote coin);
    }

}

/*
 * Fills a coin's info tab from stored data. It finds the CoinQuote with this symbol in Realm and
 * shows its rank, its market cap and 24h volume in the display currency, and its supplies as whole
 * numbers. The website comes from MainApplication.coinExtras under the same symbol. A missing coin
 * leaves the layout defaults in place, and a missing website hides its row.
 */
package com.soldaro.virtualcointracking.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.utils.BrowserUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class InfoFragment extends Fragment {
    private String coinSymbol;

    public static InfoFragment newInstance(String coinSym) {
        InfoFragment fragmentFirst = new InfoFragment();
        Bundle args = new Bundle();
        args.putString("coinSym", coinSym);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The symbol is read here and later used for both the Realm lookup and the coinExtras
        // lookup.
        coinSymbol = getArguments().getString("coinSym");
        return inflater.inflate(R.layout.fragment_fragment_detail_tab_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String currency = SharedPrefs.getCurrency();
        // Uses the device locale's grouping with no decimals. In a US locale 18000000.6 shows as
        // "18,000,001".
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMaximumFractionDigits(0);

        CoinQuote coin = RealmManager.getInstance().getRealm()
                .where(CoinQuote.class)
                .equalTo("symbol", coinSymbol)
                .findFirst();

        // When no quote is stored for the symbol, the stat fields keep whatever the layout sets.
        if (coin != null) {
            ((TextView)view.findViewById(R.id.rank)).setText(String.valueOf(coin.getRank()));
            ((TextView)view.findViewById(R.id.marketCap)).setText(MainApplication.formatAmount(coin.getMarketCap(currency), SharedPrefs.getCurrency(), true));
            ((TextView)view.findViewById(R.id.volume24h)).setText(MainApplication.formatAmount(coin.getVolume24h(currency), SharedPrefs.getCurrency(), true));
            ((TextView)view.findViewById(R.id.circulating_supply)).setText(numberFormat.format(coin.getAvailableSupply()) + " " + coin.getSymbol());
            ((TextView)view.findViewById(R.id.total_supply)).setText(numberFormat.format(coin.getTotalSupply()) + " " + coin.getSymbol());
            // A max supply of zero or less hides the whole max-supply row rather than showing 0.
            if (coin.getMaxSupply() > 0) {
                ((TextView)view.findViewById(R.id.max_supply)).setText(numberFormat.format(coin.getMaxSupply()) + " " + coin.getSymbol());
            } else {
                view.findViewById(R.id.maxsupply_container).setVisibility(View.GONE);
            }
        }

        // Stays empty unless coinExtras has an entry for the symbol.
        String website = "";
        if (MainApplication.coinExtras.containsKey(coinSymbol)) {
            website = MainApplication.coinExtras.get(coinSymbol).getWebsiteUrl();
            MainApplication.coinExtras.get(coinSymbol).getWhitepaperUrl();
        }

        // A null or empty URL hides the website line.
        if (website != null && !website.isEmpty()) {
            ((TextView) view.findViewById(R.id.website)).setText(website);
            view.findViewById(R.id.website).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is looked up again in coinExtras at click time rather than taken
                    // from website.
                    BrowserUtils.openInChrome(
                            getActivity(),
                            MainApplication.coinExtras.get(coinSymbol).getWebsiteUrl());
                }
            });
        } else {
            view.findViewById(R.id.website_line).setVisibility(View.GONE);
        }
    }

}

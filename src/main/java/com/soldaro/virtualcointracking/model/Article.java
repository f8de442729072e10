package com.soldaro.virtualcointracking.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A news article of the coin feed (Gson model); coins lists the coins it is tagged with.
 */
public class Article {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * UTC time as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", kept as the raw string.
     */
    @SerializedName("publishedAt")
    private String publishedAt;

    @SerializedName("originalImageUrl")
    private String originalImageUrl;

    @SerializedName("url")
    private String url;

    @SerializedName("coins")
    private List<Coin> coins = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public String getUrl() {
        return url;
    }

    public List<Coin> getCoins() {
        return coins;
    }

    public static class Coin {

        @SerializedName("tradingSymbol")
        private String tradingSymbol;

        public String getTradingSymbol() {
            return tradingSymbol;
        }
    }
}

package com.soldaro.virtualcointracking.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A tweet of the coin feed (Gson model); links are the URLs the tweet contains.
 */
public class Tweet {

    @SerializedName("text")
    private String text;

    /**
     * UTC time as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", kept as the raw string.
     */
    @SerializedName("publishedAt")
    private String publishedAt;

    @SerializedName("favoriteCount")
    private Long favoriteCount;

    @SerializedName("retweetCount")
    private Long retweetCount;

    @SerializedName("links")
    private List<String> links;

    public String getText() {
        return text;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public Long getFavoriteCount() {
        return favoriteCount;
    }

    public Long getRetweetCount() {
        return retweetCount;
    }

    public List<String> getLinks() {
        return links;
    }
}

/*
 * A Gson-mapped item with a type string and three payload fields: a tweet, a Reddit post and an
 * article. Each is bound to the JSON key in its annotation and is left null when that key is
 * absent.
 */
package com.soldaro.virtualcointracking.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Feed {

    @SerializedName("type")
    private String type;

    @SerializedName("tweet")
    private Tweet tweet;
    @SerializedName("reddit")
    private RedditPost reddit;
    @SerializedName("article")
    private Article article;

    public Article getArticle() {
        return article;
    }

    public RedditPost getReddit() {
        return reddit;
    }

    public Tweet getTweet() {
        return tweet;
    }

    public String getType() {
        return type;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setReddit(RedditPost reddit) {
        this.reddit = reddit;
    }

    public void setTweet(Tweet tweet) {
        this.tweet = tweet;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * As a named subclass, FeedList keeps Feed as its element type at runtime, so Gson can build a
     * typed list without a TypeToken.
     */
    public static class FeedList extends ArrayList<Feed> {
    }

}

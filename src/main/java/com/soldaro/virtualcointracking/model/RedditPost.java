/*
 * A Gson-mapped Reddit post. Every field is bound by @SerializedName to its JSON key, and the
 * numbers and the flag use boxed types, so an absent key stays null instead of becoming 0 or
 * false. publishedAt is kept as the raw string, with no date parsing here, and RedditPostList
 * gives lists of posts a concrete type for deserialization.
 */
package com.soldaro.virtualcointracking.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RedditPost {

    @SerializedName("id")
    private String id;

    @SerializedName("publishedAt")
    private String publishedAt;

    /**
     * Gson binds fields directly, so the JSON key stays "isSelf" even though the accessors are
     * named getSelf and setSelf.
     */
    @SerializedName("isSelf")
    private Boolean isSelf;

    @SerializedName("title")
    private String title;

    @SerializedName("subreddit")
    private String subreddit;

    @SerializedName("url")
    private String url;

    @SerializedName("score")
    private Double score;

    @SerializedName("upvotes")
    private Long upvotes;

    /**
     * Declared as Number, unlike upvotes and comments, so callers read it through methods such as
     * intValue or longValue rather than as a Long.
     */
    @SerializedName("downvotes")
    private Number downvotes;

    @SerializedName("comments")
    private Long comments;

    @SerializedName("description")
    private String description;

    public Long getComments() {
        return comments;
    }

    public String getDescription() {
        return description;
    }

    public Number getDownvotes() {
        return downvotes;
    }

    public String getId() {
        return id;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public Double getScore() {
        return score;
    }

    /**
     * May return null; unboxing it straight into a boolean would then throw NullPointerException.
     */
    public Boolean getSelf() {
        return isSelf;
    }

    public String getSubreddit() {
        return subreddit;
    }

    public String getTitle() {
        return title;
    }

    public Long getUpvotes() {
        return upvotes;
    }

    public String getUrl() {
        return url;
    }

    public void setComments(Long comments) {
        this.comments = comments;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownvotes(Number downvotes) {
        this.downvotes = downvotes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setSelf(Boolean self) {
        isSelf = self;
    }

    public void setSubreddit(String subreddit) {
        this.subreddit = subreddit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpvotes(Long upvotes) {
        this.upvotes = upvotes;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Like FeedList, this keeps RedditPost as the element type at runtime for Gson.
     */
    public static class RedditPostList extends ArrayList<RedditPost> {
    }
}

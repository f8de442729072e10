/*
 * Shows a news list for one coin: the coin slug and symbol travel in the argument bundle, and
 * loadNews starts a CoinDataLoader.FeedFetchTask for the slug once the view is ready or when the
 * fragment becomes visible to the user. The loaded and loading flags allow at most one fetch at a
 * time, and no new fetch starts once a result has been shown. The fetched list is filtered by
 * engagement and wrapped in NewsAdapter, which lays out each row according to its type string.
 * Tapping an item passes its link to the Callback set through setLinkListener.
 */
package com.soldaro.virtualcointracking.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.callbacks.Callback;
import com.soldaro.virtualcointracking.model.Article;
import com.soldaro.virtualcointracking.model.Feed;
import com.soldaro.virtualcointracking.remote.CoinDataLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CoinNewsFragment extends Fragment {
    /**
     * Receives the link of a tapped item. It must be set before the user taps a row, because the
     * click handler calls it without checking for null.
     */
    private Callback linkListener;
    private NewsAdapter adapter;
    private String coinSlug;
    private String coinSym;
    /**
     * True once a filtered feed has been put into the adapter. While this is true, loadNews does
     * nothing, and onViewCreated reuses the existing adapter instead of fetching again.
     */
    private boolean loaded = false;
    /**
     * True while a fetch is running, so calls from both onViewCreated and setUserVisibleHint start
     * only one request.
     */
    private boolean loading = false;
    private ListView newsList;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Stores both values in the argument bundle, which onCreateView reads back. Build the fragment
     * through this method so that getArguments() is not null there.
     */
    public static CoinNewsFragment newInstance(String coinSlug, String coinSym) {
        CoinNewsFragment f = new CoinNewsFragment();
        Bundle args = new Bundle();
        args.putString("coinSlug", coinSlug);
        args.putString("coinSym", coinSym);
        f.setArguments(args);
        return f;
    }

    public void setLinkListener(Callback callback) {
        this.linkListener = callback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        coinSlug = getArguments().getString("coinSlug");
        coinSym = getArguments().getString("coinSym");


        View rootView = inflater.inflate(R.layout.fragment_fragment_detail_tab_news, container, false);
        return rootView;
    }

    /**
     * Runs only when no feed is shown and no fetch is running. It shows the loading indicator and
     * executes the fetch task with the coin slug; the callback then filters the list, builds the
     * adapter and hides the indicator. It uses loadingIndicator, so it must run after
     * onViewCreated has looked up the views.
     */
    private void loadNews() {
        if (!loaded && !loading) {
            Log.d("NEWS", "Loading..");
            loaded = false;
            loading = true;
            loadingIndicator.setVisibility(View.VISIBLE);

            new CoinDataLoader.FeedFetchTask(new CoinDataLoader.FeedCallback() {
                @Override
                public void onFeedLoaded(List<Feed> feeds) {
                    // A result arriving after the fragment is detached or hidden is dropped,
                    // because getActivity() is needed to build the adapter; the next loadNews
                    // fetches again.
                    if (getActivity() == null || !isVisible()) {
                        loading = false;
                        return;
                    }
                    loaded = true;
                    loading = false;
                    // Drop tweets and reddit posts with fewer than two interactions
                    for (Iterator<Feed> it = feeds.iterator(); it.hasNext(); ) {
                        Feed f = it.next();
                        if (f.getType().equals("tweet")) {
                            // A tweet stays if either count reaches two. For example, 1 favorite
                            // and 5 retweets is kept, while 1 favorite and 1 retweet is removed.
                            if (f.getTweet().getFavoriteCount() < 2 && f.getTweet().getRetweetCount() < 2) {
                                // Removing through the iterator lets the list shrink during the
                                // loop without a ConcurrentModificationException.
                                it.remove();
                            }
                        }
                        if (f.getType().equals("reddit")) {
                            if (f.getReddit().getUpvotes() < 2) {
                                it.remove();
                            }
                        }
                    }

                    // The filtered list itself becomes the adapter's backing list, so a clicked
                    // position indexes the same entry as the row shown.
                    CoinNewsFragment.this.adapter = new NewsAdapter(feeds, getActivity());
                    newsList.setAdapter(CoinNewsFragment.this.adapter);
                    loadingIndicator.setVisibility(View.GONE);
                }
            }).execute(coinSlug);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
        newsList = (ListView) view.findViewById(R.id.list_news);
        // A view made again after a load shows the feed already loaded.
        if (loaded) {
            newsList.setAdapter(adapter);
            loadingIndicator.setVisibility(View.GONE);
        }
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the adapter's list directly. The adapter is only null
                // before a load has finished, and at that point the list has no rows to tap.
                String type = adapter.feeds.get(position).getType();
                if (TextUtils.equals(type, "")) {
                    return;
                }

                // For a tweet with no links nothing is sent; when it has several links, only the
                // first is passed on.
                if (TextUtils.equals(type, "tweet")) {
                    if (adapter.feeds.get(position).getTweet().getLinks() != null &&
                            adapter.feeds.get(position).getTweet().getLinks().size() > 0) {
                        linkListener.onResult(adapter.feeds.get(position).getTweet().getLinks().get(0));
                        return;
                    }

                }
                // Unlike the adapter, this handler sends nothing for unknown types, since only
                // article and reddit are matched here.
                if (TextUtils.equals(type, "article")) {
                    linkListener.onResult(adapter.feeds.get(position).getArticle().getUrl());
                }
                if (TextUtils.equals(type, "reddit")) {
                    linkListener.onResult(adapter.feeds.get(position).getReddit().getUrl());
                }
            }
        });

        loadNews();
    }

    /**
     * Runs when the fragment's visibility to the user changes. It loads only when the view already
     * exists, so loadNews never touches views that have not been looked up yet; onViewCreated
     * covers the case where the fragment is visible before its view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            loadNews();
        }
    }


    /**
     * Binds each Feed to the item_news layout, reusing recycled rows through a view holder stored
     * as the row's tag.
     */
    private class NewsAdapter extends ArrayAdapter<Feed> {
        private List<Feed> feeds;

        private NewsAdapter(List<Feed> feeds,
                            @NonNull
                                    Context context) {
            super(context, R.layout.item_news, feeds);
            this.feeds = feeds;
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // A row is inflated only when no recycled one is offered. Its child views are looked
            // up once and kept in the holder, and every later bind reads them back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_news, null, false);
                NewsViewHolder holder = new NewsViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.imageLoad);
                holder.title = (TextView) convertView.findViewById(R.id.news_title);
                holder.content = (TextView) convertView.findViewById(R.id.news_content);
                holder.age = (TextView) convertView.findViewById(R.id.news_age);
                holder.extraLabel1 = (TextView) convertView.findViewById(R.id.news_extra_label1);
                holder.extraIcon1 = (ImageView) convertView.findViewById(R.id.news_extra_icon1);
                holder.extraLabel2 = (TextView) convertView.findViewById(R.id.news_extra_label2);
                holder.extraIcon2 = (ImageView) convertView.findViewById(R.id.news_extra_icon2);
                holder.extraLabel3 = (TextView) convertView.findViewById(R.id.news_extra_label3);
                holder.extraIcon3 = (ImageView) convertView.findViewById(R.id.news_extra_icon3);
                holder.tags = (TextView) convertView.findViewById(R.id.news_tags);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.news_newstype);

                convertView.setTag(holder);
            }

            NewsViewHolder holder = (NewsViewHolder) convertView.getTag();

            String title = "";
            String desc = "";
            String tags = "";
            String date = "";

            // Every optional part is reset first, because a recycled row can still carry icons and
            // counts from an item of another type.
            holder.content.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.GONE);
            holder.extraIcon1.setVisibility(View.GONE);
            holder.extraLabel1.setText("");
            holder.extraIcon2.setVisibility(View.GONE);
            holder.extraLabel2.setText("");
            holder.extraIcon3.setVisibility(View.GONE);
            holder.extraLabel3.setText("");

            String type = feeds.get(position).getType();
            // Maps the type string to a switch case: article is 0, tweet is 1 and reddit is 2. Any
            // other type stays -1 and falls through to default.
            int typeId = -1;

            if (type.equals("tweet")) {
                typeId = 1;
            }

            if (type.equals("article")) {
                typeId = 0;
            }

            if (type.equals("reddit")) {
                typeId = 2;
            }

            switch (typeId) {
                // Unknown types are shown like articles
                case 0:
                default:
                    holder.image.setVisibility(View.VISIBLE);
                    title = feeds.get(position).getArticle().getTitle();
                    desc = feeds.get(position).getArticle().getDescription();
                    date = feeds.get(position).getArticle().getPublishedAt();
                    String image = feeds.get(position).getArticle().getOriginalImageUrl();
                    // Picasso loads the image asynchronously and shows the placeholder meanwhile.
                    // The image is set VISIBLE before every load, so a row hidden by an earlier
                    // error shows its image again.
                    Picasso.with(getContext())
                            .load(image)
                            .placeholder(R.drawable.logo_progress_animation_2)
                            .into(holder.image, new com.squareup.picasso.Callback() {
                                final ImageView imageView = holder.image;
                                @Override
                                public void onSuccess() {

                                }

                                // Hide the image when it cannot be loaded
                                @Override
                                public void onError() {
                                    imageView.setVisibility(View.GONE);

                                }
                            });

                    // Builds the tag line from each linked coin's trading symbol. For example,
                    // coins btc and eth give "btc eth ", which is trimmed and upper-cased to "BTC
                    // ETH".
                    for (Article.Coin coin : feeds.get(position).getArticle().getCoins()) {
                        tags += coin.getTradingSymbol() + " ";
                    }

                    tags = tags.trim().toUpperCase();
                    holder.content.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.image.setVisibility(View.GONE);
                    title = feeds.get(position).getTweet().getText();
                    date = feeds.get(position).getTweet().getPublishedAt();
                    // Tweets and reddit posts show only this fragment's coin symbol as their tag.
                    tags = "" + coinSym;
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.ic_twitter_100);
                    holder.extraIcon1.setVisibility(View.VISIBLE);
                    holder.extraIcon1.setImageResource(R.drawable.ic_like_2);
                    holder.extraLabel1.setText("" + feeds.get(position).getTweet().getFavoriteCount());
                    holder.extraIcon2.setVisibility(View.VISIBLE);
                    holder.extraIcon2.setImageResource(R.drawable.ic_retweet_100);
                    holder.extraLabel2.setText("" + feeds.get(position).getTweet().getRetweetCount());
                    break;
                case 2:
                    holder.image.setVisibility(View.GONE);
                    title = feeds.get(position).getReddit().getTitle();
                    desc = feeds.get(position).getReddit().getDescription();
                    date = feeds.get(position).getReddit().getPublishedAt();
                    tags = "" + coinSym;
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.ic_reddit_100);
                    holder.extraIcon1.setVisibility(View.VISIBLE);
                    holder.extraIcon1.setImageResource(R.drawable.ic_upload_100);
                    holder.extraLabel1.setText("" + feeds.get(position).getReddit().getUpvotes().toString());
                    holder.extraIcon2.setVisibility(View.VISIBLE);
                    holder.extraIcon2.setImageResource(R.drawable.ic_download_100);
                    holder.extraLabel2.setText("" + feeds.get(position).getReddit().getDownvotes().toString());
                    holder.extraIcon3.setVisibility(View.VISIBLE);
                    holder.extraIcon3.setImageResource(R.drawable.ic_coment_100);
                    holder.extraLabel3.setText("" + feeds.get(position).getReddit().getComments().toString());

                    break;
            }


            // Html.fromHtml turns markup into plain text, and each pair of line breaks is folded
            // into one, so "a\n\nb" becomes "a\nb".
            holder.title.setText(Html.fromHtml(title).toString().replace("\n\n", "\n"));
            holder.content.setText(Html.fromHtml(desc).toString().replace("\n\n", "\n"));

            // Dates are parsed as UTC timestamps with milliseconds and a literal Z. A string in
            // any other form throws ParseException, which leaves the age label empty.
            SimpleDateFormat formatterInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            formatterInput.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timeSince = "";
            try {
                Date d = formatterInput.parse(date);
                // The difference is cut to whole minutes and shown in the largest fitting unit,
                // rounded down. For example, 90 minutes gives 1 hour; 10 days (14400 minutes) lies
                // between 7 and 30 days, so 10 / 7.0 truncates to 1 week.
                long diff = (new Date()).getTime() - d.getTime();
                long diffMinutes = diff / (60 * 1000);
                if (diffMinutes < 60) {
                    timeSince = diffMinutes + getResources().getString(R.string.minute_short);
                } else if (diffMinutes < TimeUnit.HOURS.toMinutes(24)) {
                    timeSince = TimeUnit.MINUTES.toHours(diffMinutes) + getResources().getString(R.string.hour_short);
                } else if (diffMinutes < TimeUnit.DAYS.toMinutes(7)) {
                    timeSince = TimeUnit.MINUTES.toDays(diffMinutes) + getResources().getString(R.string.day_short);
                } else if (diffMinutes < TimeUnit.DAYS.toMinutes(30)) {
                    timeSince = (int) (TimeUnit.MINUTES.toDays(diffMinutes) / 7.0) + getResources().getString(R.string.week_short);
                } else if (diffMinutes < TimeUnit.DAYS.toMinutes(365)) {
                    timeSince = (int) (TimeUnit.MINUTES.toDays(diffMinutes) / 30.0) + getResources().getString(R.string.month_short);
                } else {
                    timeSince = (int) (TimeUnit.MINUTES.toDays(diffMinutes) / 365.0) + getResources().getString(R.string.year_short);
                }
            } catch (ParseException e) {
            }

            holder.age.setText(timeSince);
            holder.tags.setText(tags);

            return convertView;
        }

        /**
         * Holds the looked-up child views of one row, so getView does not search the layout on
         * each bind.
         */
        private class NewsViewHolder {
            private ImageView image;
            private TextView title;
            private TextView content;
            private TextView age;
            private TextView extraLabel1;
            private ImageView extraIcon1;
            private TextView extraLabel2;
            private ImageView extraIcon2;
            private TextView extraLabel3;
            private ImageView extraIcon3;
            private TextView tags;
            private ImageView typeIcon;


        }
    }
}

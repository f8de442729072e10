/*
 * Shows a news site in an embedded WebView, with a loading indicator while pages load. The site
 * comes from a saved "newssource" menu id or, when none is saved, from the device language.
 * loadSource and the locale fallback each set allowedHost together with the URL. The custom
 * WebViewClient reads that field on each navigation to decide whether the WebView loads the link
 * itself. Back key presses step through the WebView's history before leaving the fragment.
 */
package com.soldaro.virtualcointracking.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NewsFragment extends Fragment {

    private AVLoadingIndicatorView loadingIndicator;
    private WebView webView;
    /**
     * A link host is compared with this value exactly, ignoring case. It is set together with each
     * initial URL and stays until another source is loaded.
     */
    private String allowedHost;

    /**
     * Shows the indicator before loading. Any id without its own case, including R.id.coindesk,
     * loads CoinDesk. The loaded site's host is the one whose links the view may follow.
     */
    private void loadSource(int id) {
        loadingIndicator.setVisibility(View.VISIBLE);
        switch (id) {
            case R.id.btcecho:
                webView.loadUrl("https://www.btc-echo.de");
                allowedHost = "www.btc-echo.de";
                break;
            case R.id.forklog:
                webView.loadUrl("https://forklog.com");
                allowedHost = "forklog.com";
                break;
            case R.id.cointelegraph:
                webView.loadUrl("https://cointelegraph.com");
                allowedHost = "cointelegraph.com";
                break;
            case R.id.redditbitcoin:
                webView.loadUrl("https://www.reddit.com/r/bitcoin");
                allowedHost = "www.reddit.com";
                break;
            case R.id.redditcryptocurrency:
                webView.loadUrl("https://www.reddit.com/r/CryptoCurrency");
                allowedHost = "www.reddit.com";
                break;
            case R.id.redditethtrader:
                webView.loadUrl("https://www.reddit.com/r/ethtrader");
                allowedHost = "www.reddit.com";
                break;
            default: // other
                webView.loadUrl("https://www.coindesk.com");
                allowedHost = "www.coindesk.com";
                break;
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
        // Showing the indicator here also covers the locale fallback path, which does not go
        // through loadSource.
        loadingIndicator.show();
        webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // This client replaces the plain one set above, so only this one receives callbacks.
        webView.setWebViewClient(new WebViewClient() {
            private Map<String, Boolean> urlCache = new HashMap<>();

            private boolean isAllowedHost(String url, String allowedHost) {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                Uri uri = Uri.parse(url);
                if (uri != null) {
                    if (TextUtils.isEmpty(uri.getHost())) {
                        return false;
                    } else if (uri.getHost().equalsIgnoreCase(allowedHost)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The indicator is hidden when a page finishes or fails and shown again at each
                // page start, including followed links.
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (urlCache.containsKey(url)) {
                    urlCache.get(url).booleanValue();
                }

                return super.shouldInterceptRequest(view, url);
            }

            // API 24+ callback. Returning false lets the WebView load a URL on the loaded site's
            // host; another web (http or https) URL is loaded into this same view and true is
            // returned, and a URL of any other scheme is not loaded.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null && request.getUrl() != null) {
                    boolean allow = isAllowedHost(request.getUrl().toString(), allowedHost);
                    if (allow) {
                        return false;
                    }
                    if (URLUtil.isNetworkUrl(request.getUrl().toString()))
                        view.loadUrl(request.getUrl().toString());
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Makes the same decision on older APIs. A null url fails both isAllowedHost and
            // isNetworkUrl, so true is returned and nothing is loaded.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean allow = isAllowedHost(url, allowedHost);
                if (allow) {
                    return false;
                }
                if (URLUtil.isNetworkUrl(url))
                    view.loadUrl(url);
                return true;
            }
        });

        // Lets the back key navigate within the page history first.
        webView.setOnKeyListener(new BackKeyListener());

        // The stored value is a menu item id, and R.id.coindesk is used if it cannot be read.
        if (SharedPrefs.contains("newssource")) {
            loadSource(SharedPrefs.getInt("newssource", R.id.coindesk));
        } else {
            // Locale language codes are lowercase, such as "ru", so the case-insensitive
            // comparison matches them; every other language gets CoinDesk.
            final Locale locale = Locale.getDefault();
            if ("RU".equalsIgnoreCase(locale.getLanguage())) {
                webView.loadUrl("https://forklog.com");
                allowedHost = "forklog.com";
            } else if ("DE".equalsIgnoreCase(locale.getLanguage())) {
                webView.loadUrl("https://www.btc-echo.de");
                allowedHost = "www.btc-echo.de";
            } else {
                webView.loadUrl("https://www.coindesk.com");
                allowedHost = "www.coindesk.com";
            }
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * clear runs after inflate, so the menu has no items while this fragment builds it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_newsfragment, menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item selection is reported as handled.
        return true;
    }

    /**
     * Consumes only the ACTION_DOWN of back, and only when the WebView has history to go back to.
     * Otherwise false lets the activity handle back, and the matching ACTION_UP always returns
     * false.
     */
    class BackKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
            return false;
        }
    }
}

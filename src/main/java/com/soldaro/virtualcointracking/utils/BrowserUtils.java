package com.soldaro.virtualcointracking.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {

    /**
     * Opens the URL in the browser (Chrome where it is the default) with an ACTION_VIEW intent.
     */
    public static void openInChrome(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

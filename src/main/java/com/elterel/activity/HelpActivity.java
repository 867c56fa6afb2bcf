/*
 * Shows one help page from the app's bundled assets inside a dialog with a decorative header.
 * Callers name the page with StartParams.setPage, and onInitDialog reads it back from the launch
 * intent.
 */
package com.elterel.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elterel.R;
import com.elterel.util.ActivityStartIntentWrapper;

public class HelpActivity extends AbstractDialogActivity {

    @Override
    protected void onInitDialog() {
        addDecorativeHeader(R.string.help);

        WebView webView = createWebView(this);
        addClientView(webView);

        String page = new StartParams(getIntent()).getPage();

        String url = "file:///android_asset/" + getResources().getString(R.string.asset_folder) + "/help/" + page;
        webView.loadUrl(url);
    }

    public static class StartParams extends ActivityStartIntentWrapper {
        private final static String KEY_PAGE = "KEY_PAGE";

        public StartParams(Activity activity) {
            super(activity, HelpActivity.class);
        }

        public StartParams(Intent intent) {
            super(intent);
        }

        public String getPage() {
            return mIntent.getStringExtra(KEY_PAGE);
        }

        public StartParams setPage(String page) {
            mIntent.putExtra(KEY_PAGE, page);
            return this;
        }
    }
}

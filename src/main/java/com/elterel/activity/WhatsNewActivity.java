/*
 * Shows the bundled what's-new page in a decorated dialog and records the running version code in
 * settings. The stored code is only ever raised, never lowered.
 */
package com.elterel.activity;

import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.elterel.R;
import com.elterel.application.AbstractSettings;

public class WhatsNewActivity extends AbstractDialogActivity {

    @Override
    protected void onInitDialog() {
        addDecorativeHeader(R.string.whats_new);

        final WebView webView = createWebView(this);
        addClientView(webView);

        String url = "file:///android_asset/" + getResources().getString(R.string.asset_folder) + "/whats_new/whats_new.html";
        webView.loadUrl(url);

        // If the package lookup throws, MIN_VALUE keeps the comparison below false, so the stored
        // code stays unchanged.
        int currentVersionCode = Integer.MIN_VALUE;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (AbstractSettings.getLastVersionCode() < currentVersionCode) {
            AbstractSettings.setLastVersionCode(currentVersionCode);
        }
    }
}

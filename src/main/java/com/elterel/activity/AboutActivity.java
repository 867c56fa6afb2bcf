/*
 * Shows the about dialog. The title includes the app's version name, or is a plain about title
 * when the version is empty. Below it, a web view loads an HTML page from the app's assets.
 */
package com.elterel.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elterel.R;

public class AboutActivity extends AbstractDialogActivity {

	/* (non-Javadoc)
	 * @see com.elterel.activity.AbstractDialogActivity#onInitDialog()
	 */
	@Override
	protected void onInitDialog() {		
		String version = "";
		// The version stays empty if the package lookup throws, and that selects the plain title
		// below.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		addDecorativeHeader(!TextUtils.isEmpty(version) 
				? getResources().getString(R.string.about_version, version)
						: getResources().getString(R.string.about));
		
		WebView webView = createWebView(this);
		addClientView(webView);
		
		webView.loadUrl("file:///android_asset/" +
				getResources().getString(R.string.asset_folder)+"/about/about.html");
	}
}

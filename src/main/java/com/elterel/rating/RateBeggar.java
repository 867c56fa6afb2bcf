/*
 * Decides when to ask for a store rating, shows the rating dialog and acts on its result, with all
 * state kept in AbstractSettings: a rated flag, a shown counter and a last-request time. Callers
 * poll check to learn whether the wait has passed, and show opens the dialog and restarts the
 * wait. handleActivityResult must receive the dialog's result so that a rating or an opt-out sets
 * the rated flag, which stops further prompts.
 */
package com.elterel.rating;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.elterel.analytics.EasyTracker;
import com.elterel.application.AbstractApplication;
import com.elterel.application.AbstractSettings;
import com.elterel.util.NetworkUtils;

import java.util.Date;
import java.util.List;

public class RateBeggar {
	/**
	 * One day in milliseconds (86,400,000) is the wait before the first prompt. Three days
	 * (259,200,000) applies once the dialog has been shown, and both values fit in an int.
	 */
	private static final int MAX_RATE_PERIOD = 1000 * 60 * 60 * 24;
	private static final int MAX_RATE_PERIOD_NEXT = 3 * MAX_RATE_PERIOD;

	private static final boolean ANALYTICS = true;

	private RateBeggar() {}

	public static boolean check() {
		boolean isRate = false;
		if (!AbstractSettings.isGooglePlayRated()) {
			long currentDate = new Date().getTime();
			long lastRateRequest = AbstractSettings.getLastRateRequest();
			// A zero timestamp means no baseline has been stored yet, so the first call stores now
			// and returns false, since the difference is 0.
			if (lastRateRequest == 0) {
				lastRateRequest = currentDate;
				AbstractSettings.setLastRateRequest(lastRateRequest);
			}
			// For example, if the dialog was shown once and last requested two days ago, the wait
			// is three days, so check returns false.
			long maxRatePeriod = AbstractSettings.getRateShown() == 0 ? MAX_RATE_PERIOD
					: MAX_RATE_PERIOD_NEXT;
			isRate = currentDate - lastRateRequest >= maxRatePeriod;
		}
		return isRate;
	}

	public static void show(Activity activity, String link) {
		if (!AbstractSettings.isGooglePlayRated()) {
			// Without a network nothing is shown, and neither the counter nor the timestamp
			// changes, so check keeps returning true.
			if (NetworkUtils.isNetworkAvailable(activity)) {
				new RateDialog.StartParams(activity).setLink(link).execute(REQUEST_CODE_RATE);
				AbstractSettings.setRateShown(AbstractSettings.getRateShown() + 1);
				AbstractSettings.setLastRateRequest(new Date().getTime());
			}
		}
	}

	private final static int REQUEST_CODE_RATE = 2989;

	private static void eventRating(int value) {
		if (ANALYTICS) {
			EasyTracker.getTracker().sendEvent("Rating", "RateDialogRated",
					"Rated_" + Integer.toString(value), (long) value);
		}
	}

	private static void eventRatingDoNotAsk() {
		if (ANALYTICS) {
			EasyTracker.getTracker().sendEvent("Rating", "RateDialogDoNotAsk", "DoNotAskClicked",
					0L);
		}
	}

	public static boolean handleActivityResult(Activity activity, int requestCode, Intent data) {
		boolean result = false;
		// Returns true for this request code whatever the outcome. An item value of 0, or any
		// other value not listed, matches no case and leaves the settings untouched.
		if (requestCode == REQUEST_CODE_RATE) {
			result = true;
			RateDialog.Result rateResult = new RateDialog.Result(data);
			switch (rateResult.getItemClicked()) {
			case RateDialog.RESULT_RATE:
				int rating = rateResult.getRating();
				eventRating(rating);
				// Only a five-star rating opens the store page, but any rating marks the app as
				// rated.
				if (rating > 4) {
					showMarket(activity, rateResult.getLink());
				}
				AbstractSettings.setGooglePlayRated(true);
				AbstractSettings.setRateShown(0);
				break;
			case RateDialog.RESULT_DO_NOT_ASK:
				eventRatingDoNotAsk();
				AbstractSettings.setGooglePlayRated(true);
				AbstractSettings.setRateShown(0);
				break;
			}
		}
		return result;
	}

	public static void showMarket(Activity activity, String link) {
		Intent loadIntent = getRateIntent(link);
		loadIntent = fixGooglePlayIntent(loadIntent);
		activity.startActivity(loadIntent);
	}

	private static Intent fixGooglePlayIntent(Intent marketIntent) {
		PackageManager packageManager = AbstractApplication.getInstance().getPackageManager();
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(marketIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		Intent result = marketIntent;
		if (resolveInfos.isEmpty()) {
			String oldData = marketIntent.getDataString();
			if (!TextUtils.isEmpty(oldData)) {
				String newData = null;
				if (oldData.startsWith("market://details")) {
					newData = oldData.replace("market://", "https://play.google.com/store/apps/");
				} else if (oldData.startsWith("market://search")) {
					newData = oldData.replace("market://", "http://play.google.com/store/");
				}
				if (!TextUtils.isEmpty(newData)) {
					result = new Intent(Intent.ACTION_VIEW);
					result.setData(Uri.parse(newData));
				}
			}
		}
		return result;
	}

	private static Intent getRateIntent(String link) {
		Intent loadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		loadIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		return loadIntent;
	}

}

/*
 * Adapts the shared billing framework to this app by supplying the public key, the item list and
 * the warning messages. It also maps purchase results for the full-version item onto settings. The
 * full-version flag and the ad-removal flag are always set or cleared together, and a toast is
 * shown only when the stored state actually changes.
 */
package com.elterel.fenlelia.billing;

import android.content.Context;
import android.widget.Toast;

import com.elterel.billing.AbstractBillingStrategy;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.util.UiHelper;

public class BillingStrategy extends AbstractBillingStrategy<BillingItem> {

	@Override
	protected String getPublicKey() {
		return APP_PUBLIC_KEY;
	}

	@Override
	protected void onUnableToBuy(Context context) {
		UiHelper.showWarning(context, R.string.billing_unable_to_buy);
	}

	@Override
	protected void onBillingUnsupported(Context context) {
		UiHelper.showWarning(context, R.string.billing_not_supported);
	}

	/**
	 * Returns true only when the stored state changed. A repeated report of the state already
	 * stored, or any item other than FULL_VERSION, returns false with no side effects.
	 */
	@Override
	protected boolean onHandleOneTimePurchase(Context context, BillingItem item, boolean purchased) {
		if (purchased) {
			if (item == BillingItem.FULL_VERSION) {
				if (!FenleliaSettings.isFullVersion()) {
					FenleliaSettings.setFullVersion(true);
					FenleliaSettings.setRemoveAds(true);
					Toast.makeText(context, R.string.billing_premium_purchased, Toast.LENGTH_LONG).show();
					return true;
				}
			}
		} else {
			if (item == BillingItem.FULL_VERSION) {
				if (FenleliaSettings.isFullVersion()) {
					FenleliaSettings.setFullVersion(false);
					FenleliaSettings.setRemoveAds(false);
					Toast.makeText(context, R.string.billing_premium_not_purchased, Toast.LENGTH_LONG).show();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The only listed item is non-consumable, so a consumable purchase is never handled here.
	 */
	@Override
	protected boolean onHandleConsumablePurchase(Context context, BillingItem item) {
		return false;
	}

	@Override
	protected BillingItem[] getItems() {
		return new BillingItem[] { BillingItem.FULL_VERSION };
	}

	private static final String APP_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
}

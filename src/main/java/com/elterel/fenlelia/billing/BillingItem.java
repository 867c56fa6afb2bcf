/*
 * Defines the only purchasable item, a non-consumable full-version unlock, as a single shared
 * constant with the store id "full_version".
 */
package com.elterel.fenlelia.billing;

import com.elterel.billing.AbstractBillingItem;

public final class BillingItem implements AbstractBillingItem {
	public static final BillingItem FULL_VERSION = new BillingItem("full_version");

	private final String id;

	private BillingItem(String id) {
		this.id = id;
	}

	@Override
	public boolean isConsumable() {
		return false;
	}

	@Override
	public String getId() {
		return id;
	}
}

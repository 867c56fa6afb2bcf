package com.elterel.billing;

/**
 * Interface that represents an item for which the user can make a purchase.
 */
public interface AbstractBillingItem
{
    /**
     * Returns the ID of this In-app Billing item.
     */
    String getId();

    /**
     * Returns whether this item is a consumable one.
     */
    boolean isConsumable();
}

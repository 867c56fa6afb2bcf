package com.elterel.billing;

import android.content.Context;

/**
 * Defines the {@link AbstractBillingItem}s for this strategy and how and to
 * which {@link Context} to report events happening during the billing.
 */
public abstract class AbstractBillingStrategy<BillingItem extends AbstractBillingItem>
{
    /**
     * @return the public key used to verify the purchases
     */
    protected abstract String getPublicKey();

    /**
     * Returns all {@link AbstractBillingItem}s available in the game. The
     * game is responsible for creating or providing these items.
     */
    protected abstract BillingItem[] getItems();

    /**
     * Handles a purchase of a consumable {@link AbstractBillingItem}.
     *
     * @param context an application context
     * @param item    the purchased {@link AbstractBillingItem} to handle
     * @return {@code true} if the purchase was handled and the item state has changed
     */
    protected abstract boolean onHandleConsumablePurchase(Context context, BillingItem item);

    /**
     * Handles a purchase of a one-time {@link AbstractBillingItem}.
     *
     * @param context   an application context
     * @param item      the purchased {@link AbstractBillingItem} to handle
     * @param purchased {@code true} if the user has purchased the item
     * @return {@code true} if the purchase was handled and the item state has changed
     */
    protected abstract boolean onHandleOneTimePurchase(Context context, BillingItem item, boolean purchased);

    /**
     * Notifies about the fact that this device cannot perform any In-app
     * Billing operations.
     *
     * @param context an application context. Guaranteed not to be {@code null}.
     */
    protected abstract void onBillingUnsupported(Context context);

    /**
     * Notifies about the fact that the purchase cannot be initiated.
     *
     * @param context an application context. Guaranteed not to be {@code null}.
     */
    protected abstract void onUnableToBuy(Context context);

    /**
     * Looks up an item by ID among getItems(), which is called again on every lookup. Returns null
     * when no item matches, including for a null id. With duplicate IDs the first item in array
     * order wins. Every item must return a non-null ID, or the comparison throws.
     */
    protected BillingItem findItem(final String id)
    {
        for (BillingItem item : getItems()) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}

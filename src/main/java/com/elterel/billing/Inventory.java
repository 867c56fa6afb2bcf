package com.elterel.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by product id.
 */
public class Inventory
{
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    public void addPurchase(Purchase purchase)
    {
        mPurchases.put(purchase.getSku(), purchase);
    }

    /** Returns null when the item is not owned. */
    public Purchase getPurchase(String sku)
    {
        return mPurchases.get(sku);
    }
}

package com.elterel.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play reports it in its purchase JSON.
 */
public class Purchase
{
    // ITEM_TYPE_INAPP or ITEM_TYPE_SUBS, read by BillingSupport.Utils.consumePurchase
    final String mItemType;
    private final String mSku;
    private final String mToken;
    private final int mPurchaseState;

    /**
     * The product id and the purchase state decide what is owned, so a JSON without them throws;
     * a missing token only makes the purchase unconsumable.
     */
    public Purchase(String itemType, String json, String signature) throws JSONException
    {
        mItemType = itemType;
        final JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPurchaseState = o.getInt("purchaseState");
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku()
    {
        return mSku;
    }

    public String getToken()
    {
        return mToken;
    }

    /** 0 purchased, 1 canceled, 2 refunded. */
    public int getPurchaseState()
    {
        return mPurchaseState;
    }
}

/*
 * Checks that purchase results and inventory queries yield only purchases that are well formed and
 * signed by PaidBillingService.KEYS. The first test sends result intents through
 * BillingSupport.PurchaseResult.acquire and getPurchase. The second asks QueryPurchasesHelper
 * about a PaidBillingService whose second signature has been overwritten.
 */
package com.elterel.billing;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PurchaseVerificationTest {

    private static final int BUY_REQUEST = 10001;

    private static Purchase purchaseFrom(Intent result) {
        BillingSupport.PurchaseResult acquired = BillingSupport.PurchaseResult.acquire(BUY_REQUEST, Activity.RESULT_OK, result);
        // A null from acquire gives null here; otherwise the signature is checked against
        // PaidBillingService.PUBLIC_KEY.
        return acquired == null ? null : acquired.getPurchase(PaidBillingService.PUBLIC_KEY);
    }

    private static Intent signed(String json) {
        return PaidBillingService.purchaseResult(json, PaidBillingService.sign(json, PaidBillingService.KEYS.getPrivate()));
    }

    @Test
    public void purchaseResultGivesOnlyVerifiedWellFormedPurchases() throws Exception {
        Purchase bought = purchaseFrom(signed(PaidBillingService.json("full_version", 0)));
        assertEquals("full_version", bought.getSku());
        assertEquals(0, bought.getPurchaseState());
        assertEquals("t-full_version", bought.getToken());

        String json = PaidBillingService.json("full_version", 0);
        // A valid RSA signature from a new key pair, which PUBLIC_KEY does not verify.
        String forged = PaidBillingService.sign(json, PaidBillingService.newKeys().getPrivate());
        assertNull(purchaseFrom(PaidBillingService.purchaseResult(json, forged)));
        // Without a state a purchase must not count as bought (state 0).
        assertNull(purchaseFrom(signed("{\"productId\":\"full_version\",\"purchaseToken\":\"t\"}")));
        // Cut-off JSON, correctly signed.
        assertNull(purchaseFrom(signed("{\"productId\":")));
        // putExtra replaces the result's response code 0 with 1 while data and signature stay
        // valid.
        assertNull(purchaseFrom(signed(json).putExtra("RESPONSE_CODE", 1)));
    }

    @Test
    public void inventoryQuerySkipsForgedPurchases() throws Exception {
        PaidBillingService service = new PaidBillingService() {
            @Override
            public android.os.Bundle getPurchases(int apiVersion, String packageName, String type, String token)
                    throws android.os.RemoteException {
                android.os.Bundle result = super.getPurchases(apiVersion, packageName, type, token);
                // Index 1 is "other", because own() is called for full_version and then other;
                // that entry's signature no longer matches its data.
                result.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").set(1, "Zm9yZ2Vk");
                return result;
            }
        }.own("full_version", 0).own("other", 0);
        BillingSupport.QueryPurchasesHelper query =
                BillingSupport.QueryPurchasesHelper.forInAppPurchases(service, PaidBillingService.PUBLIC_KEY, "com.elterel.fenlelia");

        // The test expects request() to return false for this response.
        assertFalse(query.request());
        assertEquals("full_version", query.getInventory().getPurchase("full_version").getSku());
        // Only the entry with the replaced signature is dropped; full_version is still found
        // above.
        assertNull(query.getInventory().getPurchase("other"));
    }
}

/*
 * Wraps the in-app billing service (API version 3) behind static helpers: checking billing
 * support, launching a purchase screen, turning the purchase activity's result into a
 * signature-checked `Purchase`, consuming a purchase, and paging through owned purchases. The
 * purchase path runs in order: `launchInAppPurchase` starts the buy intent with request code
 * 10001. The caller's activity result goes to `PurchaseResult.acquire`, which maps that code back
 * to an item type and keeps the raw data and signature. `getPurchase` then verifies the RSA
 * signature before building a `Purchase`, whose token `consumePurchase` sends back to the service.
 * `QueryPurchasesHelper` is driven by repeated `request()` calls until `isFinished()`, filling one
 * `Inventory`. Each nested class has its own static logging flag, all off by default and set
 * separately.
 */
package com.elterel.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/** Contains supporting classes to IInAppBillingService. */
interface BillingSupport {
    /*
     * In-app billing constants.
     */
    public final static int BILLING_VERSION = 3; // Always use this version of the API.
    /**
     * Item type strings sent to the service and stored on each `Purchase`;
     * `purchaseTypeFromRequestCode` maps request codes back to these, and `consumePurchase` only
     * accepts the in-app one.
     */
    final static String ITEM_TYPE_INAPP = "inapp"; // Cookie string for in-app billing.
    final static String ITEM_TYPE_SUBS = "subs"; // Cookie string for subscription billing.

    /**
     * Keys for reading the service's reply bundles and result intents: the response code by
     * `getResponseCodeFromBundle`, the buy intent by `launchInAppPurchase`, the purchase data and
     * signature by `PurchaseResult.acquire`, and the three lists plus the continuation token by
     * `QueryPurchasesHelper.request`.
     */
    final static String RESPONSE_CODE = "RESPONSE_CODE";
    final static String RESPONSE_BUY_INTENT = "BUY_INTENT";
    final static String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    final static String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    final static String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    final static String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    final static String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * When a `getPurchases` reply carries this key with a non-empty value, further pages remain
     * and the value must be passed back on the next call.
     */
    final static String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    final static String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
    final static String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    final static String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

    // Possible response codes.
    final static int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Code 2 has no constant here, but `getResponseDesc` still maps it to "2:Unknown".
     */
    final static int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    final static int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    final static int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    final static int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    final static int BILLING_RESPONSE_RESULT_ERROR = 6;
    final static int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    final static int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Pertaining to static utility methods, datatype agnostic. */
    public final class Utils {
        private static final String TAG = "BillingSupport.Utils";

        /**
         * Read by every logging branch in `Utils`, including the private `verifyPurchase`; it does
         * not affect the flags of `PurchaseResult` or `QueryPurchasesHelper`.
         */
        private static boolean sLoggingEnabled = false;

        private Utils() {}

        public static void enableLogging(boolean enabled) {
            sLoggingEnabled = enabled;
        }

        /** Checks `signature` of `signedData` against the Base64 encoded RSA public key. */
        private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
            // `TextUtils.isEmpty` treats null and "" alike, so any missing piece fails
            // verification before any crypto object is created.
            if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                    || TextUtils.isEmpty(signature)) {
                return false;
            }
            try {
                // The key must be a Base64-encoded X.509 SubjectPublicKeyInfo; malformed Base64
                // makes `Base64.decode` throw `IllegalArgumentException`, and a malformed key
                // throws a `GeneralSecurityException`, both caught below.
                PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(key);
                // The signature covers the exact UTF-8 bytes of the purchase JSON string, so
                // `signedData` must be the string as received, never a re-serialized copy.
                sig.update(signedData.getBytes(Charset.forName("UTF-8")));
                // A mismatched signature makes `verify` return false rather than throw.
                return sig.verify(Base64.decode(signature, Base64.DEFAULT));
            } catch (GeneralSecurityException e) {
                if (sLoggingEnabled) {
                    Log.w(TAG, "Signature verification error: ", e);
                }
            } catch (IllegalArgumentException e) {
                if (sLoggingEnabled) {
                    Log.w(TAG, "Base64 decoding failed: ", e);
                }
            }
            // Reached only after a caught exception, so decoding and crypto failures all count as
            // unverified.
            return false;
        }

        /** Returns the response code from the response bundle. */
        public static int getResponseCodeFromBundle(Bundle bundle) {
            // Starts at ERROR (6), which is what an unexpected value type leaves in place.
            int response = BILLING_RESPONSE_RESULT_ERROR;

            if (bundle == null) return BILLING_RESPONSE_RESULT_ERROR;

            // `get` rather than `getInt`, so that both `Integer` and `Long` values can be accepted
            // below.
            final Object responseObject = bundle.get(RESPONSE_CODE);
            if (responseObject == null) {
                // A missing response code means success.
                response = BILLING_RESPONSE_RESULT_OK;
            } else if (responseObject instanceof Integer) {
                response = ((Integer) responseObject).intValue();
            } else if (responseObject instanceof Long) {
                // The cast keeps only the low 32 bits, so a `Long` outside the int range wraps
                // instead of failing.
                response = (int) ((Long) responseObject).longValue();
            } else {
                if (sLoggingEnabled) {
                    Log.w(TAG, "Unexpected type for bundle response code: " + responseObject.getClass().getName());
                }
            }

            return response;
        }

        public static String getResponseDesc(int code) {
            // Entries are in code order, so the index equals the code: code 3 gives "3:Billing
            // Unavailable", while 9 or -1 fall outside 0..8 and give "9:Unknown" or "-1:Unknown".
            String[] iabhelper_response_descriptions = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");

            if (code >= 0 && code < iabhelper_response_descriptions.length) return iabhelper_response_descriptions[code];
            return String.valueOf(code) + ":Unknown";
        }

        /** Request codes of the purchase activities. */
        private static final int IN_APP_PURCHASE_REQUEST_CODE = 10001;
        private static final int SUBSCRIPTION_PURCHASE_REQUEST_CODE = 10002;

        public static boolean areInAppPurchasesSupported(
                IInAppBillingService mService, String packageName) {
            boolean billingSupported = false;
            try {
                // Only a reply of 0 (OK) for the in-app type counts as support; a
                // `RemoteException` is reported as unsupported.
                int response = mService.isBillingSupported(
                        BILLING_VERSION,
                        packageName,
                        ITEM_TYPE_INAPP);
                if (response == 0) {
                    billingSupported = true;
                }
            } catch (RemoteException e) {
                if (sLoggingEnabled) {
                    Log.w(TAG, "Error while calling isBillingSupported: ", e);
                }
            }
            return billingSupported;
        }

        /**
         * Makes a call to `mService` to purchase an in-app item with the given item ID.
         * Delegates control and responsibility to the returned intent.
         *
         * @param activity Reference to the activity who will handle the purchase result.
         * @param mService Reference to the IInAppBillingService.
         * @param packageName Your app's package name.
         * @param skuItemId Identifier of the item to be purchased.
         * @return True if successful, false if not.
         */
        public static boolean launchInAppPurchase(
                Activity activity,
                IInAppBillingService mService,
                String packageName,
                String skuItemId) {
            // Obtain the recourse of an item.
            Bundle buyBundle = null;
            try {
                // The last argument is the developer payload, sent empty.
                buyBundle = mService.getBuyIntent(
                        BILLING_VERSION,
                        packageName,
                        skuItemId,
                        ITEM_TYPE_INAPP,
                        "");
            } catch (RemoteException e) {
                if (sLoggingEnabled) {
                    Log.w(TAG, "getBuyIntent() error: ", e);
                }
                return false;
            }

            // A null reply bundle maps to ERROR here, so `buyBundle` is never dereferenced unless
            // the service answered OK.
            int response = Utils.getResponseCodeFromBundle(buyBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                if (sLoggingEnabled) {
                    Log.e(TAG,
                            "Unable to buy item, Error response: "
                                    + Utils.getResponseDesc(response));
                }
                return false;
            }

            // Launch the intent generated by `buyBundle` for activity result.
            PendingIntent pendingIntent = buyBundle.getParcelable(
                    RESPONSE_BUY_INTENT);
            if (sLoggingEnabled) {
                Log.d(TAG,
                        "Launching buy intent for " + skuItemId
                                + ". Request code: "
                                + IN_APP_PURCHASE_REQUEST_CODE);
            }
            try {
                // The outcome arrives later in the activity's `onActivityResult` with request code
                // 10001, which is the code `PurchaseResult.acquire` expects; the three zeros leave
                // the intent flags and extra flags unchanged.
                activity.startIntentSenderForResult(
                        pendingIntent.getIntentSender(),
                        IN_APP_PURCHASE_REQUEST_CODE,
                        new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));

            } catch (IntentSender.SendIntentException e) {
                if (sLoggingEnabled) {
                    Log.w(TAG, "startIntentSenderForResult() error: ", e);
                }
                return false;
            }

            // True only means the purchase screen was launched; whether anything was bought is
            // known only from the activity result.
            return true;
        }

        /** Determine the purchase type from the given `requestCode`. */
        public static String purchaseTypeFromRequestCode(int requestCode) {
            // Inverse of the request-code constants; any other code gives null, so `acquire` can
            // ignore unrelated activity results.
            switch (requestCode) {
                case IN_APP_PURCHASE_REQUEST_CODE:
                    return ITEM_TYPE_INAPP;
                case SUBSCRIPTION_PURCHASE_REQUEST_CODE:
                    return ITEM_TYPE_SUBS;
                default: // The requestCode does not correspond to in-app purchase activity.
                    return null;
            }
        }

        /**
         * Blocking. Consume `purchase` using `mService`.
         *
         * @param mService Reference to the IInAppBillingService.
         * @param packageName Your app's package name.
         * @param purchaseInfo Contains the token, the purchase data string and the data
         *                     signature string. Only in-app items can be consumed.
         * @return True if successful. False if unable to consume.
         */
        public static boolean consumePurchase(IInAppBillingService mService, String packageName, Purchase purchaseInfo) {
            boolean isSuccessful = false;

            // Subscriptions and any other type are refused locally without calling the service.
            if (purchaseInfo.mItemType.equals(ITEM_TYPE_INAPP)) {
                try {
                    String token = purchaseInfo.getToken();
                    String sku = purchaseInfo.getSku();

                    // A purchase without a token cannot be consumed, so it is reported as a
                    // failure with no remote call.
                    if (token == null || token.equals("")) {
                        if (sLoggingEnabled) {
                            Log.e(TAG, "Can't consume " + sku + ". No token.");
                        }
                    } else {
                        if (sLoggingEnabled) {
                            Log.d(TAG, "Consuming sku: " + sku + ", token: " + token);
                        }

                        // Synchronous binder call; only a result of OK (0) counts as consumed.
                        int response = mService.consumePurchase(
                                BILLING_VERSION,
                                packageName,
                                token);

                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            if (sLoggingEnabled) {
                                Log.d(TAG, "Successfully consumed sku: " + sku);
                            }
                            isSuccessful = true;
                        } else {
                            if (sLoggingEnabled) {
                                Log.w(TAG, "Error consuming consuming sku " + sku + ". "
                                        + Utils.getResponseDesc(response));
                            }
                        }
                    }
                } catch (RemoteException e) {
                    if (sLoggingEnabled) {
                        Log.e(TAG, "Remote exception while consuming. PurchaseInfo: ", e);
                    }
                }
            } else {
                if (sLoggingEnabled) {
                    Log.e(TAG, "Items of type '" + purchaseInfo.mItemType + "' can't be consumed.");
                }
            }

            // False for a non-in-app type, a missing token, a non-OK reply or a `RemoteException`.
            return isSuccessful;
        }
    }

    /**
     * Wraps the result of a call to `launchInAppPurchase` which can be used
     * to construct a `Purchase` instance using `getPurchase`.
     *
     * Created with `acquire` from the request code in which the original Intent was dispatched.
     */
    public final class PurchaseResult {
        private static final String TAG = "BillingSupport.PurchaseResult";

        /**
         * The three fields are copied from the result intent and never change; the signature is
         * checked only when `getPurchase` runs, not at construction.
         */
        private final String mPurchaseType;
        private final String mPurchaseData;
        private final String mDataSignature;

        private static boolean sLoggingEnabled = false;

        private PurchaseResult(String purchaseType, String purchaseData, String dataSignature) {
            mPurchaseType = purchaseType;
            mPurchaseData = purchaseData;
            mDataSignature = dataSignature;
        }

        public static void enableLogging(boolean enabled) {
            sLoggingEnabled = enabled;
        }

        /**
         * Make a `Purchase` holding information pertaining to this purchase result.
         *
         * @param signatureBase64 Base64 encoded public key used to check the data signature.
         *
         * @return Purchase created from the data of the PurchaseResult,
         * or null if the signature does not match or JSON parsing of the purchase data fails.
         */
        public Purchase getPurchase(String signatureBase64) {
            // Verification comes before parsing, so unverified purchase data is never turned into
            // a `Purchase`.
            if (!Utils.verifyPurchase(signatureBase64, mPurchaseData, mDataSignature)) {
                if (sLoggingEnabled) {
                    Log.e(TAG, "Purchase signature verification failed.");
                }
                return null;
            }

            Purchase purchaseInfo;
            try {
                purchaseInfo = new Purchase(mPurchaseType, mPurchaseData, mDataSignature);
            } catch (JSONException e) {
                if (sLoggingEnabled) {
                    Log.e(TAG, "Failed to parse purchase data.", e);
                }
                return null;
            }

            return purchaseInfo;
        }

        /**
         * Wrap result of user purchase attempt from `data`.
         *
         * @param requestCode request code passed to `Activity.startIntentSenderForResult`,
         *                    to make sure the result matches the request.
         * @param resultCode   resultCode being RESULT_OK before extracting `data`.
         * @param data The return intent of the purchase activity result.
         * @return A PurchaseResult storing relevant information from `data`, or null.
         */
        public static PurchaseResult acquire(int requestCode, int resultCode, Intent data) {
            // Unknown request codes are rejected first, so other activities' results give null
            // without their intent being read.
            String purchaseType = Utils.purchaseTypeFromRequestCode(requestCode);
            if (purchaseType == null) {
                // The request code is not associated with IAB.
                return null;
            }

            // Any result other than `RESULT_OK` gives null, as does a missing intent.
            if (resultCode != Activity.RESULT_OK || data == null) {
                return null;
            }

            // `Intent.getExtras()` to put it into a regular `Bundle` .
            int response = Utils.getResponseCodeFromBundle(data.getExtras());

            if (response == BILLING_RESPONSE_RESULT_OK) {
                String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

                if (sLoggingEnabled) {
                    Log.d(TAG, "Successful resultcode from purchase activity.");
                    Log.d(TAG, "Purchase data: " + purchaseData);
                    Log.d(TAG, "Data signature: " + dataSignature);
                    Log.d(TAG, "Extras: " + data.getExtras());
                }

                // Both strings are required, since `getPurchase` checks one against the other.
                if (purchaseData == null || dataSignature == null) {
                    if (sLoggingEnabled) {
                        Log.w(TAG, "BUG: either purchaseData or dataSignature is null.");
                        Log.d(TAG, "Extras: " + data.getExtras().toString());
                    }

                    return null;
                }


                return new PurchaseResult(purchaseType, purchaseData, dataSignature);
            }

            // Reached for any non-OK response code, so a null return does not by itself tell which
            // of the failure cases occurred.
            return null;
        }

    }

    /**
     * Collects owned purchases one page at a time: build it with `forInAppPurchases`, call
     * `request()` until it returns false or `isFinished()` is true, then read `getInventory()`.
     */
    final static class QueryPurchasesHelper {
        private static final String TAG = "BillingSupport.GetPurchasesHelper";

        private final IInAppBillingService mService;
        private final String mItemType;
        private final String mSignatureBase64;
        private final String mPackageName;
        /**
         * Accumulates across every `request()` call on this helper; nothing here clears it.
         */
        private final Inventory mInventory = new Inventory();

        /**
         * Null before the first page, so the first call asks for the first page; each completed
         * page replaces it with the reply's token.
         */
        private String mContinueToken;

        private static boolean sLoggingEnabled = false;

        private QueryPurchasesHelper(IInAppBillingService service, String itemType, String signatureBase64, String packageName) {
            mService = service;
            mItemType = itemType;
            mSignatureBase64 = signatureBase64;
            mPackageName = packageName;
        }

        public static void enableLogging(boolean enabled) {
            sLoggingEnabled = enabled;
        }

        /**
         * A blocking call.
         *
         * @return Return whether there isn't a fatal error.
         */
        public boolean request() {
            Bundle ownedItems;

            try {
                if (sLoggingEnabled) {
                    Log.d(TAG, "Calling getPurchases with continuation token: " + mContinueToken);
                }
                // The query sends `ITEM_TYPE_INAPP` together with the current continuation token.
                ownedItems = mService.getPurchases(
                        BILLING_VERSION,
                        mPackageName,
                        ITEM_TYPE_INAPP,
                        mContinueToken);
            } catch (RemoteException e) {
                if (sLoggingEnabled) {
                    Log.w(TAG, "getPurchases() failed with exception: ", e);
                }
                return false;
            }


            // A null reply or a non-OK code ends this page with false and leaves `mContinueToken`
            // unchanged.
            int response = Utils.getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                if (sLoggingEnabled) {
                    Log.w(TAG, "getPurchases() failed: " + Utils.getResponseDesc(response));
                }
                return false;
            }

            // The three parallel lists must all be present; otherwise the page is treated as
            // failed.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                Log.w(TAG, "Bundle returned from getPurchases() doesn't contain required fields.");
                return false;
            }

            ArrayList<String> ownedSkus = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(
                    RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(
                    RESPONSE_INAPP_SIGNATURE_LIST);

            if (ownedSkus == null || purchaseDataList == null || signatureList == null) {
                return false;
            }

            // Becomes false if any purchase signature does not match the public key.
            boolean areVerified = true;


            // The three lists are read at the same index i, bounded by the purchase data list's
            // size. For example, if a page has 3 entries and only entry 1 fails verification,
            // entries 0 and 2 are added and the method returns false.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);

                if (!Utils.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    if (sLoggingEnabled) {
                        Log.w(TAG, "Purchase signature verification failed for sku: " + sku);
                    }
                    areVerified = false;
                    // A bad signature skips only that entry; the rest of the page is still
                    // processed and its continuation token is still stored.
                    continue;
                }

                if (sLoggingEnabled) {
                    Log.d(TAG, "Sku is owned: " + sku);
                }

                Purchase purchase;
                try {
                    purchase = new Purchase(mItemType, purchaseData, signature);
                } catch (JSONException e) {
                    if (sLoggingEnabled) {
                        Log.w(TAG, "Failed to parse purchase data: " + purchaseData, e);
                    }


                    // A parse failure ends the page at once: entries added earlier on this page
                    // stay in `mInventory`, but `mContinueToken` keeps its previous value.
                    return false;
                }

                // An empty token is only logged and the purchase is still added; `consumePurchase`
                // would later refuse such a purchase.
                if(TextUtils.isEmpty(purchase.getToken())) {
                    if (sLoggingEnabled) {
                        Log.w(TAG, "BUG: empty/null token!");
                        Log.d(TAG, "Purchase data: " + purchaseData);
                    }
                }

                mInventory.addPurchase(purchase);

            }

            // A reply without this key gives null, which `isFinished` treats as the last page.
            mContinueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            if (sLoggingEnabled) {
                Log.d(TAG, "Continuation token: " + mContinueToken);
            }

            // False here means at least one signature failed, even though the page was read and
            // its token saved.
            return areVerified;
        }

        public boolean isFinished() {
            // Null and "" both count as finished, and the token is null before the first call, so
            // `request()` must run at least once before this result means anything.
            return TextUtils.isEmpty(mContinueToken);
        }

        /**
         * Returns the purchases collected by the calls to `request()`.
         */
        public Inventory getInventory() {
            return mInventory;
        }

        /**
         * The only way to create a helper; it fixes the stored item type to in-app.
         */
        public static QueryPurchasesHelper forInAppPurchases(
                IInAppBillingService service, String signatureBase64, String packageName) {
            return new QueryPurchasesHelper(service, ITEM_TYPE_INAPP, signatureBase64, packageName);
        }
    }
}

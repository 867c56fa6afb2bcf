/*
 * Answers in-app billing binder calls for tests. Buy requests get response code 0 and a
 * PendingIntent. Purchase queries return the SKUs registered through own(), each signed with
 * SHA1withRSA by one RSA key pair made when the class loads. The static helpers json, sign and
 * purchaseResult let tests build purchase data, signatures and result intents themselves.
 * PUBLIC_KEY is what the verifying code is given to check them.
 */
package com.elterel.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;

/** Test code only: the billing stand-in made to answer paid, with purchases signed by a test key. */
public class PaidBillingService extends IInAppBillingService.Stub {

    /**
     * Made once per class load, so every test in the JVM shares it; a key from another newKeys()
     * call signs data that PUBLIC_KEY will not verify.
     */
    public static final KeyPair KEYS = newKeys();
    /**
     * getEncoded on an RSA public key gives X.509 SubjectPublicKeyInfo bytes, here in standard
     * Base64.
     */
    public static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());

    /**
     * Parallel to mOwnedJsons: own() adds to both, so index i of each describes the same purchase.
     */
    private final ArrayList<String> mOwnedSkus = new ArrayList<>();
    private final ArrayList<String> mOwnedJsons = new ArrayList<>();

    public static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Checked exceptions become AssertionError, so the static initialiser and tests need
            // no throws clause.
            throw new AssertionError(e);
        }
    }

    public static String json(String sku, int state) {
        // Example: json("full_version", 0) gives
        // {"productId":"full_version","purchaseState":0,"purchaseToken":"t-full_version"}.
        return "{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"t-" + sku + "\"}";
    }

    public static String sign(String data, PrivateKey key) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            // Signs the UTF-8 bytes of the text, so a check must use the same encoding of the same
            // string.
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** From now on getPurchases reports sku as owned in the given state, signed with KEYS. */
    public PaidBillingService own(String sku, int state) {
        mOwnedSkus.add(sku);
        mOwnedJsons.add(json(sku, state));
        return this;
    }

    /** What Play's purchase screen hands back. */
    public static Intent purchaseResult(String json, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        // The PendingIntent's intent uses the SKU as its action; FLAG_IMMUTABLE gives it the
        // mutability flag that newer Android versions require.
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException {
        // Appends to the lists in the bundle super returns, so all three lists must already be in
        // it.
        Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
        result.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").addAll(mOwnedSkus);
        result.getStringArrayList("INAPP_PURCHASE_DATA_LIST").addAll(mOwnedJsons);
        // Signs again on each call, in data-list order, so signature i matches purchase i.
        for (String json : mOwnedJsons) {
            result.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(sign(json, KEYS.getPrivate()));
        }
        return result;
    }
}

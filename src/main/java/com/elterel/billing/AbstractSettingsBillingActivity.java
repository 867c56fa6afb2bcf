package com.elterel.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.elterel.activity.AbstractSettingsActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A base class that implements the In-app Billing processing in one place. It
 * defines the entry point method ({@link #requestPurchase(AbstractBillingItem)}) for purchase
 * requests and provides helper methods for the derived classes.
 * <p/>
 * Determines whether the device supports In-app Billing and notifies the
 * derived class if the In-app Billing is not supported.
 */
public abstract class AbstractSettingsBillingActivity<BillingItem extends AbstractBillingItem, BillingStraregy extends AbstractBillingStrategy<BillingItem>> extends AbstractSettingsActivity implements BillingSupport
{
    static {
        // enable logging of the In-app Billing helpers
        QueryPurchasesHelper.enableLogging(true);
        PurchaseResult.enableLogging(true);
        Utils.enableLogging(true);
    }

    // whether In-app purchases are supported by the billing service
    volatile boolean mBillingOk;

    // IBinder to communicate with the In-app Billing service
    IInAppBillingService mService;

    // a task for querying the purchased items
    AsyncQueryInventory<BillingItem, BillingStraregy, AbstractSettingsBillingActivity<BillingItem, BillingStraregy>> mAsyncQueryInventory;

    // a lock object for accessing the IInAppBillingService, for thread-safety
    final Lock mServiceAccessLock = new ReentrantLock();

    // the object knowing how and to where report billing events
    private BillingStraregy mBillingStrategy;

    // indicates whether the service is bound currently
    volatile boolean mBound;

    // is this Activity currently resumed, i.e. visible on the screen
    private boolean mResumed;

    // a task for initiating consumption of a purchase once received
    private AsyncConsumePurchase mAsyncConsumePurchase;

    /**
     * Runs on the main thread. Fields are written under mServiceAccessLock so that a background
     * task holding the lock sees a stable mService.
     */
    private final ServiceConnection mConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service)
        {
            mServiceAccessLock.lock();
            try {
                mService = IInAppBillingService.Stub.asInterface(service);
                mBound = true;
                // True only when the service reports In-app purchases as supported. This flag
                // gates purchases, queries and consumes.
                mBillingOk = Utils.areInAppPurchasesSupported(mService,
                        getPackageName());
            } finally {
                mServiceAccessLock.unlock();
            }
            // initiate the async task to query the inventory
            if (mBillingOk) queryInventoryAsync();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name)
        {
            mServiceAccessLock.lock();
            try {
                mService = null;
                mBound = false;
                // Until the service reconnects, requestPurchase reports billing as unsupported.
                mBillingOk = false;
            } finally {
                mServiceAccessLock.unlock();
            }
        }
    };

    /**
     * Initiates a purchase of the specified item. If the purchase was
     * launched successfully then the purchase result will come to
     * {@link #onActivityResult(int, int, Intent)}. If the purchase cannot be
     * launched, {@link AbstractBillingStrategy#onUnableToBuy} is called; if
     * In-app Billing is not supported, {@link AbstractBillingStrategy#onBillingUnsupported}
     * is called.
     *
     * @param item the In-app Billing item to purchase
     */
    protected void requestPurchase(BillingItem item)
    {
        // Stays false when the billing service never bound, so such devices get
        // onBillingUnsupported.
        if (mBillingOk) {
            if (!Utils.launchInAppPurchase(this, mService, getPackageName(), item.getId())) {
                mBillingStrategy.onUnableToBuy(this);
            }
        } else {
            mBillingStrategy.onBillingUnsupported(this);
        }
    }

    /**
     * Creates the billing strategy and binds to the Google Play billing
     * service if it is available.
     * <p class="note">Derived implementations of this callback should call
     * {@code super.onStart()} in their implementation.
     *
     * @see #onStop()
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        // Recreated on every start. Running tasks keep the strategy they captured.
        mBillingStrategy = createBillingStrategy();

        Intent conIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Newer Android versions reject service intents without a package. The package also limits
        // binding to the Play Store.
        conIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = getPackageManager().queryIntentServices(conIntent, 0);
        // Without a resolved service nothing is bound, and mBillingOk stays false.
        if (services != null && !services.isEmpty()) {
            bindService(conIntent, mConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Cancels the running billing tasks and disconnects from the Google Play
     * Billing Service.
     *
     * @see #onStart()
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // A cancelled AsyncTask skips onPostExecute. Clearing the fields allows new tasks on the
        // next resume.
        if (mAsyncQueryInventory != null) {
            mAsyncQueryInventory.cancel(true);
            mAsyncQueryInventory = null;
        }
        if (mAsyncConsumePurchase != null) {
            mAsyncConsumePurchase.cancel(true);
            mAsyncConsumePurchase = null;
        }
        // Guards against unbindService throwing for an unbound connection. mBound becomes true
        // only in onServiceConnected.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
            mBillingOk = false;
        }
    }

    /**
     * Marks the Activity as resumed and queries the purchased items.
     * <p class="note">Derived implementations of this callback should call
     * {@code super.onResume()} in their implementation.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        mResumed = true;
        // The query starts from whichever comes last: this call or the service connection.
        queryInventoryAsync();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mResumed = false;
    }

    /**
     * Handles the result of a purchase flow; any other result is passed to
     * the superclass.
     *
     * @param intent activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A null result means the request did not come from the purchase flow, so it is passed to
        // the superclass.
        final PurchaseResult pr = PurchaseResult.acquire(requestCode, resultCode, intent);
        if (pr != null) {
            final Purchase p = pr.getPurchase(mBillingStrategy.getPublicKey());
            if (p != null) {
                final BillingItem item = mBillingStrategy.findItem(p.getSku());
                // True only for one-time items. Consumables are reported after consumption through
                // onConsumeFinished, never through onPurchased here.
                if (item != null && handlePurchase(item, p)) {
                    onPurchased(item);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void queryInventoryAsync()
    {
        // The null check allows at most one running query.
        if (mBillingOk && mResumed && mAsyncQueryInventory == null) {
            mAsyncQueryInventory = new AsyncQueryInventory<>(this, mBillingStrategy);
            mAsyncQueryInventory.execute();
        }
    }

    private void consumeAsync(Purchase purchase)
    {
        // Not consumed by this call if paused or if another consume task is still running.
        if (mBillingOk && mResumed && mAsyncConsumePurchase == null) {
            mAsyncConsumePurchase = new AsyncConsumePurchase(this);
            mAsyncConsumePurchase.execute(purchase);
        }
    }

    /**
     * Used by both the purchase flow and the inventory query. Returns true only when a one-time
     * item is purchased and the strategy reports a change.
     */
    boolean handlePurchase(BillingItem item, Purchase purchase)
    {
        // purchase state 0 means the item is purchased
        if (purchase.getPurchaseState() == 0) {
            if (item.isConsumable()) {
                consumeAsync(purchase);
            } else if (mBillingStrategy.onHandleOneTimePurchase(this, item, true)) {
                onPurchaseUpdated(item);
                return true;
            }
        } else if (mBillingStrategy.onHandleOneTimePurchase(this, item, false)) {
            onPurchaseUpdated(item);
        }
        return false;
    }

    private void onConsumeFinished(Purchase purchase)
    {
        final BillingItem item = mBillingStrategy.findItem(purchase.getSku());
        if (mBillingStrategy.onHandleConsumablePurchase(this, item)) {
            onPurchaseUpdated(item);
        }
    }

    protected abstract BillingStraregy createBillingStrategy();

    protected abstract void onPurchased(BillingItem item);

    protected abstract void onPurchaseUpdated(BillingItem item);

    static class AsyncConsumePurchase extends AsyncTask<Purchase, Void, Purchase>
    {
        /**
         * A weak reference keeps a pending task from holding a finished Activity in memory.
         */
        private final WeakReference<AbstractSettingsBillingActivity<?, ?>> mActivity;

        public AsyncConsumePurchase(AbstractSettingsBillingActivity<?, ?> activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Purchase doInBackground(Purchase... params)
        {
            final Purchase purchase = params != null && params.length > 0 ? params[0] : null;
            // A non-null result means the service confirmed consumption.
            if (!isCancelled() && purchase != null) {
                final AbstractSettingsBillingActivity<?, ?> activity = mActivity.get();
                if (activity != null && activity.mBillingOk) {
                    // Holding the lock keeps onServiceDisconnected from nulling mService during
                    // the call.
                    activity.mServiceAccessLock.lock();
                    try {
                        if (activity.mService != null) {
                            if (Utils.consumePurchase(activity.mService, activity.getPackageName(), purchase)) {
                                return purchase;
                            }
                        }
                    } finally {
                        activity.mServiceAccessLock.unlock();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Purchase purchase)
        {
            if (!isCancelled() && purchase != null) {
                final AbstractSettingsBillingActivity<?, ?> activity = mActivity.get();
                if (activity != null) {
                    activity.onConsumeFinished(purchase);
                    // Cleared only on success, which allows the next consume task.
                    activity.mAsyncConsumePurchase = null;
                }
            }
        }
    }

    static class AsyncQueryInventory<BillingItem extends AbstractBillingItem, BillingStraregy extends AbstractBillingStrategy<BillingItem>, BillingActivity extends AbstractSettingsBillingActivity<BillingItem, BillingStraregy>> extends AsyncTask<Void, Void, Inventory>
    {
        private final WeakReference<BillingActivity> mActivity;
        private final BillingStraregy mBillingStrategy;

        public AsyncQueryInventory(BillingActivity activity, BillingStraregy billingStrategy)
        {
            mActivity = new WeakReference<>(activity);
            mBillingStrategy = billingStrategy;
        }

        @Override
        protected Inventory doInBackground(Void... params)
        {
            if (!isCancelled()) {
                final BillingActivity activity = mActivity.get();
                if (activity != null && activity.mBillingOk) {
                    activity.mServiceAccessLock.lock();
                    try {
                        if (activity.mService != null) {
                            final QueryPurchasesHelper h = QueryPurchasesHelper.forInAppPurchases(activity.mService, mBillingStrategy.getPublicKey(), activity.getPackageName());
                            // Repeat request() until isFinished. A failed request or cancellation
                            // ends the loop with a null result.
                            do {
                                if (!h.request()) break;
                                if (isCancelled()) break;
                                if (h.isFinished()) {
                                    return h.getInventory();
                                }
                            } while (true);
                        }
                    } finally {
                        activity.mServiceAccessLock.unlock();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Inventory inventory)
        {
            if (!isCancelled() && inventory != null) {
                final BillingActivity activity = mActivity.get();
                if (activity != null) {
                    // Items without a purchase in the inventory receive no callback.
                    for (BillingItem item : mBillingStrategy.getItems()) {
                        final Purchase purchase = inventory.getPurchase(item.getId());
                        if (purchase != null)
                            activity.handlePurchase(item, purchase);
                    }
                    activity.mAsyncQueryInventory = null;
                }
            }
        }
    }
}

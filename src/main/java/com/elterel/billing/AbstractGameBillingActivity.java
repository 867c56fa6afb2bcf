package com.elterel.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.CallSuper;

import com.android.vending.billing.IInAppBillingService;
import com.elterel.activity.AbstractGameActivity;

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
public abstract class AbstractGameBillingActivity<BillingItem extends AbstractBillingItem, BillingStraregy extends AbstractBillingStrategy<BillingItem>> extends AbstractGameActivity implements BillingSupport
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
    AsyncQueryInventory<BillingItem, BillingStraregy, AbstractGameBillingActivity<BillingItem, BillingStraregy>> mAsyncQueryInventory;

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
     * These callbacks run on the main thread. The fields are written under mServiceAccessLock so
     * that a background task holding the lock never sees mService change in the middle of a call.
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
                // mBillingOk is true only when the service reports In-app purchases as supported.
                // It gates every purchase, query and consume.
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
                // After a disconnect, requestPurchase reports billing as unsupported until the
                // service connects again.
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
        // mBillingOk stays false when the billing service never bound, so such devices get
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

        // A new strategy is created on each start. Running tasks keep the strategy they were
        // created with.
        mBillingStrategy = createBillingStrategy();

        Intent conIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Service intents must name a package on newer Android versions. This also restricts the
        // binding to the Play Store package.
        conIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = getPackageManager().queryIntentServices(conIntent, 0);
        // Bind only when the service resolves. Otherwise mBillingOk stays false.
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
        // A cancelled task never reaches onPostExecute. Clearing the fields lets the next resume
        // start fresh tasks.
        if (mAsyncQueryInventory != null) {
            mAsyncQueryInventory.cancel(true);
            mAsyncQueryInventory = null;
        }
        if (mAsyncConsumePurchase != null) {
            mAsyncConsumePurchase.cancel(true);
            mAsyncConsumePurchase = null;
        }
        // unbindService throws for a connection that is not bound, hence the guard. mBound is set
        // only once onServiceConnected has run.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
            mBillingOk = false;
        }
    }

    protected boolean isActivityResumed()
    {
        return mResumed;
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
        // This is one of three triggers, along with service connection and background loading.
        // Whichever arrives last, with all conditions met, starts the query.
        queryInventoryAsync();
    }

    /**
     * Queries the purchased items once the background loading has finished.
     */
    @CallSuper
    @Override
    protected void onBackgroundLoadingFinished(AbstractLoadingTask loader)
    {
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
        // acquire returns null for results that do not come from the purchase flow. Those are
        // passed to the superclass.
        final PurchaseResult pr = PurchaseResult.acquire(requestCode, resultCode, intent);
        if (pr != null) {
            final Purchase p = pr.getPurchase(mBillingStrategy.getPublicKey());
            if (p != null) {
                final BillingItem item = mBillingStrategy.findItem(p.getSku());
                // handlePurchase returns true only for a one-time item. A consumable reports
                // through onConsumeFinished after consumption, so onPurchased is never called for
                // it here.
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
        // The null check keeps at most one query running. The isLoaded() condition defers the
        // query until onBackgroundLoadingFinished.
        if (mBillingOk && mResumed && mAsyncQueryInventory == null && isLoaded()) {
            mAsyncQueryInventory = new AsyncQueryInventory<>(this, mBillingStrategy);
            mAsyncQueryInventory.execute();
        }
    }

    private void consumeAsync(Purchase purchase)
    {
        // A purchase that arrives while another consume task is running, or while paused, is not
        // consumed by this call.
        if (mBillingOk && mResumed && mAsyncConsumePurchase == null) {
            mAsyncConsumePurchase = new AsyncConsumePurchase(this);
            mAsyncConsumePurchase.execute(purchase);
        }
    }

    /**
     * Shared by the purchase flow and the inventory query. Returns true only when a one-time item
     * is purchased and the strategy reports a state change.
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
         * Weak, so that a pending task does not keep a finished Activity alive.
         */
        private final WeakReference<AbstractGameBillingActivity<?, ?>> mActivity;

        public AsyncConsumePurchase(AbstractGameBillingActivity<?, ?> activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Purchase doInBackground(Purchase... params)
        {
            final Purchase purchase = params != null && params.length > 0 ? params[0] : null;
            // Returns the purchase only when consumption succeeded. Null means there is nothing to
            // report.
            if (!isCancelled() && purchase != null) {
                final AbstractGameBillingActivity<?, ?> activity = mActivity.get();
                if (activity != null && activity.mBillingOk) {
                    // The lock is held across the service call so that onServiceDisconnected
                    // cannot null mService in between.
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
                final AbstractGameBillingActivity<?, ?> activity = mActivity.get();
                if (activity != null) {
                    activity.onConsumeFinished(purchase);
                    // Cleared only after a successful consume, which lets the next consume start.
                    activity.mAsyncConsumePurchase = null;
                }
            }
        }
    }

    static class AsyncQueryInventory<BillingItem extends AbstractBillingItem, BillingStraregy extends AbstractBillingStrategy<BillingItem>, BillingActivity extends AbstractGameBillingActivity<BillingItem, BillingStraregy>> extends AsyncTask<Void, Void, Inventory>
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
                            // A single request() may not finish the query. Repeat until
                            // isFinished, and return null on a failed request or on cancellation.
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
                    // Only items that have a purchase in the inventory are handled. Items absent
                    // from it get no callback.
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

/*
 * Dialog screen for choosing a card deck and a card-back design from resources described by a
 * ResourceContext passed in the start Intent. onCreate first sets the shared card size, which
 * MarketImageManager.prepare needs, since it returns null while the size is zero. onInitDialog
 * builds the layout and buttons. The background Loader then builds the MarketImageManager off the
 * main thread, and its result is handed back so the deck list and back grid get their adapters.
 * Without the full version, the lists are shown but clicks do not change the selection and a buy
 * button is offered.
 */
package com.elterel.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elterel.R;
import com.elterel.activity.AbstractDialogActivity;
import com.elterel.activity.AbstractGameActivity;
import com.elterel.activity.DialogParams;
import com.elterel.application.AbstractSettings;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.util.ActivityStartIntentWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MarketActivity extends AbstractDialogActivity implements View.OnClickListener {
    private View mMarketLayout;
    private boolean mIsFullVersion;

    @Override
    protected AbstractGameActivity.AbstractLoadingTask createBackgroundLoader() {
        return new Loader(new StartParams(getIntent()).getResourceContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the card size that both the image loading and the card views depend on.
        MarketImageManager.init(getMinScaleFactor());
    }

    @Override
    protected void onInitDialog() {
        addDecorativeHeader(R.string.market);
        StartParams startParams = new StartParams(getIntent());
        // Passing ignoreFullVersion in the start params unlocks selection even when the full
        // version is not owned.
        mIsFullVersion = startParams.getIgnoreFullVersion() || AbstractSettings.isFullVersion();
        LayoutInflater inflater = LayoutInflater.from(this);
        mMarketLayout = inflater.inflate(R.layout.market, null);
        DialogParams dp = getDialogParams();
        if (!mIsFullVersion) {
            // The content area is shortened by one text line and one button height, making room
            // for the warning text and the buy button below it.
            addView(mMarketLayout, new AbstractGameLayout.LayoutParams(dp.contentLeft, dp.contentTop, dp.contentWidth, dp.contentHeight - dp.textHeight - dp.buttonHeight));
            addRedText(R.string.premium_warning, dp.contentBottom - dp.buttonHeight - dp.textHeight);
            addButton(R.string.premium_buy_now, dp.contentBottom - dp.buttonHeight, this);
        } else {
            // Leaves one and a half button heights below the lists: one for the OK button plus
            // half as spacing.
            addView(mMarketLayout, new AbstractGameLayout.LayoutParams(dp.contentLeft, dp.contentTop, dp.contentWidth, dp.contentHeight - (int) (dp.buttonHeight * 1.5)));
            addButton(android.R.string.ok, dp.contentBottom - dp.buttonHeight, this);
        }
    }

    @Override
    public void onClick(View v) {
        // The cases match the view id against the same string resource ids that were passed to
        // addButton.
        switch (v.getId()) {
            case R.string.premium_buy_now:
                // RESULT_OK tells the caller that buying was requested; the OK button finishes
                // without setting a result.
                setResult(Activity.RESULT_OK, null);
                finish();
                break;
            case android.R.string.ok:
                finish();
                break;
        }
    }

    /**
     * Runs on the main thread after loading; until then both lists have no adapter and stay empty.
     */
    private void onImageManagerLoaded(MarketImageManager marketImageManager) {
        ListView deckList = (ListView) mMarketLayout.findViewById(R.id.deck_list);
        DeckAdapter deckAdapter = new DeckAdapter(this, mIsFullVersion, marketImageManager);
        deckList.setAdapter(deckAdapter);

        GridView shirtGrid = (GridView) mMarketLayout.findViewById(R.id.shirt_grid);
        ShirtAdapter shirtAdapter = new ShirtAdapter(this, mIsFullVersion, marketImageManager);
        shirtGrid.setAdapter(shirtAdapter);
    }

    private static final class Loader extends AbstractGameActivity.AbstractLoadingTask<Void, MarketImageManager> {
        private final ResourceContext mResourceContext;
        /**
         * A weak reference lets the activity be collected if it is destroyed while loading is
         * still running.
         */
        private final WeakReference<MarketActivity> mMarketActivityWeakReference;

        public Loader(ResourceContext resContext, MarketActivity marketActivity) {
            mResourceContext = resContext;
            mMarketActivityWeakReference = new WeakReference<>(marketActivity);
        }

        @Override
        protected MarketImageManager doInBackground(Void... params) {
            MarketImageManager marketImageManager;
            try {
                marketImageManager = MarketImageManager.prepare(mResourceContext);
            } catch (IOException e) {
                // A failed load turns into a null result, which onPostExecute skips, leaving the
                // lists empty.
                e.printStackTrace();
                marketImageManager = null;
            }
            return marketImageManager;
        }

        @Override
        protected void onPostExecute(MarketImageManager marketImageManager) {
            MarketActivity marketActivity = mMarketActivityWeakReference.get();
            if (marketImageManager != null && marketActivity != null) {
                marketActivity.onImageManagerLoaded(marketImageManager);
            }
            // The superclass is called even when loading failed or the activity is gone.
            super.onPostExecute(marketImageManager);
        }
    }

    /**
     * Wraps the start Intent and keeps the resource context and the full-version override as
     * extras, so the caller's settings reach the activity.
     */
    public static class StartParams extends ActivityStartIntentWrapper {
        private static final String KEY_RESOURCE_CONTEXT = "resourceContext";
        private static final String KEY_IGNORE_FULL_VERSION = "ignoreFullVersion";

        public StartParams(Activity activity) {
            super(activity, MarketActivity.class);
        }

        public StartParams(Intent intent) {
            super(intent);
        }

        public ResourceContext getResourceContext() {
            return (ResourceContext) mIntent.getSerializableExtra(KEY_RESOURCE_CONTEXT);
        }

        public StartParams setResourceContext(ResourceContext resourceContext) {
            mIntent.putExtra(KEY_RESOURCE_CONTEXT, resourceContext);
            return this;
        }

        public boolean getIgnoreFullVersion() {
            // Defaults to false, so the full-version check applies unless the caller opted out.
            return mIntent.getBooleanExtra(KEY_IGNORE_FULL_VERSION, false);
        }

        public StartParams setIgnoreFullVersion(boolean ignoreFullVersion) {
            mIntent.putExtra(KEY_IGNORE_FULL_VERSION, ignoreFullVersion);
            return this;
        }
    }
}

/*
 * Feeds a list with one row per deck held by MarketImageManager, each row showing up to four
 * sample cards. Rows are inflated once and then reused, with a ViewHolder kept in the row's tag so
 * the card views are looked up only once. Clicking a row in the full version stores that deck's
 * resource id in AbstractSettings and refreshes the list, so every row re-checks whether it is the
 * selected deck.
 */
package com.elterel.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elterel.R;
import com.elterel.application.AbstractSettings;

class DeckAdapter extends BaseAdapter implements View.OnClickListener {
    private final MarketImageManager mMarketImageManager;
    private final LayoutInflater mLayoutInflater;
    private final boolean mIsFullVersion;

    public DeckAdapter(Context context, boolean isFullVersion, MarketImageManager marketImageManager) {
        mLayoutInflater = LayoutInflater.from(context);
        mIsFullVersion = isFullVersion;
        mMarketImageManager = marketImageManager;
    }

    @Override
    public int getCount() {
        return mMarketImageManager.getDeckCount();
    }

    @Override
    public MarketImageManager.DeckProperties getItem(int position) {
        return mMarketImageManager.getDeck(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The click listener is attached only to newly inflated rows; recycled rows already carry
        // it.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.market_deck_item, null);
            convertView.setOnClickListener(this);
        }
        ViewHolder holder = ViewHolder.get(convertView);
        holder.apply(getItem(position));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (mIsFullVersion) {
            // The holder remembers the deck last bound to this row, so the click picks the deck
            // the row currently shows, not one from before recycling.
            AbstractSettings.setCardsResource(((ViewHolder) v.getTag()).mLastResourceId);
            // Rebinding all rows moves the highlight from the previously selected deck to the new
            // one.
            notifyDataSetChanged();
        }
    }

    static final class ViewHolder {
        private static final int[] VIEW_IDs = new int[]{
                R.id.imageView1,
                R.id.imageView2,
                R.id.imageView3,
                R.id.imageView4,
        };
        private final CardImageView[] mImageViews = new CardImageView[VIEW_IDs.length];
        /**
         * Set in apply and read by DeckAdapter.onClick to know which deck a clicked row shows.
         */
        private String mLastResourceId;

        private ViewHolder(View view) {
            for (int i = 0; i < VIEW_IDs.length; i++) {
                mImageViews[i] = (CardImageView) view.findViewById(VIEW_IDs[i]);
            }
        }

        public void apply(MarketImageManager.DeckProperties deckProperties) {
            // At most four cards are shown and extra bitmaps are ignored. Views past shownCount keep
            // whatever they showed before.
            int shownCount = Math.min(mImageViews.length, deckProperties.bitmaps.length);
            // All four cards of the deck share one selected state, taken from the currently stored
            // deck setting.
            boolean selected = deckProperties.resourceId.equals(AbstractSettings.getCardsResource());
            for (int i = 0; i < shownCount; i++) {
                mImageViews[i].setBitmap(deckProperties.bitmaps[i]);
                mImageViews[i].setSelected(selected);
            }
            mLastResourceId = deckProperties.resourceId;
        }

        /**
         * Creates the holder on first use and caches it in the view's tag; later calls return the
         * cached one.
         */
        public static ViewHolder get(View view) {
            ViewHolder holder;
            if (view.getTag() != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }


}

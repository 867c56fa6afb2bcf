/*
 * Feeds a grid with one card-back preview per back held by MarketImageManager, each cell being a
 * plain CardImageView. Each cell's tag holds its back's resource id, which a click in the full
 * version stores in AbstractSettings before refreshing every cell's highlight.
 */
package com.elterel.market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elterel.application.AbstractSettings;

class ShirtAdapter extends BaseAdapter implements View.OnClickListener {
    private final MarketImageManager mMarketImageManager;
    private final Context mContext;
    private final boolean mIsFullVersion;

    public ShirtAdapter(Context context, boolean isFullVersion, MarketImageManager marketImageManager) {
        mContext = context;
        mIsFullVersion = isFullVersion;
        mMarketImageManager = marketImageManager;
    }

    @Override
    public int getCount() {
        return mMarketImageManager.getShirtCount();
    }

    @Override
    public MarketImageManager.ShirtProperties getItem(int position) {
        return mMarketImageManager.getShirt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarketImageManager.ShirtProperties shirtProperties = getItem(position);
        CardImageView cardImageView;
        // A recycled view is assumed to be a CardImageView created below, and it already has the
        // click listener.
        if (convertView != null) {
            cardImageView = (CardImageView) convertView;
        } else {
            cardImageView = new CardImageView(mContext);
            cardImageView.setOnClickListener(this);
        }
        cardImageView.setBitmap(shirtProperties.bitmap);
        // The tag is rebound on every call, so after recycling a click reports the back the cell
        // currently shows.
        cardImageView.setTag(shirtProperties.resourceId);
        // Highlighted only if this back's id equals the stored setting, so exactly one cell at
        // most appears selected.
        cardImageView.setSelected(shirtProperties.resourceId.equals(AbstractSettings.getShirtResource()));
        return cardImageView;
    }

    @Override
    public void onClick(View v) {
        if (mIsFullVersion) {
            AbstractSettings.setShirtResource((String) v.getTag());
            // Rebinds all cells so the old selection fades and the new one is drawn opaque.
            notifyDataSetChanged();
        }
    }


}

package com.elterel.resources;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractResourceManager {

	private final Map<AbstractResourceType, Bitmap[]> mResources = new HashMap<AbstractResourceType, Bitmap[]>();
	
	/**
	 * Decodes every name of every type at construction, so an IOException from any open or from an
	 * image that does not decode aborts the whole manager.
	 */
	public AbstractResourceManager(Map<AbstractResourceType, AbstractResource> cardResources, int exactWidth, int exactHeight, int fixedHeight) throws IOException {
		final BitmapLoader bitmapLoader = new BitmapLoader(exactWidth, exactHeight, fixedHeight);
		for (Map.Entry<AbstractResourceType, AbstractResource> e : cardResources.entrySet()) {
    		final AbstractResourceType rt = e.getKey();
    		final AbstractResource cr = e.getValue();
    		InputStream is;
    		final int nameCount = rt.getNameCount();
    		final int scaleType = rt.getScaleType();
    		final Bitmap bitmapArray[] = new Bitmap[nameCount];
    		for (int i = 0; i < nameCount; i++) {
    			is = cr.loadResource(rt.getName(i));
    			// A scale type other than the two constants leaves that slot null.
    			switch (scaleType) {
    			case AbstractResourceType.SCALE_EXACTLY:
    	    		bitmapArray[i] = bitmapLoader.loadScaledExactly(is);
    				break;
    			case AbstractResourceType.SCALE_FIXED_HEIGHT:
    				bitmapArray[i] = bitmapLoader.loadScaledFitHeight(is);
    				break;
    			}
        	}
    		mResources.put(rt, bitmapArray);
    	}
	}
	
	public Bitmap getBitmap(AbstractResourceType rt) {
		final Bitmap[] bitmaps = getBitmaps(rt);
		// Single-image types use the first slot; this returns null for a type that was never
		// loaded.
		return bitmaps == null ? null : bitmaps[0];
	}
	
	public Bitmap[] getBitmaps(AbstractResourceType rt) {
		return mResources.get(rt);
	}
	
	/**
	 * Recycles every stored bitmap; afterwards getBitmap and getBitmaps return null for every
	 * type.
	 */
	public void release() {
    	for (Bitmap[] array : mResources.values()) {
    		for (Bitmap bitmap : array) {
    			bitmap.recycle();
    		}
    	}
    	mResources.clear();
	}
}

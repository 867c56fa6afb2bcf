/*
 * Decodes every image named by every resource type it is given, when the manager is built, and
 * keeps the results in a map keyed by type. Each type's scale mode decides whether its images are
 * forced to an exact size or scaled to a fixed height that keeps the aspect ratio. Lookups read
 * that map; release recycles every held bitmap and empties it, so later lookups return null.
 */
package com.elterel.resources;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractResourceManager {

	/**
	 * Each array is in the same order as its type's names, and keys match by id alone.
	 */
	private final Map<AbstractResourceType, Bitmap[]> mResources = new HashMap<AbstractResourceType, Bitmap[]>();
	
	/**
	 * Decodes every name of every type at construction, so an IOException from any open or from an
	 * image that does not decode aborts the whole manager.
	 */
	public AbstractResourceManager(Map<AbstractResourceType, AbstractResource> cardResources, int exactWidth, int exactHeight, int fixedHeight) throws IOException {
		final BitmapLoader bitmapLoader = new BitmapLoader(exactWidth, exactHeight, fixedHeight);
		for (Map.Entry<AbstractResourceType, AbstractResource> e : cardResources.entrySet()) {
    		final AbstractResourceType type = e.getKey();
    		final AbstractResource resource = e.getValue();
    		InputStream is;
    		final int nameCount = type.getNameCount();
    		final int scaleType = type.getScaleType();
    		final Bitmap bitmapArray[] = new Bitmap[nameCount];
    		for (int i = 0; i < nameCount; i++) {
    			is = resource.loadResource(type.getName(i));
    			// Any scale value other than the two constants leaves that slot null.
    			switch (scaleType) {
    			case AbstractResourceType.SCALE_EXACTLY:
    	    		bitmapArray[i] = bitmapLoader.loadScaledExactly(is);
    				break;
    			case AbstractResourceType.SCALE_FIXED_HEIGHT:
    				bitmapArray[i] = bitmapLoader.loadScaledFitHeight(is);
    				break;
    			}
        	}
    		mResources.put(type, bitmapArray);
    	}
	}
	
	public Bitmap getBitmap(AbstractResourceType type) {
		final Bitmap[] bitmaps = getBitmaps(type);
		// Returns the type's first image, or null when the type is absent or has been released.
		return bitmaps == null ? null : bitmaps[0];
	}
	
	public Bitmap[] getBitmaps(AbstractResourceType type) {
		return mResources.get(type);
	}
	
	public void release() {
    	for (Bitmap[] array : mResources.values()) {
    		for (Bitmap bitmap : array) {
    			bitmap.recycle();
    		}
    	}
    	mResources.clear();
	}
}

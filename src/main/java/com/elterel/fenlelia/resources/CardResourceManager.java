/*
 * Registry of the card-art resources bundled in assets, created lazily as one shared instance and
 * filled once with the default set plus named alternatives. Resources can be looked up by position
 * for listing or by id for the stored setting. addResource keeps the list and the map in step.
 */
package com.elterel.fenlelia.resources;

import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.elterel.resources.AbstractResource;
import com.elterel.resources.AssetsCardResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardResourceManager {

	private final List<AbstractResource> mCardResourcesList = new ArrayList<AbstractResource>();
	private final Map<String, AbstractResource> mCardResources = new HashMap<String, AbstractResource>();

	private void addResource(AbstractResource resource) {
		mCardResourcesList.add(resource);
		mCardResources.put(resource.getId(), resource);
	}

	public AbstractResource getById(String resourcesId) {
		// A null or empty id means the default resource; an id that isn't registered gives null.
		if (resourcesId == null || resourcesId.length() == 0) {
			return DEFAULT;
		}

		return mCardResources.get(resourcesId);
	}

	public AbstractResource get(int index) {
		return mCardResourcesList.get(index);
	}

	public int count() {
		return mCardResourcesList.size();
	}

	private static void init(CardResourceManager manager) {
		// Registered first, so the default is always at index 0.
		manager.addResource(DEFAULT);

		// Each resource declares which image types it supplies; for example, "atlas" has faces and
		// backs, while "big" has only faces.
		manager.addResource(new AssetsCardResource("atlas", CardResourceType.CARDS, CardResourceType.SHIRT));
		manager.addResource(new AssetsCardResource("atlas_russian_style", CardResourceType.SHIRT));
		manager.addResource(new AssetsCardResource("souvenir", CardResourceType.SHIRT));
		manager.addResource(new AssetsCardResource("big", CardResourceType.CARDS));
	}

	public static CardResourceManager getInstance() {
		if (sCardResourceManager == null) {
			sCardResourceManager = new CardResourceManager();
			init(sCardResourceManager);
		}
		return sCardResourceManager;
	}

	public static final AbstractResource DEFAULT;

	private static CardResourceManager sCardResourceManager;

	static {
		// low and medium densities both use the mdpi assets
		SparseArray<String> pathSuffixes = new SparseArray<String>();
		pathSuffixes.put(DisplayMetrics.DENSITY_MEDIUM, "@mdpi");
		pathSuffixes.put(DisplayMetrics.DENSITY_LOW, "@mdpi");

		// Built in the static block, so it exists before getInstance first registers it.
		DEFAULT = new AssetsCardResource("default", pathSuffixes, CardResourceType.ALL);
    }
}

/*
 * Loads preview bitmaps for every resource that offers cards or a card back, at a card size scaled
 * from a 127×185 base. init stores the scaled size in static fields; prepare reads it, scans the
 * ResourceContext and tags each matching resource with a new resource type whose name is a prefix
 * plus the resource id. The constructor then passes these to the AbstractResourceManager
 * superclass and collects one DeckProperties or ShirtProperties per type, in scan order, for the
 * adapters to read by index.
 */
package com.elterel.market;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.elterel.resources.AbstractResource;
import com.elterel.resources.AbstractResourceManager;
import com.elterel.resources.AbstractResourceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MarketImageManager extends AbstractResourceManager {
    private static final String RES_PREFIX_CARDS = "CARDS.";
    private static final String RES_PREFIX_SHIRT = "SHIRT.";
    private static final float BASIC_CARD_WIDTH = 127;
    private static final float BASIC_CARD_HEIGHT = 185;
    /**
     * Volatile because init writes these on the main thread while prepare reads them on a worker
     * thread.
     */
    private static volatile int sCardWidth;
    private static volatile int sCardHeight;

    private final List<DeckProperties> mDecks = new ArrayList<>();
    private final List<ShirtProperties> mShirts = new ArrayList<>();

    private MarketImageManager(Map<AbstractResourceType, AbstractResource> availableResources,
                               List<AbstractResourceType> deckResources,
                               List<AbstractResourceType> shirtResources, int cardWidth, int cardHeight) throws IOException {
        // The superclass is given the card size, so the bitmaps it returns for both decks and
        // backs use that size.
        super(availableResources, cardWidth, cardHeight, 0);

        for (AbstractResourceType type : deckResources) {
            // Every listed type must have an entry in availableResources, or the lookup yields
            // null and getId throws.
            mDecks.add(new DeckProperties(availableResources.get(type).getId(), getBitmaps(type)));
        }
        for (AbstractResourceType type : shirtResources) {
            mShirts.add(new ShirtProperties(availableResources.get(type).getId(), getBitmap(type)));
        }
    }

    public DeckProperties getDeck(int index) {
        return mDecks.get(index);
    }

    public int getDeckCount() {
        return mDecks.size();
    }

    public ShirtProperties getShirt(int index) {
        return mShirts.get(index);
    }

    public int getShirtCount() {
        return mShirts.size();
    }

    public static void init(float minScaleFactor) {
        // For example, a scale of 1.5 gives round(190.5) = 191 by round(277.5) = 278.
        sCardWidth = Math.round(BASIC_CARD_WIDTH * minScaleFactor);
        sCardHeight = Math.round(BASIC_CARD_HEIGHT * minScaleFactor);
    }

    public static int getCardWidth() {
        return sCardWidth;
    }

    public static int getCardHeight() {
        return sCardHeight;
    }

    /**
     * Compares by identity, so a resource must offer the same type instances that the
     * ResourceContext returns.
     */
    private static <T> boolean contains(T[] array, T object) {
        boolean contains = false;
        for (T t : array) {
            if (object == t) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Nullable
    @WorkerThread
    public static MarketImageManager prepare(ResourceContext resContext) throws IOException {
        // A zero sum means init has not run yet, so nothing is loaded and the caller gets null.
        if (sCardWidth + sCardHeight == 0) {
            return null;
        }

        String[] cardNames = resContext.getSampleCardNames();
        AbstractResourceType cardResType = resContext.getCardsResourceType();
        AbstractResourceType shirtResType = resContext.getShirtResourceType();

        // A card back is represented by the single name at index 0 of the shirt resource type.
        String shirtName = shirtResType.getName(0);

        Map<AbstractResourceType, AbstractResource> availableResources = new HashMap<>();
        int count = resContext.resCount();
        List<AbstractResourceType> cardResTypes = new ArrayList<>();
        List<AbstractResourceType> shirtResTypes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AbstractResource resource = resContext.getResource(i);
            if (contains(resource.getAvailableResources(), cardResType)) {
                // The prefix gives distinct type names when one resource offers both cards and a
                // back, e.g. an id "a" yields "CARDS.a" and "SHIRT.a".
                AbstractResourceType type = new AbstractResourceType(RES_PREFIX_CARDS + resource.getId(), cardNames, 0);
                availableResources.put(type, resource);
                cardResTypes.add(type);
            }
            if (contains(resource.getAvailableResources(), shirtResType)) {
                AbstractResourceType type = new AbstractResourceType(RES_PREFIX_SHIRT + resource.getId(), shirtName, 0);
                availableResources.put(type, resource);
                shirtResTypes.add(type);
            }
        }

        return new MarketImageManager(availableResources, cardResTypes, shirtResTypes, sCardWidth, sCardHeight);
    }

    /**
     * One deck's resource id with its sample card bitmaps, in the order of the sample card names.
     */
    public static final class DeckProperties {
        public final String resourceId;
        public final Bitmap[] bitmaps;

        DeckProperties(String resourceId, Bitmap[] bitmaps) {
            this.resourceId = resourceId;
            this.bitmaps = bitmaps;
        }
    }

    public static final class ShirtProperties {
        public final String resourceId;
        public final Bitmap bitmap;

        ShirtProperties(String resourceId, Bitmap bitmap) {
            this.resourceId = resourceId;
            this.bitmap = bitmap;
        }
    }
}

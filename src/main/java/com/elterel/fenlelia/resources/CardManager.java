/*
 * Loads and holds the card bitmaps for the current card size. It combines the card-face and back
 * resources chosen in settings with an optional zip archive and a built-in default. First init
 * computes the size from a scale factor and builder captures it. Then prepare builds a manager on
 * a worker thread, and setInstance publishes it on the main thread, where the static getters read
 * it. While no instance is published the bitmap getters return null, and obtain and
 * releaseInstance keep a count that drops the instance when it reaches zero.
 */
package com.elterel.fenlelia.resources;

import android.graphics.Bitmap;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.elterel.analytics.EasyTracker;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.resources.AbstractResource;
import com.elterel.resources.AbstractResourceManager;
import com.elterel.resources.AbstractResourceType;
import com.elterel.resources.ZipArchiveCardResource;

import fenlelia.cards.Card;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CardManager extends AbstractResourceManager {

    /**
     * Static, so the size is known before any manager is prepared and survives replacing the
     * instance.
     */
    private static int sCardWidth;
    private static int sCardHeight;

    private final Bitmap mCardFaceDown;
    private final Bitmap[] mCardImages;
    private final Bitmap mCardSelection;
    private final Bitmap mCardDisabled;

    private CardManager(Map<AbstractResourceType, AbstractResource> resources, Builder builder) throws IOException {
        super(resources, builder.mCardWidth, builder.mCardHeight, 0);

        mCardFaceDown = getBitmap(CardResourceType.SHIRT);
        // getCardBitmap indexes this array by Card.ordinal().
        mCardImages = getBitmaps(CardResourceType.CARDS);
        mCardSelection = getBitmap(CardResourceType.SELECTED);
        mCardDisabled = getBitmap(CardResourceType.DISABLED);
    }

    @MainThread
    public static Bitmap getCardBitmap(Card card) {
        return sInstance == null ? null : sInstance.mCardImages[card.ordinal()];
    }

    @MainThread
    public static Bitmap getCardFaceDown() {
        return sInstance == null ? null : sInstance.mCardFaceDown;
    }

    @MainThread
    public static Bitmap getCardSelection() {
        return sInstance == null ? null : sInstance.mCardSelection;
    }

    @MainThread
    public static Bitmap getCardDisabled() {
        return sInstance == null ? null : sInstance.mCardDisabled;
    }

    @MainThread
    public static int getCardWidth() {
        return sCardWidth;
    }

    @MainThread
    public static int getCardHeight() {
        return sCardHeight;
    }

    /**
     * Инициализация параметров менеджера текстур.
     * <p/>
     * main-thread
     *
     * @param cardScaleFactor коэффициэнт масштабирования {@link CardManager#BASIC_CARD_WIDTH} и {@link CardManager#BASIC_CARD_HEIGHT}
     */
    @MainThread
    public static void init(float cardScaleFactor) {
        // For example, a factor of 1.5 gives 127 × 1.5 = 190.5, rounded to 191, and 185 × 1.5 =
        // 277.5, rounded to 278.
        sCardWidth = Math.round(BASIC_CARD_WIDTH * cardScaleFactor);
        sCardHeight = Math.round(BASIC_CARD_HEIGHT * cardScaleFactor);
    }

    @Nullable
    @WorkerThread
    public static CardManager prepare(Builder builder) throws IOException {
        // A builder made before init has width and height 0 and is rejected, so nothing is loaded.
        if (!builder.isValid()) return null;

        final CardResourceManager resourceManager = CardResourceManager.getInstance();
        Map<AbstractResourceType, AbstractResource> resources = new HashMap<AbstractResourceType, AbstractResource>();
        // The resources chosen in settings go in first; an unregistered id makes getById return
        // null, which the default loop below replaces.
        resources.put(CardResourceType.CARDS, resourceManager.getById(FenleliaSettings.getCardsResource()));
        resources.put(CardResourceType.SHIRT, resourceManager.getById(FenleliaSettings.getShirtResource()));

        ZipArchiveCardResource archiveResource = ZipArchiveCardResource.newInstance(CardResourceType.ALL);
        try {
            if (archiveResource != null) {
                // The archive overrides the chosen resources for every type it provides.
                for (AbstractResourceType type : archiveResource.getAvailableResources()) {
                    resources.put(type, archiveResource);
                }
            }

            // Every type in ALL ends up with a resource, so the constructor can also load SELECTED
            // and DISABLED, which settings never supply.
            for (AbstractResourceType type : CardResourceType.ALL) {
                AbstractResource resource = resources.get(type);
                if (resource == null) {
                    resource = CardResourceManager.DEFAULT;
                    resources.put(type, resource);
                }

                // Reports which resource serves each image type.
                EasyTracker.getTracker().sendEvent("Resources", type.id(), resource.getId(), 0L);
            }

            return new CardManager(resources, builder);
        } finally {
            if (archiveResource != null) {
                try {
                    archiveResource.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Проверка на существование загруженных игровых ресурсов.
     * <p/>
     * main-thread
     *
     * @return true, если игровые ресурсы уже загружены, иначе - false
     */
    @MainThread
    public static boolean hasInstance() {
        return sInstance != null;
    }

    /**
     * Инициализация внутреннего состояния менеджера карт.
     * <p/>
     * main-thread
     */
    @MainThread
    public static void setInstance(CardManager cardManager) {
        sInstance = cardManager;
    }

    /**
     * Освобождение ресурсов менеджера карт.
     * <p/>
     * main-thread
     */
    @MainThread
    public static void releaseInstance() {
        // Each obtain should be matched by one release. When the count reaches zero or below, the
        // published bitmaps are dropped and the getters return null.
        if (--sRefCount <= 0) {
            if (sInstance != null) {
                sInstance = null;
            }
        }
    }

    @MainThread
    public static void obtain() {
        ++sRefCount;
    }

    @MainThread
    public static Builder builder() {
        // Captures the current size, so init must run first or the builder fails isValid.
        return new Builder(sCardWidth, sCardHeight);
    }

    private static CardManager sInstance;
    private static int sRefCount;

    private static final String TAG = CardManager.class.getSimpleName();

    private static final boolean LOG = false;
    private static final boolean ANALYTICS = true;

    private static final float BASIC_CARD_WIDTH = 127f;
    private static final float BASIC_CARD_HEIGHT = 185f;

    public static final class Builder {
        private final int mCardWidth;
        private final int mCardHeight;

        private Builder(int cardWidth, int cardHeight) {
            mCardWidth = cardWidth;
            mCardHeight = cardHeight;
        }

        public boolean isValid() {
            // True once init has run with a positive scale factor.
            return (mCardWidth + mCardHeight) > 0;
        }
    }
}

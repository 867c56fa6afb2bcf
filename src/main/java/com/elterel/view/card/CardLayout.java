/*
 * Defines the contract for a card arrangement strategy. repositionCards measures an owner's cards
 * against the parent's measure specs, places each child through the setter or into its layout
 * params, and writes the resolved size into Dimensions. The overlap, spacing and selection
 * constants are fractions of a card's width or height and bound those computations.
 */
package com.elterel.view.card;

import android.view.View;

public interface CardLayout {
    final static class Dimensions {
        public int width;
        public int height;
    }

    final static class CardInfo {
        /**
         * Group data changes only through the package-private set, while the card dimensions are
         * fixed when the object is built.
         */
        private int mGroupCount;
        private int mMaxGroupSize;
        public final int cardWidth;
        public final int cardHeight;

        public CardInfo(int cardWidth, int cardHeight) {
            this.cardWidth = cardWidth;
            this.cardHeight = cardHeight;
        }

        void set(int groupCount, int maxGroupSize) {
            this.mGroupCount = groupCount;
            this.mMaxGroupSize = maxGroupSize;
        }

        public int getGroupCount() {
            return mGroupCount;
        }

        public int getMaxGroupSize() {
            return mMaxGroupSize;
        }
    }

    /**
     * Fraction of the card height that a selected card is shifted by, and that the layouts reserve
     * so the shifted card stays inside the view.
     */
    public static final float SELECTION_OFFSET = 0.25F;
    public static final float CARD_HORZ_OVERLAP_MIN = 0.25F;
    public static final float CARD_HORZ_OVERLAP_MAX = 0.9F;
    public static final float CARD_VERT_OVERLAP_MAX = 0.9F;
    public static final float GROUP_HORZ_SPACING_MIN = 0.0F;
    public static final float GROUP_HORZ_SPACING_MAX = 0.4F;

    public interface ViewPositionSetter {
        void setViewPosition(View v, int newX, int newY);
    }

    void repositionCards(AbstractCardView<?> cardOwner, CardInfo cardInfo, int widthMeasureSpec, int heightMeasureSpec,
                         ViewPositionSetter setter, Dimensions size);
}

/*
 * Lays cards out as a grid of rows when the owner is open, or as one overlapped row when it is
 * closed. The card count, group count and largest group size give horizontal and vertical steps
 * that fill the parent's maximum size, capped by the overlap maxima. Vertical gravity then sets
 * the start Y. Each child's position comes from its row and column, or its index, in
 * AbstractCardView.LayoutParams. A visible child goes to the setter when one is given; otherwise
 * the position is stored in its layout params.
 */
package com.elterel.view.card;

import android.view.Gravity;
import android.view.View;

public class MultiLineCardLayout implements CardLayout {
    /**
     * Shared instance created on the first getInstance call; the layout keeps no per-owner state
     * between calls.
     */
    private static MultiLineCardLayout sInstance;

    public static MultiLineCardLayout getInstance() {
        if (sInstance == null) {
            sInstance = new MultiLineCardLayout();
        }
        return sInstance;
    }

    @Override
    public void repositionCards(AbstractCardView<?> cardOwner, CardInfo cardInfo, int widthMeasureSpec, int heightMeasureSpec,
                                ViewPositionSetter setter, Dimensions size) {
        int viewCount, width, height, resolvedWidth, resolvedHeight;
        int maxParentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int maxParentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        viewCount = cardOwner.getCardCount();
        int groupCount = cardInfo.getGroupCount();
        int cardWidth = cardInfo.cardWidth;
        int cardHeight = cardInfo.cardHeight;
        final int selectionSpace = (int)(cardHeight * SELECTION_OFFSET);
        int maxGroupSize = cardInfo.getMaxGroupSize();

        int horzOverlap = 0;
        int vertOverlap = 0;
        boolean cardOpen = cardOwner.isOpen();

        if (viewCount > 0) {
            int horzOverlapCount;
            // compute horizontal card overlap
            if (cardOpen) {
                // When the view is open, a row holds at most maxGroupSize cards, so the step is
                // shared among that many gaps; when closed, all cards sit in one row.
                horzOverlapCount = Math.min(viewCount, maxGroupSize) - 1;
            } else {
                horzOverlapCount = viewCount - 1;
            }
            if (horzOverlapCount > 0) {
                // The step between left edges spreads the spare width evenly, e.g. width 400, card
                // 100 and four cards give (400-100)/3 = 100, later capped to 90.
                horzOverlap = (maxParentWidth - cardWidth) / horzOverlapCount;
            }

            int vertOverlapCount;
            // compute vertical card overlap
            if (cardOpen) {
                vertOverlapCount = groupCount - 1;
            } else {
                vertOverlapCount = 0;
            }
            if (vertOverlapCount > 0) {
                // The selection space is left out so that a raised card in the top row stays
                // inside, e.g. height 300, card 100 (space 25) and three rows give (300-25-100)/2
                // = 87.
                vertOverlap = (maxParentHeight - selectionSpace - cardHeight) / vertOverlapCount;
            }

            // Capping each step at CARD_HORZ_OVERLAP_MAX or CARD_VERT_OVERLAP_MAX of a card keeps
            // neighbours overlapping even when there is spare room.
            int maxOverlap = (int)(cardWidth * CARD_HORZ_OVERLAP_MAX);
            horzOverlap = Math.min(horzOverlap, maxOverlap);
            maxOverlap = (int)(cardHeight * CARD_VERT_OVERLAP_MAX);
            vertOverlap = Math.min(vertOverlap, maxOverlap);

            width = cardWidth + (horzOverlap * horzOverlapCount);
            height = cardHeight + (vertOverlap * vertOverlapCount);
        } else {
            width = cardWidth;
            height = cardHeight;
        }

        resolvedWidth = View.resolveSize(width, widthMeasureSpec);
        // The selection offset above the cards is part of the wanted height.
        resolvedHeight = View.resolveSize(height + selectionSpace, heightMeasureSpec);

        // skip positioning if it's impossible to calculate proper card positions
        boolean skipRelayout = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED;

        if (!skipRelayout) {
            // Positioning walks getChildCount children, while sizing used getCardCount.
            viewCount = cardOwner.getChildCount();
            if (viewCount > 0) {
                int gravityHorz = cardOwner.getHorizontalGravity();
                int gravityVert = cardOwner.getVerticalGravity();

                int startY;
                // compute the top-left corner Y coord
                switch (gravityVert) {
                    case Gravity.CENTER_VERTICAL:
                        // Centres the card block together with its selection space, then moves
                        // down by that space so selected cards can rise into it.
                        startY = (resolvedHeight - height - selectionSpace) / 2 + selectionSpace;
                        break;

                    case Gravity.BOTTOM:
                        // Bottom-aligned cards leave the selection space above the block.
                        startY = resolvedHeight - height;
                        break;

                    default:
                        // For top or any other gravity, cards start just below the reserved
                        // selection space.
                        startY = selectionSpace;
                        break;
                }

                for (int i = 0; i < viewCount; ++i) {
                    int posX, posY;
                    View v = cardOwner.getChildAt(i);
                    AbstractCardView.LayoutParams lparams = (AbstractCardView.LayoutParams)v.getLayoutParams();

                    // compute the position based on card group id
                    if (cardOpen) {
                        // With right gravity, the reversed column or index is used, so the
                        // mirroring below puts the first card at the right edge.
                        posX = horzOverlap * (gravityHorz == Gravity.RIGHT ? lparams.reversedCol : lparams.col);
                        posY = vertOverlap * lparams.row;
                    } else {
                        posX = horzOverlap * (gravityHorz == Gravity.RIGHT ? lparams.reversedIndex : lparams.index);
                        posY = 0;
                    }

                    posY += startY;
                    // apply the selection space for selected card
                    if (lparams.isSelected) {
                        posY -= selectionSpace;
                    }

                    // position the view/card horizontally
                    switch (gravityHorz) {
                        case Gravity.CENTER_HORIZONTAL:
                            posX += (resolvedWidth - width) / 2;
                            break;

                        case Gravity.RIGHT:
                            // Mirrors the offset: the position is measured back from the right
                            // edge, minus the child's own measured width.
                            posX = resolvedWidth - posX - v.getMeasuredWidth();
                            break;
                    }

                    // Hidden children, or any child when there is no setter, have the position
                    // stored in their layout params instead.
                    if (setter != null && v.getVisibility() == View.VISIBLE) {
                        setter.setViewPosition(v, posX, posY);
                    } else {
                        lparams.x = posX;
                        lparams.y = posY;
                    }
                }
            }
        }

        if (size != null) {
            size.width = resolvedWidth;
            size.height = resolvedHeight;
        }
    }
}

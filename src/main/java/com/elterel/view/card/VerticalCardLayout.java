/*
 * Stacks cards in one column, each card shifted down by a step that spreads them over the parent's
 * maximum height, capped at CARD_VERT_OVERLAP_MAX of a card. The width reserves selection space
 * beside the cards, so a selected card can be pushed sideways. Gravity sets the column's start X,
 * the X for selected cards and the start Y. Children are then placed top to bottom, through the
 * setter or into their layout params.
 */
package com.elterel.view.card;

import android.view.Gravity;
import android.view.View;

public class VerticalCardLayout implements CardLayout {
    private static VerticalCardLayout sInstance;

    public static VerticalCardLayout getInstance() {
        if (sInstance == null) {
            sInstance = new VerticalCardLayout();
        }
        return sInstance;
    }

    @Override
    public void repositionCards(AbstractCardView<?> cardOwner, CardInfo cardInfo, int widthMeasureSpec, int heightMeasureSpec, ViewPositionSetter setter, Dimensions size) {
        int viewCount, width, height, resolvedWidth, resolvedHeight;
        int maxParentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        viewCount = cardOwner.getCardCount();
        int cardWidth = cardInfo.cardWidth;
        int cardHeight = cardInfo.cardHeight;
        final int selectionSpace = (int)(cardHeight * SELECTION_OFFSET);

        int vertOverlap = 0;

        if (viewCount > 0) {
            int overlapCount = viewCount - 1;

            // compute vertical card overlap
            if (overlapCount > 0) {
                // For example, height 400, card 100 and four cards give (400-100)/3 = 100, later
                // capped to 90; a single card has no step.
                vertOverlap = (maxParentHeight - cardHeight) / overlapCount;
            }

            int maxVertOverlap = (int)(cardHeight * CARD_VERT_OVERLAP_MAX);
            vertOverlap = Math.min(vertOverlap, maxVertOverlap);

            // The width adds the selection space beside the column; the height is one card plus a
            // step for each remaining card, e.g. 100 + 90*3 = 370.
            width = cardWidth + selectionSpace;
            height = cardHeight + (vertOverlap * overlapCount);
        } else {
            width = cardWidth;
            height = cardHeight;
        }

        resolvedWidth = View.resolveSize(width, widthMeasureSpec);
        resolvedHeight = View.resolveSize(height, heightMeasureSpec);

        // skip positioning if it's impossible to calculate proper card positions
        boolean skipRelayout = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED;

        if (!skipRelayout) {
            // Positioning walks getChildCount children, while sizing used getCardCount.
            viewCount = cardOwner.getChildCount();
            if (viewCount > 0) {
                int gravityHorz = cardOwner.getHorizontalGravity();
                int gravityVert = cardOwner.getVerticalGravity();

                int normalX, selectedX;
                // compute the top-left corner X coord
                switch (gravityHorz) {
                    case Gravity.CENTER_HORIZONTAL:
                        // Centres the column including its selection space, and selected cards
                        // shift right into that space.
                        normalX = (resolvedWidth - width) / 2;
                        selectedX = normalX + selectionSpace;
                        break;

                    case Gravity.RIGHT:
                        // Right-aligned cards sit at the right edge, and selected cards move left
                        // away from it.
                        normalX = resolvedWidth - cardWidth;
                        selectedX = normalX - selectionSpace;
                        break;

                    default:
                        normalX = 0;
                        // For left or any other gravity, cards sit at the left edge and selected
                        // ones move right.
                        selectedX = selectionSpace;
                        break;
                }

                int startY;
                // compute the top-left corner Y coord
                switch (gravityVert) {
                    case Gravity.CENTER_VERTICAL:
                        startY = (resolvedHeight - height) / 2;
                        break;

                    case Gravity.BOTTOM:
                        startY = resolvedHeight - height;
                        break;

                    default:
                        startY = 0;
                        break;
                }

                for (int i = 0; i < viewCount; ++i) {
                    View v = cardOwner.getChildAt(i);
                    AbstractCardView.LayoutParams lparams = (AbstractCardView.LayoutParams)v.getLayoutParams();

                    int posX = !lparams.isSelected ? normalX : selectedX;

                    if (setter != null && v.getVisibility() == View.VISIBLE) {
                        setter.setViewPosition(v, posX, startY);
                    } else {
                        lparams.x = posX;
                        lparams.y = startY;
                    }
                    // Every child advances Y by one step, hidden children included, so their slots
                    // stay reserved.
                    startY += vertOverlap;
                }
            }
        }

        if (size != null) {
            size.width = resolvedWidth;
            size.height = resolvedHeight;
        }
    }
}

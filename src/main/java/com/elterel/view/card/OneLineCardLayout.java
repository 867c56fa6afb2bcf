/*
 * Lays out all cards in one horizontal row, split into groups by groupBreak flags. It first sizes
 * the row with the minimum group spacing and overlap. If that is still wider than the parent, all
 * groups collapse into one. Any leftover width is then spread over overlap steps and group gaps,
 * up to their maxima. Placement walks the children left to right from a start X set by gravity,
 * and selected cards get a vertical offset.
 */
package com.elterel.view.card;

import android.view.Gravity;
import android.view.View;

public class OneLineCardLayout implements CardLayout {
    private static OneLineCardLayout sInstance;

    /**
     * Package-private constructor; other code gets the shared instance through getInstance.
     */
    OneLineCardLayout() {}

    public static OneLineCardLayout getInstance() {
        if (sInstance == null) {
            sInstance = new OneLineCardLayout();
        }
        return sInstance;
    }

    /**
     * Each group adds one full card, each gap between groups adds a spacing, and every other card
     * adds one overlap step, e.g. 2 groups, card 100, 5 cards, spacing 0 and overlap 25 give 200 +
     * 0 + 75 = 275.
     */
    private static int computeWidth(int groupCount, int cardWidth, int cardCount, int groupSpacing, int horzOverlap) {
        return (groupCount * cardWidth) + ((groupCount - 1) * groupSpacing) + (horzOverlap * (cardCount - groupCount));
    }

    @Override
    public void repositionCards(AbstractCardView<?> cardOwner, CardInfo cardInfo, int widthMeasureSpec, int heightMeasureSpec, ViewPositionSetter setter, Dimensions size) {
        int viewCount, width, height, resolvedWidth, resolvedHeight;
        int maxParentWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        viewCount = cardOwner.getCardCount();
        int cardWidth = cardInfo.cardWidth;
        int cardHeight = cardInfo.cardHeight;
        int selectionSpace = (int)(cardHeight * SELECTION_OFFSET);

        int horzOverlap = 0;
        boolean collapseGroups = false;
        int groupSpacing = 0;

        if (viewCount > 0) {
            int groupCount = cardInfo.getGroupCount();
            // compute initial width with minimal group spacing and card overlap
            groupSpacing = (int) (cardWidth * GROUP_HORZ_SPACING_MIN);
            horzOverlap = (int) (cardWidth * CARD_HORZ_OVERLAP_MIN);

            width = computeWidth(groupCount, cardWidth, viewCount, groupSpacing, horzOverlap);

            // Collapsing drops the extra full card per group, e.g. the 275 example shrinks to 100
            // + 4*25 = 200.
            if (width > maxParentWidth) {
                // too wide: ignore the group breaks and lay out as a single group
                groupCount = 1;
                collapseGroups = true;
                width = computeWidth(groupCount, cardWidth, viewCount, groupSpacing, horzOverlap);
            }

            int remainSpace = maxParentWidth - width;
            // Only positive leftover width is spread, so a single card or a still too wide
            // collapsed row keeps the minimum steps.
            if (remainSpace > 0 && viewCount > 1) {
                // A zero or negative group count skips the spreading, so the divisions below never
                // use it.
                if (groupCount >= 1) {
                    int otherCount = viewCount - groupCount;
                    int maxGroupSpacing = (int) (cardWidth * GROUP_HORZ_SPACING_MAX);
                    int maxHorzOverlap = (int) (cardWidth * CARD_HORZ_OVERLAP_MAX);

                    if (groupCount == 1) {
                        // With one group, all leftover width goes to the overlap steps, e.g.
                        // parent 400 and width 200 with five cards give 25 + 200/4 = 75.
                        horzOverlap += otherCount > 0 ? remainSpace / otherCount : 0;
                        horzOverlap = Math.min(horzOverlap, maxHorzOverlap);
                        width = computeWidth(groupCount, cardWidth, viewCount, groupSpacing, horzOverlap);
                    } else if (otherCount == 0) {
                        groupSpacing += (remainSpace / (groupCount - 1));
                        groupSpacing = Math.min(groupSpacing, maxGroupSpacing);
                        width = computeWidth(groupCount, cardWidth, viewCount, groupSpacing, horzOverlap);
                    } else {
                        // The leftover is split evenly over all group gaps and overlap steps
                        // before each is capped, e.g. two groups and five cards give 1 + 3 = 4
                        // gaps.
                        int gaps = (groupCount - 1) + otherCount;
                        int space = (remainSpace / gaps);
                        horzOverlap += space;
                        groupSpacing += space;
                        horzOverlap = Math.min(horzOverlap, maxHorzOverlap);
                        groupSpacing = Math.min(groupSpacing, maxGroupSpacing);
                        width = computeWidth(groupCount, cardWidth, viewCount, groupSpacing, horzOverlap);

                        // Capping can leave room unused; a single extra pass gives it to the
                        // overlap if that is still below its cap, otherwise to the group spacing.
                        remainSpace = maxParentWidth - width;
                        if (remainSpace > 0) {
                            int extraOverlap = 0;
                            int extraSpacing = 0;
                            if (horzOverlap < maxHorzOverlap) {
                                extraOverlap = remainSpace / otherCount;
                            } else if (groupSpacing < maxGroupSpacing) {
                                extraSpacing = remainSpace / (groupCount - 1);
                            }

                            if (extraOverlap + extraSpacing > 0) {
                                horzOverlap = Math.min(horzOverlap + extraOverlap, maxHorzOverlap);
                                groupSpacing = Math.min(groupSpacing + extraSpacing, maxGroupSpacing);
                                width = computeWidth(groupCount, cardWidth, viewCount, groupSpacing, horzOverlap);
                            }
                        }
                    }
                }
            }

            // The height always includes the selection space, so a shifted card fits.
            height = cardHeight + selectionSpace;
        } else {
            width = cardWidth;
            height = cardHeight + selectionSpace;
        }

        resolvedWidth = View.resolveSize(width, widthMeasureSpec);
        resolvedHeight = View.resolveSize(height, heightMeasureSpec);

        // skip positioning if it's impossible to calculate proper card positions
        boolean skipRelayout = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED;

        if (!skipRelayout) {
            viewCount = cardOwner.getChildCount();
            if (viewCount > 0) {
                int gravityHorz = cardOwner.getHorizontalGravity();
                int gravityVert = cardOwner.getVerticalGravity();

                int startX;
                // compute the top-left corner X coord
                switch (gravityHorz) {
                    case Gravity.CENTER_HORIZONTAL:
                        startX = (resolvedWidth - width) / 2;
                        break;

                    case Gravity.RIGHT:
                        startX = resolvedWidth - width;
                        break;

                    case Gravity.LEFT:
                    default:
                        startX = 0;
                        break;
                }

                int normalY, selectedY;
                // compute the top-left corner Y coord
                switch (gravityVert) {
                    case Gravity.CENTER_VERTICAL:
                        normalY = (resolvedHeight - cardHeight) / 2;
                        // Selected cards rise by the selection space, clamped so they never go
                        // above the top edge.
                        selectedY = Math.max(0, normalY - selectionSpace);
                        break;

                    case Gravity.BOTTOM:
                        normalY = resolvedHeight - cardHeight;
                        selectedY = Math.max(0, normalY - selectionSpace);
                        break;

                    default:
                        normalY = 0;
                        // With the cards at the top, a selected card moves down into the room below
                        // them, clamped to the bottom edge.
                        selectedY = Math.min(resolvedHeight - cardHeight, normalY + selectionSpace);
                        break;
                }

                for (int i = 0; i < viewCount; ++i) {
                    View v = cardOwner.getChildAt(i);
                    AbstractCardView.LayoutParams lparams = (AbstractCardView.LayoutParams)v.getLayoutParams();

                    // All cards share one start X sequence; only the Y differs for selected cards.
                    int posY = !lparams.isSelected ? normalY : selectedY;

                    if (setter != null && v.getVisibility() == View.VISIBLE) {
                        setter.setViewPosition(v, startX, posY);
                    } else {
                        lparams.x = startX;
                        lparams.y = posY;
                    }

                    // A break on this card puts the next card a full card width plus spacing away;
                    // once groups are collapsed, every card advances by the overlap step only.
                    if (lparams.groupBreak && !collapseGroups) {
                        startX += cardWidth + groupSpacing;
                    } else {
                        startX += horzOverlap;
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

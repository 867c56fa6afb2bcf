package com.elterel.common;

import android.graphics.Bitmap;

import java.util.Comparator;

/**
 * Defines generic card rendering and layout behavior for various game elements that display cards.
 * 
 * @param <Card>
 *            The class that represents a playing card value.
 */
public interface CardContext<Card> {
    /**
     * @return The width of a rendered card.
     */
    int getCardWidth();

    /**
     * @return The height of a rendered card.
     */
    int getCardHeight();

    /**
     * Gets a playing card bitmap that can be rendered onscreen.
     * 
     * @param card
     *            The card.
     * @return A bitmap that can be rendered onscreen.
     */
    Bitmap getCardBitmap(Card card);

    /**
     * @return A {@link Bitmap} that can be used to indicate card selection. It is also drawn by drop targets.
     */
    Bitmap getCardSelection();

    /**
     * Gets the back of a card.
     * 
     * @return The back of a card.
     */
    Bitmap getCardFaceDown();

    /**
     * @return The bitmap of a disabled card.
     */
    Bitmap getCardDisabled();

    /**
     * Determines whether a card is valid in this context.
     * 
     * @param card
     *            The card.
     * @return {@code true} if the card is valid in this context, or {@code false} if not.
     */
    boolean isValid(Card card);

    /**
     * Gets the group for a card.
     * 
     * @param card
     *            The card to get the group for.
     * @return The group.
     */
    int getCardGroup(Card card);

    /**
     * Gets the sequence of groups.
     * 
     * @return The groups in order.
     */
    int[] getGroupSequence();

    /**
     * @return The number of cards per group.
     */
    int getGroupCardCount();

    /**
     * Creates an array of cards with the given size.
     * 
     * @param size The size of the array to create.
     * @return The new array.
     */
    Card[] newCardArray(int size);

    /**
     * @return The comparator used to sort cards.
     */
    Comparator<Card> getCardComparator();
}

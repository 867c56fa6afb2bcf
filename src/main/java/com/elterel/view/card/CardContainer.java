/*
 * Keeps the cards one view shows, a list of the same cards in play order that can be shuffled, and
 * a bounded selection, and reports changes to its owner through Callback. Membership lives in an
 * EnumSet and the list changes only together with it, so both hold the same cards. Each card
 * change clears the selection before notifying, and picks whether the view animates, how new views
 * are shown and whether old views are dropped. The selection keeps insertion order and evicts the
 * oldest cards once more than the maximum are held.
 */
package com.elterel.view.card;

import android.view.View;

import com.elterel.common.CardContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

final class CardContainer<Card extends Enum<Card>> {
    /**
     * Appended on add, reordered only by shuffle.
     */
    private final List<Card> mShuffledCardList = new ArrayList<Card>();
    /**
     * EnumSet iterates in enum declaration order, which ofGroup relies on only before sorting.
     */
    private final EnumSet<Card> mInternalCardSet;
    private final CardContext<Card> mCardContext;

    /**
     * 0 until set, which evicts each selected card as soon as it is added.
     */
    private int mMaxSelectionCount;
    /**
     * Created on first selection; null means nothing was ever selected.
     */
    private LinkedList<Card> mSelectionList;
    private final Callback<Card> mCallback;

    public CardContainer(CardContext<Card> cardContext,
            Callback<Card> callback, Class<Card> cardClass) {
        mCardContext = cardContext;
        mCallback = callback;
        mInternalCardSet = EnumSet.noneOf(cardClass);
    }

    private boolean add(Card card) {
        // The list is touched only when the set really changed, so duplicates never enter it.
        if (mInternalCardSet.add(card)) {
            mShuffledCardList.add(card);
            return true;
        }
        return false;
    }

    private boolean addAll(Card[] cards) {
        // True if at least one card was new.
        boolean result = false;
        for (Card card : cards) {
            if (mInternalCardSet.add(card)) {
                mShuffledCardList.add(card);
                result = true;
            }
        }
        return result;
    }

    private boolean remove(Card card) {
        if (mInternalCardSet.remove(card)) {
            mShuffledCardList.remove(card);
            return true;
        }
        return false;
    }

    private boolean removeAll(Card[] cards) {
        boolean result = false;
        for (Card card : cards) {
            if (mInternalCardSet.remove(card)) {
                mShuffledCardList.remove(card);
                result = true;
            }
        }
        return result;
    }

    /**
     * Sizes are compared on distinct input cards, so duplicates don't matter. Example: set {A, B}
     * and input [A, A, B] give 2 and 2, both contained, so equal.
     */
    private boolean isEqual(Card[] cards) {
        if (mInternalCardSet.size() == new HashSet<Card>(Arrays.asList(cards)).size()) {
            for (Card card : cards) {
                if (!mInternalCardSet.contains(card)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Rebuilds in input order, skipping duplicates; returns false and changes nothing when the set
     * already matches.
     */
    private boolean replace(Card[] cards) {
        boolean cardsChanged = false;
        if (!isEqual(cards)) {
            mInternalCardSet.clear();
            mShuffledCardList.clear();
            for (Card card : cards) {
                add(card);
            }
            cardsChanged = true;
        }
        return cardsChanged;
    }

    void shuffle() {
        Collections.shuffle(mShuffledCardList);
    }

    private Card[] newCardArray(int size) {
        return mCardContext.newCardArray(size);
    }

    /**
     * Groups follow the group sequence, each sorted by the card comparator; cards whose group is
     * not in the sequence leave null slots at the end.
     */
    public Card[] orderedArray() {
        final Card[] array = newCardArray(count());

        int idx = 0;
        for (int group : mCardContext.getGroupSequence()) {
            idx += ofGroup(group, array, idx);
        }
        return array;
    }

    public Card[] shuffledArray() {
        return mShuffledCardList.toArray(newCardArray(mShuffledCardList.size()));
    }

    public int count() {
        return mInternalCardSet.size();
    }

    /**
     * Writes matching cards from startIndex, sorts only that slice and returns how many; the array
     * must have room. Example: startIndex 2 and a group of 3 fill slots 2 to 4.
     */
    public int ofGroup(int group, Card[] array, int startIndex) {
        int next = startIndex;
        for (final Card card : mInternalCardSet) {
            if (mCardContext.getCardGroup(card) == group) {
                array[next++] = card;
            }
        }
        int size = next - startIndex;
        if (size > 0) {
            Arrays.sort(array, startIndex, next, mCardContext.getCardComparator());
        }
        return size;
    }

    public boolean contains(Card card) {
        return mInternalCardSet.contains(card);
    }

    private void onCardsChanged(boolean animate, int visibilityForNewCards,
            boolean reset) {
        // Clearing first tells the owner about deselection before it rebuilds views.
        clearSelection();
        mCallback.onCardsChanged(animate, visibilityForNewCards, reset);
    }

    /**
     * Plain adds rebuild without animation and show new views at once.
     */
    public void addCard(Card card) {
        if (add(card)) {
            onCardsChanged(false, View.VISIBLE, false);
        }
    }

    public void addCards(Card[] cards) {
        if (addAll(cards)) {
            onCardsChanged(false, View.VISIBLE, false);
        }
    }

    /**
     * Hidden adds animate and create invisible views.
     */
    public void addCardHidden(Card card) {
        if (add(card)) {
            onCardsChanged(true, View.INVISIBLE, false);
        }
    }

    public void addCardsHidden(Card[] cards) {
        if (addAll(cards)) {
            onCardsChanged(true, View.INVISIBLE, false);
        }
    }

    public void removeCard(Card card) {
        if (remove(card)) {
            onCardsChanged(true, View.VISIBLE, false);
        }
    }

    public void removeCards(Card[] cards) {
        if (removeAll(cards)) {
            onCardsChanged(true, View.VISIBLE, false);
        }
    }

    public void setCards(Card[] cards) {
        if (replace(cards)) {
            // reset drops every view; an unchanged set only clears the selection.
            onCardsChanged(false, View.VISIBLE, true);
        } else {
            clearSelection();
        }
    }

    /**
     * Duplicates are rejected. The card is appended, then the oldest are evicted while over the
     * maximum. Example: max 2, [A, B], add C gives [B, C] with A deselected. With max 0 the new
     * card is selected and evicted at once, yet true is returned.
     */
    public boolean addToSelection(Card card) {
        if ((mSelectionList != null) && mSelectionList.contains(card)) {
            return false;
        }

        if (mSelectionList == null) {
            mSelectionList = new LinkedList<Card>();
        }
        mSelectionList.add(card);
        mCallback.onSelectCard(card, true);

        while (mSelectionList.size() > mMaxSelectionCount) {
            internalRemove(mSelectionList.getFirst());
        }
        mCallback.onSelectionChanged();
        return true;
    }

    /**
     * Does not fire onSelectionChanged, so callers can batch evictions into one notice.
     */
    private boolean internalRemove(Card card) {
        if ((mSelectionList != null) && mSelectionList.remove(card)) {
            mCallback.onSelectCard(card, false);
            return true;
        }
        return false;
    }

    public boolean removeFromSelection(Card card) {
        if (internalRemove(card)) {
            mCallback.onSelectionChanged();
            return true;
        }
        return false;
    }

    public void clearSelection() {
        // No callbacks fire when nothing is selected.
        if ((mSelectionList != null) && !mSelectionList.isEmpty()) {
            for (Card card : mSelectionList) {
                mCallback.onSelectCard(card, false);
            }
            mSelectionList.clear();
            mCallback.onSelectionChanged();
        }
    }

    public int getMaxSelectionCount() {
        return mMaxSelectionCount;
    }

    public void setMaxSelectionCount(int maxSelectionCount) {
        mMaxSelectionCount = maxSelectionCount;
    }

    public boolean isSelectionFull() {
        // True only once the list exists and holds exactly the maximum.
        return (mSelectionList != null)
                && (mSelectionList.size() == mMaxSelectionCount);
    }

    public Card[] getSelection() {
        // A new array, oldest first; empty if nothing was ever selected.
        return (mSelectionList != null) ? mSelectionList.toArray(newCardArray(mSelectionList.size()))
                : newCardArray(0);
    }

    public boolean selectionContains(Card card) {
        return mSelectionList != null && mSelectionList.contains(card);
    }

    // //////////////////////////////////////////
    // ////// INTERFACES ///////////////////////
    // //////////////////////////////////////////

    public interface Callback<Card> {
        /**
         * Called once per card whose selected state flips, before the batch's onSelectionChanged.
         */
        void onSelectCard(Card card, boolean selected);

        void onSelectionChanged();

        /**
         * animate slides views from old places; visibilityForNewCards is given to views created
         * for added cards; reset drops all existing views first.
         */
        void onCardsChanged(boolean animate, int visibilityForNewCards,
                boolean reset);

    }
}

/*
 * Bridges the generic card-rendering interface to this game. Bitmaps and sizes come from the
 * static CardManager, while grouping and ordering are read from the settings on every call, so a
 * settings change applies at once. The only state held here is the trump suit, which both
 * getCardGroup and getGroupSequence pass on, so it should be set before either is asked. One
 * lazily created instance is shared.
 */
package com.elterel.fenlelia.common;

import android.graphics.Bitmap;

import com.elterel.common.CardContext;
import com.elterel.fenlelia.resources.CardManager;
import com.elterel.fenlelia.settings.FenleliaSettings;

import fenlelia.cards.Card;

import java.util.Comparator;

public final class FenleliaCardContext implements CardContext<Card> {
    /**
     * Stays 0 until setTrumpSuit is called.
     */
    private int mTrumpSuit;

    private FenleliaCardContext() {
    }

    @Override
    public Bitmap getCardBitmap(Card card) {
        // Returns null until CardManager has a published instance.
        return CardManager.getCardBitmap(card);
    }

    @Override
    public Bitmap getCardFaceDown() {
        return CardManager.getCardFaceDown();
    }

    @Override
    public int getCardWidth() {
        return CardManager.getCardWidth();
    }

    @Override
    public int getCardHeight() {
        return CardManager.getCardHeight();
    }

    @Override
    public Bitmap getCardDisabled() {
        return CardManager.getCardDisabled();
    }

    @Override
    public Bitmap getCardSelection() {
        return CardManager.getCardSelection();
    }

    @Override
    public boolean isValid(Card card) {
        return Card.isValid(card);
    }

    @Override
    public int getCardGroup(Card card) {
        return FenleliaSettings.getCardGrouping().getCardGroup(card, mTrumpSuit);
    }

    @Override
    public int[] getGroupSequence() {
        // The sequence depends on both the trump suit and the card order currently chosen in
        // settings.
        return FenleliaSettings.getCardGrouping().getGroupSequence(mTrumpSuit, FenleliaSettings.getCardOrder());
    }

    @Override
    public Comparator<Card> getCardComparator() {
        return FenleliaSettings.getCardOrder();
    }

    @Override
    public int getGroupCardCount() {
        return FenleliaSettings.getCardGrouping().groupCardCount;
    }

    /**
     * Created on first call without synchronization.
     */
    public static FenleliaCardContext getInstance() {
        if (sInstance == null) {
            sInstance = new FenleliaCardContext();
        }

        return sInstance;
    }

    @Override
    public Card[] newCardArray(int size) {
        return new Card[size];
    }

    public int getTrumpSuit() {
        return mTrumpSuit;
    }

    public void setTrumpSuit(int trumpSuit) {
        this.mTrumpSuit = trumpSuit;
    }

    private static FenleliaCardContext sInstance;
}

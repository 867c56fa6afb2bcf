/*
 * Declares the four kinds of card image a resource can supply, each with the asset name or names
 * it is loaded under and with exact scaling. CARDS needs one name per card, generated in
 * Card.CARDS order so that index i names Card.CARDS[i]. ALL lists every kind for loaders that must
 * cover all of them.
 */
package com.elterel.fenlelia.resources;

import com.elterel.resources.AbstractResourceType;

import fenlelia.cards.Card;

public final class CardResourceType {
	public static final AbstractResourceType CARDS;
	public static final AbstractResourceType SHIRT = new AbstractResourceType("SHIRT", "cards_back", AbstractResourceType.SCALE_EXACTLY);
	public static final AbstractResourceType SELECTED = new AbstractResourceType("SELECTED", "cards_selected", AbstractResourceType.SCALE_EXACTLY);
	public static final AbstractResourceType DISABLED = new AbstractResourceType("DISABLED", "cards_disabled", AbstractResourceType.SCALE_EXACTLY);
	public static final AbstractResourceType[] ALL;

	private CardResourceType() {
	}

	static {
		String[] suits = new String[] {"spades", "clubs", "diamonds", "hearts"};
		String[] ranks = new String[] {"2", "3", "4", "5", "6", "7", "8", "9", "10", "jack", "queen", "king", "ace"};

		// For example, a card with suit 2 and rank 9 gets the name "card_diamonds_jack".
		CARDS = new AbstractResourceType("CARDS", buildCardNames("card_%s_%s", suits, ranks), AbstractResourceType.SCALE_EXACTLY);
		// SHIRT, SELECTED and DISABLED are already set by their field initializers, which run
		// before this block, so ALL holds no nulls.
		ALL = new AbstractResourceType[] {CARDS, SHIRT, SELECTED, DISABLED};
	}

	/**
	 * card.suit must be 0 to 3 and card.rank 0 to 12, or the table lookup throws.
	 */
	private
	static
	final
	String[]
	buildCardNames(String
	mask , String[] suits, String[] ranks) {
		// One name for each entry of Card.CARDS, in the same order.
		String[] result = new String[Card.CARDS.length];
		for (int i = 0, j = result.length; i < j; i++) {
			Card card = Card.CARDS[i];
			result[i] = String.format(mask, suits[card.suit], ranks[card.rank]);
		}

		return result;
	}
}

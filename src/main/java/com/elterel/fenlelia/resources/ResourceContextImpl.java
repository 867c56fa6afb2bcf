/*
 * Exposes the card image types and the registered resources to the market component, delegating
 * the count and lookups to the shared CardResourceManager.
 */
package com.elterel.fenlelia.resources;

import com.elterel.market.ResourceContext;
import com.elterel.resources.AbstractResource;
import com.elterel.resources.AbstractResourceType;

import fenlelia.cards.Card;

public class ResourceContextImpl implements ResourceContext {

	@Override
	public String[] getSampleCardNames() {
		// Four sample cards, one per suit, whose asset names are looked up in CARDS using each
		// card's ordinal as the index.
		final Card[] cards = new Card[] {Card.SIX_OF_SPADES, Card.QUEEN_OF_CLUBS, Card.KING_OF_HEARTS, Card.ACE_OF_DIAMONDS};
		final String[] result = new String[cards.length];
		for (int i = 0; i < result.length; ++i) {
			result[i] = CardResourceType.CARDS.getName(cards[i].ordinal());
		}

		return result;
	}

	@Override
	public AbstractResourceType getCardsResourceType() {
		return CardResourceType.CARDS;
	}

	@Override
	public AbstractResourceType getShirtResourceType() {
		return CardResourceType.SHIRT;
	}

	@Override
	public int resCount() {
		return CardResourceManager.getInstance().count();
	}

	@Override
	public AbstractResource getResource(int index) {
		return CardResourceManager.getInstance().get(index);
	}

	private static final long serialVersionUID = 192353352937706122L;
}

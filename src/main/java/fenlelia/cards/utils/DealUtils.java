/*
 * Rejects a deal when any of the four suit counters, indexed by each card's suit, reaches five;
 * the list form converts to an array and delegates.
 */
package fenlelia.cards.utils;

import fenlelia.cards.Card;

import java.util.List;

public class DealUtils {
	
	private DealUtils() {}

	public static boolean isDealValid(Card[] cards) {
		int[] suits = new int[4];
		for (Card c : cards) {
			suits[c.suit] += 1;
		}

		return !(suits[0] >= 5 || suits[1] >= 5 || suits[2] >= 5 || suits[3] >= 5);
	}

	public static boolean isDealValid(List<Card> cards) {
		return isDealValid(cards.toArray(new Card[cards.size()]));
	}
}

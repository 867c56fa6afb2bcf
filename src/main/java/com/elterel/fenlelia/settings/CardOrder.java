/*
 * Compares cards by Card's own compareTo, with DESCENDING swapping the operands to reverse it.
 * CardGrouping's rank modes also switch on this value to pick their group sequence.
 */
package com.elterel.fenlelia.settings;

import fenlelia.cards.Card;

import java.util.Comparator;

public enum CardOrder implements Comparator<Card> {
	ASCENDING {
		@Override
		public int compare(Card lhs, Card rhs) {
			return lhs.compareTo(rhs);
		}
	},
	
	DESCENDING {
		@Override
		public int compare(Card lhs, Card rhs) {
			return rhs.compareTo(lhs);
		}
	};
	
	@Override
	public abstract int compare(Card lhs, Card rhs);
}

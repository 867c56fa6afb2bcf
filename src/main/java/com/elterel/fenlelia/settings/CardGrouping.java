/*
 * Maps each card to a group index and gives the order in which those groups are laid out, for the
 * hand-sorting modes. Suit modes group by card.suit into 4 groups, while rank modes group by
 * card.rank into 13. The trump-rank modes add a fourteenth group, index 13, that holds every
 * trump-suit card, so groupCount is 14 there. getGroupSequence takes the user's CardOrder, which
 * decides whether rank groups run up or down.
 */
package com.elterel.fenlelia.settings;

import fenlelia.cards.Card;

public enum CardGrouping {
	BY_SUIT(4, 13) {
		@Override
		public int getCardGroup(Card card, int trumpSuit) {
			return card.suit;
		}
		
		@Override
		public int[] getGroupSequence(int trumpSuit, CardOrder cardOrder) {
			return new int[] { 0, 1, 2, 3 };
		}
	},
	
	BY_SUIT_TRUMP_LEFT(4, 13) {
		@Override
		public int getCardGroup(Card card, int trumpSuit) {
			return card.suit;
		}
		
		@Override
		public int[] getGroupSequence(int trumpSuit, CardOrder cardOrder) {
			int[] result = { 0, 1, 2, 3 };
			
			if (trumpSuit != 0) {
				// Shifts the suits below trumpSuit one slot right, then puts trump first; for
				// trumpSuit 2, {0,1,2,3} becomes {0,0,1,3}, then {2,0,1,3}.
				for (int i = trumpSuit; i > 0; i--) {
					result[i] = result[i - 1];
				}
				result[0] = trumpSuit;
			}
			
			return result;
		}
	},
	
	BY_SUIT_TRUMP_RIGHT(4, 13) {
		@Override
		public int getCardGroup(Card card, int trumpSuit) {
			return card.suit;
		}
		
		@Override
		public int[] getGroupSequence(int trumpSuit, CardOrder cardOrder) {
			int[] result = { 0, 1, 2, 3 };
			
			if (trumpSuit != 3) {
				// Shifts the suits above trumpSuit one slot left, then puts trump last; for
				// trumpSuit 1, {0,1,2,3} becomes {0,2,3,3}, then {0,2,3,1}.
				for (int i = trumpSuit; i < 3; i++) {
					result[i] = result[i + 1];
				}
				result[3] = trumpSuit;
			}
			
			return result;
		}
	},
	
	BY_RANK(13, 4) {
		@Override
		public int getCardGroup(Card card, int trumpSuit) {
			return card.rank;
		}
		
		@Override
		public int[] getGroupSequence(int trumpSuit, CardOrder cardOrder) {
			switch (cardOrder) {
			case ASCENDING:
				return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
			case DESCENDING:
			default:
				return new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 };
			}
		}
	},
	
	BY_RANK_TRUMP_LEFT(14, 13) {
		@Override
		public int getCardGroup(Card card, int trumpSuit) {
			// Trump-suit cards leave their rank group for group 13, so rank groups hold only
			// non-trump cards.
			return (card.suit == trumpSuit) ? 13 : card.rank;
		}
		
		@Override
		public int[] getGroupSequence(int trumpSuit, CardOrder cardOrder) {
			switch (cardOrder) {
			case ASCENDING:
				// Group 13, the trump group, leads in both orders; only the rank groups reverse.
				return new int[] { 13, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
			case DESCENDING:
			default:
				return new int[] { 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 };
			}
		}
	},
	
	BY_RANK_TRUMP_RIGHT(14, 13) {
		@Override
		public int getCardGroup(Card card, int trumpSuit) {
			return (card.suit == trumpSuit) ? 13 : card.rank;
		}
		
		@Override
		public int[] getGroupSequence(int trumpSuit, CardOrder cardOrder) {
			switch (cardOrder) {
			case ASCENDING:
				return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
			case DESCENDING:
			default:
				// The trump group stays last in both orders.
				return new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 13 };
			}
		}
	};
	
	public final int groupCount;
	public final int groupCardCount;
	
	private CardGrouping(int groupCount, int groupCardCount) {
		this.groupCount = groupCount;
		this.groupCardCount = groupCardCount;
	}
	
	public abstract int getCardGroup(Card card, int trumpSuit);
	public abstract int[] getGroupSequence(int trumpSuit, CardOrder cardOrder);
}

/*
 * Holds the state of one card game: each player's hand, the table cards with the player who put
 * each one, the deck and the trump card. The constructor shuffles the deck and takes its last card
 * as trump. init must deal before any method reads hands. Cards move between hands and the table
 * through putCardOnTable, take and clearTable, while fillHands tops hands up to six from the
 * deck's front. The query methods turn this state into allowed moves, the first player and whether
 * the game is over.
 */
package com.elterel.fenlelia.screens.multiplayer;

import com.elterel.multiplayer.api.Player;
import com.elterel.multiplayer.api.RoomPlayers;

import fenlelia.cards.Card;
import fenlelia.cards.utils.DealUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FenleliaGame {

	/**
	 * A HashMap keyed by Player, so lookups rely on Player's equals and hashCode.
	 */
	Map<Player, LinkedList<Card>> hands; 
	LinkedList<Card> table;
	/**
	 * Runs parallel to table: entry i is the player who put table card i.
	 */
	LinkedList<Player> tableHistory;
	LinkedList<Card> deck;
	/**
	 * The deck's last card, so it is dealt only after every other card.
	 */
	Card trumpCard;

	public FenleliaGame() {
		deck = generateDeck();
		trumpCard = deck.getLast();
	}
	
	private LinkedList<Card> generateDeck() {
		// reshuffle until the first two deals are valid
		LinkedList<Card> randomized;
		// Retries whole shuffles until DealUtils accepts cards 0–5 and 6–11. subList's end index
		// is exclusive.
		do {
			Random random = new Random();
			ArrayList<Card> cards = new ArrayList<>();
			for (Card card : Card.CARDS_36) {
				cards.add(card);
			}
			randomized = new LinkedList<>();
			// Each step moves a uniformly chosen remaining card to the end, so every order is
			// equally likely.
			while (randomized.size() < Card.CARDS_36.length) {
				randomized.add(cards.remove(random.nextInt(cards.size())));
			}
		} while (!DealUtils.isDealValid(randomized.subList(0, 6)) || !DealUtils.isDealValid(randomized.subList(6, 12)));
		return randomized;
	}
	
	public void init(RoomPlayers players) {
		// Hands are dealt in room order from the creator, six cards each from the deck's front.
		// Hands, table and history are created afresh here.
		if (players.getCreator() == null)
			throw new IllegalStateException("Room should have creator first");

		this.hands = new HashMap<>();
		this.table = new LinkedList<Card>();
		this.tableHistory = new LinkedList<>();
		for (Player p : players.listFrom(players.getCreator())) {
			LinkedList<Card> hand = new LinkedList<Card>();
			hands.put(p, hand);
			for(int i = 0; i < 6; i++)
				hand.add(deck.removeFirst());
		}
	}
    
    public Player getFirstTurn(Player creator) {
        Player highestHand = creator;
        for (Player p : hands.keySet()) {
            if(p == highestHand)
                continue;
            if (compareHands(hands.get(highestHand), hands.get(p)) > 0) {
                highestHand = p;
            }
        }
        return highestHand;
    }
    
    /**
     * The comparator puts trumps first, lowest trump rank first, then non-trumps from the highest
     * rank down. Sorted hands are compared card by card, and a positive result picks hand2. So a
     * trump beats no trump, a lower trump beats a higher one, and without trumps the higher card
     * wins: trump 10 against trump 6 gives 4, which picks the trump-6 hand.
     */
    private int compareHands(LinkedList<Card> hand1, LinkedList<Card> hand2) {
        Comparator<Card> c = new Comparator<Card>() {
            
            @Override
            public int compare(Card lhs, Card rhs) {
                if (lhs.suit == trumpCard.suit) {
                    if(rhs.suit == trumpCard.suit)
                        return lhs.rank - rhs.rank;
                    return -1;
                }
                if(rhs.suit == trumpCard.suit)
                    return 1;
                return rhs.rank - lhs.rank;
            }
        };

        ArrayList<Card> h1 = new ArrayList<Card>(hand1);
        ArrayList<Card> h2 = new ArrayList<Card>(hand2);
        Collections.sort(h1, c);
        Collections.sort(h2, c);
        Iterator<Card> i1 = h1.iterator();
        Iterator<Card> i2 = h2.iterator();
        
        int compare = 0;
        while(i1.hasNext() && i2.hasNext()) {
            compare = c.compare(i1.next(), i2.next());
            if(compare != 0) {
                return compare;
            }
        }
        // Reaching here means every compared pair tied, so the hands count as equal even if one is
        // longer.
        return compare;
    }

	public boolean isWinner(Player player) {
		// An empty hand means the player has won. The player must have an entry in hands.
		return hands.get(player).isEmpty();
	}

	///////////////////////////////////////////////////////
	// Helper methods to set up game state
	///////////////////////////////////////////////////////

	void setTrumpCard(Card trump) {
		this.trumpCard = trump;
	}

	void setHand(Player player, Card ... cards) {
		hands.put(player, new LinkedList<Card>(Arrays.asList(cards)));
	}

	/**
	 * Replaces only the table cards; tableHistory stays as it is.
	 */
	void setTable(Card ... cards) {
		this.table.clear();
		this.table.addAll(Arrays.asList(cards));
	}

	/////////////////////////////////////////////////////
	// Read methods
	/////////////////////////////////////////////////////
	
	public Card[] getHand(Player player) {
		LinkedList<Card> result = hands.get(player);
		// Returns a new array, so changes to it do not reach the hand.
		return result.toArray(new Card[result.size()]);
	}


	public int getDeckSize() {
		return deck.size();
	}

    /**
     * Tops each hand up to six in room order from senderOfMsg while the deck lasts, and records
     * only players who got cards. Example: hands of 4 and 6 with 3 cards in the deck give the
     * first player 2 cards and leave the other out of the map.
     */
    public LinkedHashMap<Player, List<Card>> fillHands(Player senderOfMsg, RoomPlayers players) {
        // ensure the sending order to facilitate animation
        LinkedHashMap<Player, List<Card>> dealed = new LinkedHashMap<Player, List<Card>>();
        for (Player p : players.listFrom(senderOfMsg)) {
            ArrayList<Card> dealedHand = null;
            LinkedList<Card> hand = hands.get(p);
            while (hand.size() < 6 && !deck.isEmpty()) {
                Card card = deck.removeFirst();
                hand.add(card);
                if (dealedHand == null) {
                    dealedHand = new ArrayList<Card>();
                    dealed.put(p, dealedHand);
                }
                dealedHand.add(card);
            }
        }

        return dealed;
    }

	public LinkedList<Card> getTable() {
		// Returns the live list, so a caller that changes it changes the game.
		return table;
	}

    public boolean isGameOver() {
        // The game is over when the deck and table are empty and at most one hand still holds
        // cards.
        boolean gameOver = deck.isEmpty() && table.isEmpty();
        if (gameOver) {
            int handsWithCards = 0;
            for (LinkedList<Card> h : hands.values()) {
                if (h.size() > 0)
                    handsWithCards++;
            }
            gameOver &= handsWithCards <= 1;
        }

        return gameOver;
    }

    public boolean isGameOver(Player player) {
        return deck.isEmpty() && hands.get(player).isEmpty();
    }

    public boolean canFillHands() {
        for (Map.Entry<Player, LinkedList<Card>> e : hands.entrySet()) {
            // Returns at the first hand below six cards: true if the deck still has cards, false
            // if it is empty.
            if (e.getValue().size() < 6)
                return !deck.isEmpty();
        }
        return false;
    }

	/////////////////////////////////////////////////////////////
	// Game play methods
	/////////////////////////////////////////////////////////////

    public void putCardOnTable(Card card, Player player) {
        // table and tableHistory grow together, which keeps their entries aligned.
        hands.get(player).remove(card);
        table.add(card);
        tableHistory.add(player);
    }

    public void take(Player player) {
        // The taker gets every table card, then the table and its history are emptied.
        hands.get(player).addAll(table);
        clearTable();
    }

    public void clearTable() {
        table.clear();
        tableHistory.clear();
    }

	//////////////////////////////////////////////////////////////
	/// Fenlelia specific logic
	//////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        return "FenleliaGame: " + "table=" + table + " hands: " + hands + " deck: " + deck;
    }

    public Card[] getValidCardsToAttack(Player player) {
        Card[] cards;
        if (table.isEmpty()) {
            // An empty table allows any card. Otherwise only cards that share a rank with a table
            // card count, and a hand card is listed once for each table card it matches.
            cards = hands.get(player).toArray(new Card[0]);
        } else {
            LinkedList<Card> hand = hands.get(player);
            ArrayList<Card> result = new ArrayList<>();
            for (Card tc : table) {
                for (Card hc : hand) {
                    if (tc.rank == hc.rank) {
                        result.add(hc);
                    }
                }
            }
            cards = result.toArray(new Card[result.size()]);
        }
        return cards;
    }

    public Card[] getValidCardsToDefend(Card card, Player player) {
        ArrayList<Card> result = new ArrayList<>();
        for (Card c:hands.get(player)) {
            // Card.beatsCard decides each card using the trump suit, and hand order is kept.
            if (Card.beatsCard(c, card, trumpCard.suit)) {
                result.add(c);
            }
        }
        return result.toArray(new Card[result.size()]);
    }

    public boolean canAttackMore(Player whom) {
        // we have 6 places to put card
        // so every player should have card to defend every card
        // which will go to this player table

        // the minimal way is calculate number of cards
        // placed on player table minus number of cards placed not for that player
        // that way we will got number of free places on the table
        int attackCount = 0;
        int defendCount = 0;
        for (Player p : tableHistory) {
            if (p.equals(whom))
                defendCount++;
            else
                attackCount++;
        }
        // Example: history [A, W, A] with W holding 2 cards gives 2 attacks and 1 defence. Since 2
        // < 6 and 2 < 3, more may be attacked.
        return attackCount < 6 && attackCount < hands.get(whom).size() + defendCount;
    }
}

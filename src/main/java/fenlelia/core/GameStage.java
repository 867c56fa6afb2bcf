package fenlelia.core;

import com.elterel.fenlelia.settings.FenleliaSettings;

import fenlelia.cards.Card;
import fenlelia.cards.CardState;
import fenlelia.cards.Deal;
import fenlelia.cards.ReplayableDeal;
import fenlelia.cards.utils.DealUtils;
import fenlelia.serialization.GameReader;
import fenlelia.serialization.GameWriter;
import fenlelia.serialization.Serializable;

import java.io.IOException;

/**
 * Each stage moves through the Step values in order. Every method sets state.step to the next step
 * it expects.
 */
public enum GameStage {
	
	DEAL() {
		@Override
		Deal makeTurn(GameState state) {
			Deal deal = new Deal();
			/*Player who was previously attacking deals first
			 * If the game is just starting, the player with the smallest trump attacks first
			 * */
			if (state.attackedLastTurn == CardState.PLAYER1) {
				deal.firstPlayerDeal = state.cardMap.deal(CardState.PLAYER1);
				deal.secondPlayerDeal = state.cardMap.deal(CardState.PLAYER2);
			} else {
				deal.secondPlayerDeal = state.cardMap.deal(CardState.PLAYER2);
				deal.firstPlayerDeal = state.cardMap.deal(CardState.PLAYER1);
			}
			if (state.attackedLastTurn == CardState.NONE) {
				state.bFirstPlayerTurn = true;
				// NUMBER_OF_RANKS starts above every rank. If neither hand holds a trump, both
				// values stay at NUMBER_OF_RANKS and player one attacks.
				int leastTrumpFirstDeal = Card.NUMBER_OF_RANKS;
				for (Card card : deal.firstPlayerDeal)
					if (card.rank < leastTrumpFirstDeal && card.suit == state.trumpSuit)
						leastTrumpFirstDeal = card.rank;
				int leastTrumpSecondDeal = Card.NUMBER_OF_RANKS;
				for (Card card : deal.secondPlayerDeal)
					if (card.rank < leastTrumpSecondDeal && card.suit == state.trumpSuit)
						leastTrumpSecondDeal = card.rank;
				if (leastTrumpSecondDeal < leastTrumpFirstDeal)
					state.bFirstPlayerTurn = false;
				// Once the attacker is chosen, attackedLastTurn is no longer NONE, so later deals
				// skip this trump check.
				state.attackedLastTurn = state.getAttackingPlayerState();
			}						
			state.step = Step.AFTER_TURN;
			return deal;
		}

		@Override
		void afterTurn(GameState state, Object turn) {
			state.cardMap.transferCardsToState(((Deal)turn).firstPlayerDeal, CardState.PLAYER1);
			// tell each controller how many cards its opponent drew
			state.secondPlayerController.opponentDrewCards(((Deal)turn).firstPlayerDeal.length);
			state.cardMap.transferCardsToState(((Deal)turn).secondPlayerDeal, CardState.PLAYER2);
			state.firstPlayerController.opponentDrewCards(((Deal)turn).secondPlayerDeal.length);				
			state.step = Step.SWITCH_TURN;
		}

		@Override
		SwitchParams switchTurn(GameState state) {
			SwitchParams switchParams = new SwitchParams(DEAL);
			// If a player has no cards left and the deck is empty the round is over
			if ((state.cardMap.countCardsInState(CardState.PLAYER1) != 0 &&
				state.cardMap.countCardsInState(CardState.PLAYER2) != 0)
				|| state.cardMap.countCardsInState(CardState.DECK) != 0)
				switchParams.nextStage = ATTACK;
			else
				switchParams.nextStage = END_ROUND;
			state.step = Step.AFTER_STAGE;
			return switchParams;
		}
	},
	ATTACK() {
		@Override
		void beforeStage(GameState state) {
			// A new attack starts with no failed defence and no throw-in allowance.
			state.bDefenceSuccessful = true;
			state.bNowAttacking = true;
			state.bAttackEnded = false;
			state.numberOfAdditionalCards = 0;
			state.step = Step.BEFORE_TURN;
		}
		@Override
		void beforeTurn(GameState state) {
			state.bWantToReflect = false;
			state.step = Step.MAKE_TURN;
		}

		@Override
		Card makeTurn(GameState state) {
			Card chosenCard;			
			if (state.bNowAttacking)
				chosenCard = state.getAttackingController().makeMove(true, state.bDefenceSuccessful, state.getAttackingPlayerState(), state);
			else {
				chosenCard = state.getDefendingController().makeMove(false, state.bDefenceSuccessful, state.getDefendingPlayerState(), state); 
				// REFLECT is only a signal from makeMove. The actual card to reflect with is
				// requested separately.
				if (chosenCard == Card.REFLECT) {
					state.bWantToReflect = true;
					chosenCard = state.getDefendingController().chooseReflectionCard(state.getDefendingPlayerState(), state);
				}
			}
			state.step = Step.VALIDATE_TURN;
			return chosenCard;	
		}
		@Override
		boolean validateTurn(GameState state, Object stateTurn) {
			boolean bTurnValid = false;
			Card chosenCard = (Card) stateTurn;
			if (!Card.isValid(chosenCard)) {
				// A pass (not a valid card) is allowed for the defender, who then takes the cards.
				// The attacker may pass only once the board is non-empty, so the first attack card
				// cannot be skipped.
				if (!state.bNowAttacking || state.cardMap.countCardsInState(CardState.BOARD) != 0)
					bTurnValid = true;					
			} else {
				if (state.bNowAttacking && state.cardMap.isCardInState(chosenCard, state.getAttackingPlayerState())) {
					// if there are cards on the board only put cards of matching rank 
					if (state.cardMap.countCardsInState(CardState.BOARD) != 0 && 
						!state.cardMap.isRankInState(chosenCard.rank, CardState.BOARD))
						bTurnValid = false;
					else
						bTurnValid = true;
				} else if (!state.bNowAttacking && Card.beatsCard(chosenCard, state.activeCard, state.trumpSuit)
						&& state.cardMap.isCardInState(chosenCard, state.getDefendingPlayerState())) {
					bTurnValid = true;
				} else if (state.bWantToReflect && state.bReflectionAllowed && !state.bNowAttacking 
						&& state.cardMap.isCardInState(chosenCard, state.getDefendingPlayerState()) 
						&& state.canReflect() && chosenCard.rank == state.cardMap.possibleReflectionRank()) {
					bTurnValid = true;
				}					
			}
			// The REFLECT step runs only when the defender asked to reflect, whether or not the
			// card was accepted.
			if (state.bWantToReflect)
				state.step = Step.REFLECT;
			else
				state.step = Step.AFTER_TURN;
			return bTurnValid;
		}

		@Override
		void reflect(GameState state) {
			// switch the players recorded in the attack history
			state.attackHistory.changePlayersTo(state.getCurrentPlayerState());
			state.step = Step.AFTER_TURN;
		}

		@Override
		void afterTurn(GameState state, Object stateTurn) {
			// Only an attacker's card becomes the card to beat. Defence cards never change
			// activeCard.
			if (state.bNowAttacking)
				state.activeCard = (Card) stateTurn;
			if (Card.isValid((Card)stateTurn)) {
				state.cardMap.transferCardToState((Card)stateTurn, CardState.BOARD);
				if (!state.bDefenceSuccessful) {
					// After a failed defence, each card the attacker adds uses up one allowed
					// throw-in. The attack ends when the count reaches zero.
					state.numberOfAdditionalCards--;
					if (state.numberOfAdditionalCards <= 0)
						state.bAttackEnded = true;
				} else if (state.bReflectionAllowed && state.bWantToReflect) {
					// Reflecting swaps the roles: the defender becomes the attacker.
					state.bFirstPlayerTurn = !state.bFirstPlayerTurn;
					state.bNowAttacking = !state.bNowAttacking;
					// put the reflecting card on the board
					state.cardMap.transferCardToState((Card)stateTurn, CardState.BOARD);
				}
			} else {
				if (!state.bNowAttacking) {
					state.bDefenceSuccessful = false;
					if (state.cardMap.countCardsInState(state.getAttackingPlayerState().getOpponentState()) > 1) {  // if the defender has more than one card left the attacker may add more cards
						// The board holds attack and defence cards in pairs, plus the one card the
						// defender gave up on. For example, 5 board cards gives (5 + 1) / 2 = 3
						// attack cards.
						int numCardsInAttack = (state.cardMap.countCardsInState(CardState.BOARD) + 1)/2;
						int defenderHandSize = state.cardMap.countCardsInState(state.getAttackingPlayerState().getOpponentState());
						
						// Caps further throw-ins by both the defender's hand and six attack cards
						// in total. For example, with 3 cards on the board (2 attack cards) and 5
						// in the defender's hand, min(5, 6 - 2) - 1 gives 3. A value of 0 or less
						// still lets the attacker add one card, because the attack only ends after
						// the decrement, unless the attack is already full (below).
						state.numberOfAdditionalCards = Math.min(defenderHandSize, 6 - numCardsInAttack) - 1;
						// Six attack cards (five while the discard pile is empty, as in switchTurn)
						// are the most an attack takes.
						if (numCardsInAttack >= 6 || (numCardsInAttack >= 5 && state.cardMap.countCardsInState(CardState.DISCARD) == 0))
							state.bAttackEnded = true;
					} else 
						state.bAttackEnded = true;  // if this is his last card, the attack ends immediately
				}
				else 
					state.bAttackEnded = true;
			}
			state.step = Step.SWITCH_TURN;
		}

		@Override
		SwitchParams switchTurn(GameState state) {
			SwitchParams switchParams = new SwitchParams(ATTACK);
			// The attack ends when the board is full (12 cards, or 10 while the discard pile is still empty),
			// when a player is left without cards after a successful defence, or when the attack was ended


			if (state.cardMap.countCardsInState(CardState.BOARD) == 12 ||   
				(state.cardMap.countCardsInState(CardState.BOARD) == 10 && 
				state.cardMap.countCardsInState(CardState.DISCARD) == 0)|| 
				(!state.bNowAttacking && state.bDefenceSuccessful && 
				(state.cardMap.countCardsInState(CardState.PLAYER1) == 0 ||
				state.cardMap.countCardsInState(CardState.PLAYER2) == 0)) ||
				state.bAttackEnded ) {
				// if attack ends refill hands and start over attacking
				switchParams.nextStage = DEAL;
				state.step = Step.AFTER_STAGE;
			} else {						
				// either the defender beats the next unbeaten card or the turn passes to the other side
				if (state.bDefenceSuccessful || !state.bNowAttacking) {
					// The defender goes on beating any remaining unbeaten attack cards before the
					// turn returns to the attacker.
					if (state.bDefenceSuccessful && !state.bNowAttacking && state.attackHistory.getFirstUnbeatenCard() != Card.NONE) 
						state.activeCard = state.attackHistory.getFirstUnbeatenCard();
					else 
						state.bNowAttacking = !state.bNowAttacking;
				}
				state.step = Step.BEFORE_TURN;
				// Returning null keeps play in ATTACK for another turn instead of leaving the
				// stage.
				return null;
			}	
			return switchParams;
		}
		@Override
		void afterStage(GameState state) {
			// The attacker must be recorded before the board is cleared, because DEAL uses it to
			// decide who draws first.
			state.attackedLastTurn = state.getAttackingPlayerState();				
			CardState collector = state.getWhoCollectsCards();
			// Cards collected from the board
			state.cardMap.transferStateToState(CardState.BOARD, collector);
			// if the cards are discarded, the turn passes to the other player
			if (collector == CardState.DISCARD) 
				state.bFirstPlayerTurn = !state.bFirstPlayerTurn;
			
			state.attackHistory.reset();
			if (state.switchParams != null) 
				state.stage = state.switchParams.nextStage;
			state.step = Step.BEFORE_STAGE;
		}	
	},
	END_ROUND() {
		@Override
		Object makeTurn(GameState state) {
			state.bGameEnded = true;
			// The player who emptied their hand wins and attacks first next round. If both hands
			// are empty, NONE makes the next deal pick the attacker by lowest trump.
			if (state.cardMap.countCardsInState(CardState.PLAYER1) == 0) {
				state.bFirstPlayerWon = true;  
				state.attackedLastTurn = CardState.PLAYER1;  
				if (state.cardMap.countCardsInState(CardState.PLAYER2) == 0)
					state.attackedLastTurn = CardState.NONE;  // in case of both competitors emptying their hands at the same time
			} else {				
				state.bFirstPlayerWon = false;					
				state.attackedLastTurn = CardState.PLAYER2;
			} 
			state.step = Step.AFTER_TURN;
			return state.bFirstPlayerWon;
		}
		@Override
		void afterTurn(GameState state, Object afterTurnData) {
			state.step = Step.SWITCH_TURN;
			state.updateStat();
		}

		@Override
		SwitchParams switchTurn(GameState state) {
			state.step = Step.AFTER_STAGE;
			return new SwitchParams(NEW_DEAL);
		}
		@Override
		void afterStage(GameState state) {
			state.init();
		}
	},
	NEW_DEAL() {
		@Override
		ReplayableDeal makeTurn(GameState state) {		
			ReplayableDeal deal = null;			
			// Dealt cards go back to the deck before each redeal, so repeated attempts do not
			// drain it.
			do {
				// deal again until both hands match the maximum suit count criteria if one is set in settings
				if (deal != null) {
					state.cardMap.transferCardsToState(deal.firstPlayerDeal, CardState.DECK);
					state.cardMap.transferCardsToState(deal.secondPlayerDeal, CardState.DECK);
				} 
				deal = new ReplayableDeal();
				
					if (state.attackedLastTurn == CardState.PLAYER1) {
						deal.firstPlayerDeal = state.cardMap.deal(CardState.PLAYER1);
						deal.secondPlayerDeal = state.cardMap.deal(CardState.PLAYER2);
					} else {
						deal.secondPlayerDeal = state.cardMap.deal(CardState.PLAYER2);
						deal.firstPlayerDeal = state.cardMap.deal(CardState.PLAYER1);
					}								
			} while (FenleliaSettings.getSuitLimit() && (!DealUtils.isDealValid(deal.firstPlayerDeal) || !DealUtils.isDealValid(deal.secondPlayerDeal)));
			if (state.attackedLastTurn == CardState.NONE) {
				deal.firstPlayerTurn = true;
				int leastTrumpFirstDeal = Card.NUMBER_OF_RANKS;
				for (Card card : deal.firstPlayerDeal)
					if (card.rank < leastTrumpFirstDeal && card.suit == state.trumpSuit)
						leastTrumpFirstDeal = card.rank;
				int leastTrumpSecondDeal = Card.NUMBER_OF_RANKS;
				for (Card card : deal.secondPlayerDeal)
					if (card.rank < leastTrumpSecondDeal && card.suit == state.trumpSuit)
						leastTrumpSecondDeal = card.rank;
				if (leastTrumpSecondDeal < leastTrumpFirstDeal)
					deal.firstPlayerTurn = false;
			} else
				deal.firstPlayerTurn = state.attackedLastTurn == CardState.PLAYER1;					
			state.step = Step.AFTER_TURN;
			return deal;
		}
		@Override
		void afterTurn(GameState state, Object stateTurn) {
			ReplayableDeal deal = (ReplayableDeal)stateTurn;
			state.deal = deal;
			state.cardMap.transferCardsToState(deal.firstPlayerDeal, CardState.PLAYER1);
			// tell each controller how many cards its opponent drew
			state.secondPlayerController.opponentDrewCards(deal.firstPlayerDeal.length);
			state.cardMap.transferCardsToState(deal.secondPlayerDeal, CardState.PLAYER2);
			state.firstPlayerController.opponentDrewCards(deal.secondPlayerDeal.length);
			state.step = Step.SWITCH_TURN;			
			// bFirstPlayerTurn must be set before getAttackingPlayerState is read, or
			// attackedLastTurn would name the old attacker.
			state.bFirstPlayerTurn = deal.firstPlayerTurn;
			state.attackedLastTurn = state.getAttackingPlayerState();
		}
		
		@Override
		SwitchParams switchTurn(GameState state) {						
			state.step = Step.AFTER_STAGE;
			return new SwitchParams(ATTACK);
		}
	};
				
	void beforeStage(GameState state) {
		state.step = Step.BEFORE_TURN;
	}
	void beforeTurn(GameState state) {
		state.step = Step.MAKE_TURN;
	}
	abstract Object makeTurn(GameState state);
	boolean validateTurn(GameState state, Object stateTurn) {return true;}
	void reflect(GameState state) {}
	void afterTurn(GameState state, Object afterTurnData) {}
	abstract SwitchParams switchTurn(GameState state);
	void afterStage(GameState state) {
		if (state.switchParams != null) 
			state.stage = state.switchParams.nextStage;
		state.step = Step.BEFORE_STAGE;
	}
	public static class SwitchParams implements Serializable {
		public static final String NEXT_STAGE = "NextStage";
		public GameStage nextStage;
		/**
		 * nextStage is the stage to enter once the current stage's afterStage runs.
		 */
		SwitchParams(GameStage nextStage) {
			this.nextStage = nextStage;
		}
		@Override
		public void serialize(GameWriter out) throws IOException {
			out.beginObject();
			out.name(NEXT_STAGE);
			out.value(nextStage);
			out.endObject();			
		}
		@Override
		public void deserialize(GameReader in) throws IOException {
			in.beginObject();
			// Unknown names are skipped, so extra fields do not stop nextStage from being read.
			while (in.hasNext()) {
				String name = in.nextName();
				if (name.equals(NEXT_STAGE)) {
					nextStage = in.nextEnum(GameStage.values());
				} else
					in.skipValue();
			}
			in.endObject();
		}
	}
	/**
	 * The order of these values is the order in which GameStage methods advance state.step.
	 */
	public enum Step {
		BEFORE_STAGE,
		BEFORE_TURN,
		MAKE_TURN,
		VALIDATE_TURN,
		REFLECT,
		AFTER_TURN,
		SWITCH_TURN,
		AFTER_STAGE
	}
}

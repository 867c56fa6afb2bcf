/*
 * Holds the whole mutable state of one two-player card game and advances it one step per call.
 * nextStep dispatches on the current step to the matching GameStage callback. A move chosen
 * outside enters through nextStep(Object) or nextStepWithReflection, which store it in turn and
 * jump straight to validation; after the turn, any Card played is logged in the attack history.
 * The card map, attack history, flags, stage, step and turn are shared with GameStage and saved
 * and restored as one object of named fields. Statistics in the metadata are not touched by init
 * or replayGame, so they carry over from game to game.
 */
package fenlelia.core;

import android.support.annotation.Nullable;

import fenlelia.cards.AttackHistory;
import fenlelia.cards.Card;
import fenlelia.cards.CardMap;
import fenlelia.cards.CardState;
import fenlelia.cards.Deal;
import fenlelia.cards.ReplayableDeal;
import fenlelia.controller.Controller;
import fenlelia.serialization.GameReader;
import fenlelia.serialization.GameWriter;
import fenlelia.serialization.Metadata;

import java.io.IOException;

public class GameState {
	public final CardMap cardMap;
	public final AttackHistory attackHistory;

	public boolean bGameEnded;
	public boolean bFirstPlayerWon;
	public boolean bFirstPlayerTurn;
	public boolean bNowAttacking;
	public boolean bDefenceSuccessful;
	public boolean bAttackEnded;
	public boolean bReflectionAllowed;
	public boolean bFiftyTwo;
	public boolean bWantToReflect;
	public int trumpSuit;
	public int numberOfAdditionalCards;
	public Card activeCard;
	public GameStage stage;
	public GameStage.Step step;
	public CardState attackedLastTurn;

	/**
	 * The pending move, either a Card or a Deal (replayGame puts the saved deal here). It is
	 * cleared at BEFORE_STAGE, and on save its key depends on its runtime type.
	 */
	Object turn;
	public GameStage.SwitchParams switchParams;
	private Logger logger;
	private final Metadata mMetadata = new Metadata();

	/**
	 * When non-null, the game can be replayed from it; it is written only when present.
	 */
	public @Nullable ReplayableDeal deal;

	public final Controller firstPlayerController;
	public final Controller secondPlayerController;

	/**
	 * Reflection starts disabled. stage and step stay null until init or deserializeData runs, and
	 * a switch on a null step throws NullPointerException, so nextStep must not be called before
	 * one of them.
	 */
	public GameState(Controller firstController, Controller secondController, boolean bFiftyTwo) {
		cardMap = new CardMap(bFiftyTwo);
		attackHistory = new AttackHistory();
		this.bFiftyTwo = bFiftyTwo;
		firstPlayerController = firstController;
		secondPlayerController = secondController;
		attackedLastTurn = CardState.NONE;
		bReflectionAllowed = false;
	}

	/**
	 * Starts a new game with a random trump taken from the deck, at NEW_DEAL before its stage;
	 * statistics in the metadata are kept.
	 */
	public void init() {
		bGameEnded = false;
		activeCard = Card.NONE;
		cardMap.reset();
		attackHistory.reset();
		Card trumpCard = cardMap.randomCardInDeck();
		cardMap.announceTrump(trumpCard);
		trumpSuit = trumpCard.suit;
		stage = GameStage.NEW_DEAL;
		step = GameStage.Step.BEFORE_STAGE;
	}

	public boolean canReplayGame() {
		return deal != null;
	}

	public void replayGame() {
		if (deal == null) {
			throw new IllegalStateException("Deal is not available");
		}
		bGameEnded = false;
		activeCard = Card.NONE;
		// Read before the reset so that the same trump is announced again.
		final Card trumpCard = cardMap.trumpCard;
		cardMap.reset();
		attackHistory.reset();
		cardMap.announceTrump(trumpCard);
		trumpSuit = trumpCard.suit;
		// With step AFTER_TURN and turn set to the saved deal, the next nextStep hands that deal
		// straight to NEW_DEAL's afterTurn, skipping the make and validate steps.
		turn = this.deal;
		stage = GameStage.NEW_DEAL;
		step = GameStage.Step.AFTER_TURN;
	}

	public void nextStep() {
		switch (step) {
		case BEFORE_STAGE:
			stage.beforeStage(this);
			// The attacker is read after beforeStage has run, and the history is cleared at the
			// start of every attack stage.
			if (stage == GameStage.ATTACK) {
				attackHistory.reset();
				attackHistory.attackingState = getAttackingPlayerState();
			}
			turn = null;
			switchParams = null;
			break;
		case BEFORE_TURN:
			stage.beforeTurn(this);
			break;
		case MAKE_TURN:
			turn = stage.makeTurn(this);
			break;
		case VALIDATE_TURN:
			// A rejected move sends the step back to MAKE_TURN and drops the reflection request,
			// so the retry counts as a plain move. An accepted move leaves step unchanged.
			if (!stage.validateTurn(this, turn)) {
				step = GameStage.Step.MAKE_TURN;
				bWantToReflect = false;
			}
			break;
		case REFLECT:
			stage.reflect(this);
			break;
		case AFTER_TURN:
			stage.afterTurn(this, turn);
			// A reflecting card is recorded as a new attack by the current player. A defending
			// card is inserted against activeCard for the defender. An attacking card is recorded
			// for the current player. A Deal turn is not recorded.
			if (turn instanceof Card) {
				if (bWantToReflect) {
					attackHistory.recordCard((Card)turn, getCurrentPlayerState());
				}
				else if (!bNowAttacking) {
					attackHistory.insertCard((Card)turn, getDefendingPlayerState(), activeCard);
				}
				else {
					attackHistory.recordCard((Card)turn, getCurrentPlayerState());
				}
			}
			break;
		case SWITCH_TURN:
			switchParams = stage.switchTurn(this);
			break;
		case AFTER_STAGE:
			stage.afterStage(this);
			break;
		}
	}

	/**
	 * Entry point for a move chosen outside the stage loop. It skips MAKE_TURN and validates the
	 * given move at once.
	 */
	public void nextStep(final Object turn) {
		this.turn = turn;
		step = GameStage.Step.VALIDATE_TURN;
		nextStep();
	}

	/**
	 * Same as nextStep(Object), but it marks the move as a reflection first. bWantToReflect is
	 * cleared here only if the move is rejected.
	 */
	public void nextStepWithReflection(final Object turn) {
		bWantToReflect = true;
		this.turn = turn;
		step = GameStage.Step.VALIDATE_TURN;
		nextStep();
	}

	public CardState getAttackingPlayerState() {
		return bFirstPlayerTurn ? CardState.PLAYER1 : CardState.PLAYER2;
	}

	public CardState getDefendingPlayerState() {
		return bFirstPlayerTurn ? CardState.PLAYER2 : CardState.PLAYER1;
	}

	public Controller getAttackingController() {
		return bFirstPlayerTurn ? firstPlayerController : secondPlayerController;
	}

	public Controller getDefendingController() {
		return bFirstPlayerTurn ? secondPlayerController : firstPlayerController;
	}

	/**
	 * Lists the current player's legal moves, using CardState.NONE as a scratch area: matching
	 * cards are moved there from the hand, the first cnt cards of NONE are copied out, and then
	 * all of NONE goes back to the hand. Example: attacking with a 7 on the board and a hand of a
	 * 7, a 9 and another 7 gives moves holding the two 7s and then PASS.
	 */
	public Card[] availableMoves() {
		final Card[] cards = cardMap.cardsFromState(getCurrentPlayerState());
		final Card[] moves;
		if (bNowAttacking) {
			// An empty board means this is the opening attack, so the whole hand may be led and
			// PASS is not offered.
			if (cardMap.countCardsInState(CardState.BOARD) == 0) {
				moves = cardMap.cardsFromState(getCurrentPlayerState());
			}
			else {
				int cnt = 0;
				for (final Card c : cards) {
					if (cardMap.isRankInState(c.rank, CardState.BOARD)) {
						cnt++;
						cardMap.transferCardToState(c, CardState.NONE);
					}
				}
				moves = new Card[cnt + 1];
				System.arraycopy(cardMap.cardsFromState(CardState.NONE), 0, moves, 0, cnt);
				moves[cnt] = Card.PASS;
			}
		}
		else {
			int cnt = 0;
			// Reflection is offered only when the game allows it and canReflect agrees. Cards of
			// the reflection rank are then listed even if they cannot beat activeCard.
			final boolean bProposeReflect = bReflectionAllowed && canReflect();
			for (final Card c : cards) {
				if (Card.beatsCard(c, activeCard, trumpSuit)
						|| (bProposeReflect && c.rank == cardMap.possibleReflectionRank())) {
					cnt++;
					cardMap.transferCardToState(c, CardState.NONE);
				}
			}
			// The extra slot holds REFLECT after TAKE. Defence moves always end with TAKE, and
			// with REFLECT after it when reflection is offered.
			if (bProposeReflect) {
				moves = new Card[cnt + 2];
			}
			else {
				moves = new Card[cnt + 1];
			}
			System.arraycopy(cardMap.cardsFromState(CardState.NONE), 0, moves, 0, cnt);
			moves[cnt] = Card.TAKE;
			if (bProposeReflect) {
				moves[cnt + 1] = Card.REFLECT;
			}
		}
		// Returns every scratch card to the hand, so the hand is unchanged on return. Skipping
		// this would leave the listed cards stranded in NONE.
		cardMap.transferStateToState(CardState.NONE, getCurrentPlayerState());
		return moves;
	}

	public boolean canReflect() {
		return cardMap.playerCanReflect(getAttackingPlayerState(), getDefendingPlayerState());
	}

	public Card[] availableReflects() {
		return cardMap.rankedCardsFromState(cardMap.possibleReflectionRank(), getDefendingPlayerState());
	}

	public Controller getCurrentPlayerController() {
		return bNowAttacking ? getAttackingController() : getDefendingController();
	}

	/**
	 * The current player is the attacker while attacking and the defender otherwise. PLAYER1
	 * results when it is the first player's turn and they attack, or when it is the second
	 * player's turn and the first player defends.
	 */
	public CardState getCurrentPlayerState() {
		return (bNowAttacking && bFirstPlayerTurn) || (!bNowAttacking && !bFirstPlayerTurn) ? CardState.PLAYER1
				: CardState.PLAYER2;
	}

	public void log(final String message) {
		if (logger != null) {
			logger.log(message);
		}
	}

	public void setLogger(final Logger logger) {
		this.logger = logger;
	}

	/**
	 * A winner is reported only at END_ROUND, with step at or after BEFORE_STAGE in enum order,
	 * and while at least one hand still holds cards. If both hands are empty or the round has not
	 * reached that point, the result is null.
	 */
	public CardState getWinner() {
		return stage == GameStage.END_ROUND && step.compareTo(GameStage.Step.BEFORE_STAGE) >= 0
				&& (cardMap.countCardsInState(CardState.PLAYER1) != 0
						|| cardMap.countCardsInState(CardState.PLAYER2) != 0) ? bFirstPlayerWon
								? CardState.PLAYER1 : CardState.PLAYER2 : null;
	}

	public Object getTurn() {
		return turn;
	}

	/**
	 * After a successful defence the cards go to the discard pile; otherwise the attacker's
	 * opponent, the defender, collects them.
	 */
	public CardState getWhoCollectsCards() {
		return bDefenceSuccessful ? CardState.DISCARD : getAttackingPlayerState().getOpponentState();
	}

	/**
	 * A null argument is ignored and leaves the stored metadata as it was.
	 */
	void putMetadata(final Metadata data) {
		if (data != null) {
			mMetadata.copyFrom(data);
		}
	}

	/**
	 * These strings are the saved field names. Renaming one makes deserializeData skip data
	 * written under the old name.
	 */
	private static final String GAME_ENDED = "GameEnded";
	private static final String FIRST_PLAYER_WON = "FirstPlayerWon";
	private static final String FIRST_PLAYER_TURN = "FirstPlayerTurn";
	private static final String NOW_ATTACKING = "NowAttacking";
	private static final String DEFENCE_SUCCESSFUL = "Defence_Successful";
	private static final String ATTACK_ENDED = "AttackEnded";
	private static final String TRUMP_SUIT = "TrumpSuit";
	private static final String ACTIVE_CARD = "ActiveCard";
	private static final String STAGE = "Stage";
	private static final String STEP = "Step";
	private static final String TURN_CARD = "TurnCard";
	private static final String TURN_DEAL = "TurnDeal";
	private static final String TURN_DEAL_V2 = "TurnDeal_V2";
	private static final String CARD_MAP = "CardMap";
	private static final String SWITCH_PARAMS = "SwitchParameters";
	private static final String REFLECTION_ALLOWED = "ReflectionAllowed";
	private static final String ATTACK_HISTORY = "AttackHistory";
	private static final String ATTACKED_LAST_TURN = "AttackedLastTurn";
	private static final String METADATA = "Metadata";
	private static final String DEAL = "Deal";
	private static final String FIFTY_TWO = "FiftyTwo";
	private static final String NUMBER_ADD_CARDS = "NumberOfAdditionalCards";
	private static final String WANT_REFLECT = "WantToReflect";

	public void serializeData(final GameWriter writer) throws IOException {
		writer.beginObject();
		writer.name(GAME_ENDED).value(bGameEnded);
		writer.name(FIRST_PLAYER_WON).value(bFirstPlayerWon);
		writer.name(FIRST_PLAYER_TURN).value(bFirstPlayerTurn);
		writer.name(NOW_ATTACKING).value(bNowAttacking);
		writer.name(DEFENCE_SUCCESSFUL).value(bDefenceSuccessful);
		writer.name(ATTACK_ENDED).value(bAttackEnded);
		writer.name(REFLECTION_ALLOWED).value(bReflectionAllowed);
		writer.name(FIFTY_TWO).value(bFiftyTwo);
		writer.name(WANT_REFLECT).value(bWantToReflect);
		writer.name(TRUMP_SUIT).value(trumpSuit);
		writer.name(NUMBER_ADD_CARDS).value(numberOfAdditionalCards);
		writer.name(ACTIVE_CARD).value(activeCard);
		writer.name(STAGE).value(stage);
		writer.name(STEP).value(step);
		writer.name(ATTACKED_LAST_TURN).value(attackedLastTurn);
		// A null turn writes nothing. A Deal is written under TURN_DEAL_V2 when it is a
		// ReplayableDeal, so reading it back rebuilds the right type.
		if (turn instanceof Card) {
			writer.name(TURN_CARD).value((Card)turn);
		}
		else if (turn instanceof Deal) {
			if (turn instanceof ReplayableDeal) {
				writer.name(TURN_DEAL_V2);
			}
			else {
				writer.name(TURN_DEAL);
			}
			((Deal)turn).serialize(writer);
		}
		writer.name(CARD_MAP);
		cardMap.serialize(writer);
		writer.name(ATTACK_HISTORY);
		attackHistory.serialize(writer);
		// switchParams and deal are optional and are written only when set.
		if (switchParams != null) {
			writer.name(SWITCH_PARAMS);
			switchParams.serialize(writer);
		}
		writer.name(METADATA);
		mMetadata.serialize(writer);
		if (deal != null) {
			writer.name(DEAL);
			deal.serialize(writer);
		}
		writer.endObject();
	}

	/**
	 * Fields may come in any order. Unknown names are skipped, and any field missing from the
	 * input keeps its current value in this object.
	 */
	public void deserializeData(final GameReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case GAME_ENDED:
				bGameEnded = reader.nextBoolean();
				break;
			case FIRST_PLAYER_WON:
				bFirstPlayerWon = reader.nextBoolean();
				break;
			case FIRST_PLAYER_TURN:
				bFirstPlayerTurn = reader.nextBoolean();
				break;
			case NOW_ATTACKING:
				bNowAttacking = reader.nextBoolean();
				break;
			case DEFENCE_SUCCESSFUL:
				bDefenceSuccessful = reader.nextBoolean();
				break;
			case ATTACK_ENDED:
				bAttackEnded = reader.nextBoolean();
				break;
			case REFLECTION_ALLOWED:
				bReflectionAllowed = reader.nextBoolean();
				break;
			case FIFTY_TWO:
				bFiftyTwo = reader.nextBoolean();
				break;
			case WANT_REFLECT:
				bWantToReflect = reader.nextBoolean();
				break;
			case TRUMP_SUIT:
				trumpSuit = reader.nextInt();
				break;
			case NUMBER_ADD_CARDS:
				numberOfAdditionalCards = reader.nextInt();
				break;
			case ACTIVE_CARD:
				activeCard = reader.nextCard();
				break;
			case STAGE:
				stage = reader.nextEnum(GameStage.values());
				break;
			case STEP:
				step = reader.nextEnum(GameStage.Step.values());
				break;
			case ATTACKED_LAST_TURN:
				attackedLastTurn = reader.nextEnum(CardState.values());
				break;
			case TURN_CARD:
				turn = reader.nextCard();
				break;
			case TURN_DEAL:
				turn = new Deal();
				((Deal)turn).deserialize(reader);
				break;
			case TURN_DEAL_V2:
				turn = new ReplayableDeal();
				((ReplayableDeal)turn).deserialize(reader);
				break;
			case CARD_MAP:
				cardMap.deserialize(reader);
				break;
			case ATTACK_HISTORY:
				attackHistory.deserialize(reader);
				break;
			case SWITCH_PARAMS:
				// An existing switchParams is reused and filled in; a new one is made with a null
				// argument only when none exists.
				if (switchParams == null) {
					switchParams = new GameStage.SwitchParams(null);
				}
				switchParams.deserialize(reader);
				break;
			case METADATA:
				mMetadata.deserialize(reader);
				break;
			case DEAL:
				deal = new ReplayableDeal();
				deal.deserialize(reader);
				break;
			default:
				reader.skipValue();
				break;
			}
		}
		reader.endObject();
	}

	public int getStat(final String statName) {
		return mMetadata.getInt(statName);
	}

	public static final String KEY_TOTAL_GAMES = "totalGames";
	public static final String KEY_PLAYER1_WINS = "player1Wins";
	public static final String KEY_PLAYER2_WINS = "player2Wins";

	/**
	 * The game total always goes up by one, but a win counter goes up only when getWinner is
	 * non-null. Example: three games, one with no winner, leave a total of 3 and wins summing to
	 * 2.
	 */
	void updateStat() {
		mMetadata.setInt(KEY_TOTAL_GAMES, mMetadata.getInt(KEY_TOTAL_GAMES) + 1);
		final CardState winner = getWinner();
		if (winner != null) {
			switch (winner) {
			case PLAYER1:
				mMetadata.setInt(KEY_PLAYER1_WINS, mMetadata.getInt(KEY_PLAYER1_WINS) + 1);
				break;
			case PLAYER2:
				mMetadata.setInt(KEY_PLAYER2_WINS, mMetadata.getInt(KEY_PLAYER2_WINS) + 1);
				break;
			}
		}
	}
}

package com.elterel.fenlelia.service;

import com.elterel.fenlelia.service.data.DealData;
import com.elterel.fenlelia.service.data.EndRoundData;
import com.elterel.fenlelia.service.data.FullGameData;
import com.elterel.fenlelia.service.data.HideAttackData;
import com.elterel.fenlelia.service.data.PlayerTurnData;
import com.elterel.fenlelia.service.data.TurnData;
import com.elterel.fenlelia.service.data.TurnParams;
import com.elterel.fenlelia.service.messages.Event;
import com.elterel.fenlelia.service.messages.MessageUtils;
import com.elterel.fenlelia.service.messages.ServiceEvent;
import com.elterel.fenlelia.service.messages.ServiceEventGroup;
import com.elterel.fenlelia.service.messages.ServiceEventType;
import com.elterel.fenlelia.settings.Difficulty;

import fenlelia.cards.Card;
import fenlelia.cards.CardState;
import fenlelia.cards.Deal;
import fenlelia.controller.Controller;
import fenlelia.controller.HeuristicController;
import fenlelia.controller.PlayerController;
import fenlelia.controller.ProbabilisticController;
import fenlelia.core.GameStage;
import fenlelia.core.GameStage.Step;
import fenlelia.core.GameState;

import java.util.Set;

/**
 * Consists of a {@link GameState} and handles switching between steps of the game.
 * <p/>
 * Needs to be initialized via {@link #initGame()} one time immediately after construction and then
 * {@link #continueGame()}, {@link #nextGame()} or {@link #replayGame()} should be called to process
 * next steps of the game by putting events into internal {@link ServiceEventGroup}. To process
 * these events {@link #continueGame()} should be invoked. After processing user command
 * {@link #makeTurn(TurnData)} should be called; this will accept given turn and
 * {@link #continueGame() } again.
 * <p/>
 * Automatic turns of AI players are handled in the internal loop.
 */
public class FenleliaGame {
	
	private static final boolean LOG = false;
	
	private static final String TAG = FenleliaGame.class.getSimpleName();
	
	private final transient ServiceEventGroup mEventGroup = new ServiceEventGroup();
	
	private final GameState mGame;
	
	/**
	 * Incremented for every SELECT_TURN request, so makeTurn can tell the current request from
	 * older ones.
	 */
	private transient int mTurnCode;
	private transient boolean mTurnsAccepted;
	public volatile boolean stop;
	
	/**
	 * SIMPLE uses the heuristic AI and every other difficulty uses the probabilistic AI. The
	 * second player is always the human.
	 */
	public FenleliaGame(Difficulty difficulty, boolean reflection, boolean fiftyTwo) {
	    Controller firstPlayerController;
		switch (difficulty) {
		    case SIMPLE:
		        firstPlayerController = new HeuristicController();
		        break;
            default:
                firstPlayerController = new ProbabilisticController();
                break;
		}
		Controller secondPlayerController = new PlayerController();

		mGame = new GameState(firstPlayerController, secondPlayerController, fiftyTwo);
		mGame.init();
		mGame.bReflectionAllowed = reflection;
	}

    GameState getGameState() {
	    return mGame;
	}
	
	/**
	 * Sets events which should stop the game loop when broadcast.
	 * 
	 * @param stopEvents
	 *            events stopping the game loop
	 */
	void setStopEvents(Set<ServiceEventType> stopEvents) {
		mEventGroup.setStopEvents(stopEvents);
	}
	
	protected void onStepChanged(GameStage stage, Step step) {
		switch (stage) {
			case NEW_DEAL:
			case DEAL:
				switch (step) {
					case BEFORE_TURN:
						mEventGroup.add(notifyStateUpdate());
						break;
					case AFTER_TURN:
						// notify about dealt cards, the last attacker first
						Deal deal = (Deal) mGame.getTurn();
						// Dealt cards are announced starting with whoever attacked last.
						if (mGame.attackedLastTurn == CardState.PLAYER1) {
							if (deal.firstPlayerDeal.length > 0)
							    mEventGroup.add(notifyDealCards(CardState.PLAYER1, deal.firstPlayerDeal));
							if (deal.secondPlayerDeal.length > 0)
							    mEventGroup.add(notifyDealCards(CardState.PLAYER2, deal.secondPlayerDeal));
						} else {
						    if (deal.secondPlayerDeal.length > 0)
						        mEventGroup.add(notifyDealCards(CardState.PLAYER2, deal.secondPlayerDeal));
							if (deal.firstPlayerDeal.length > 0)
							    mEventGroup.add(notifyDealCards(CardState.PLAYER1, deal.firstPlayerDeal));
						}
						mEventGroup.add(notifyStateUpdate());
						break;
				}
				break;
			case ATTACK:
				switch (step) {
					case BEFORE_TURN:
						mEventGroup.add(notifyStateUpdate());
						break;
					case AFTER_TURN:
						// notify that a turn is made
						Card card = (Card) mGame.getTurn();
						// A SHOW_TURN event is emitted only when the turn holds a valid card.
						if (Card.isValid(card)) {
							mEventGroup.add(ServiceEvent.SHOW_TURN, new PlayerTurnData(mGame.getCurrentPlayerState(), card));						    
						}
						break;
					case REFLECT:
						// A clone is sent so listeners get a snapshot rather than the live attack
						// history.
						mEventGroup.add(ServiceEvent.SHOW_ATTACK, mGame.attackHistory.clone());
						break;
					case AFTER_STAGE:
						// clear attack history
						mEventGroup.add(notifyHideAttack());
						break;
				}
				break;
			case END_ROUND:
				switch (step) {
					case AFTER_TURN:
						// show end round dialog
						mEventGroup.add(notifyFinal());
						break;
					case SWITCH_TURN:
						// hide end round dialog
						mEventGroup.add(ServiceEvent.HIDE_END_ROUND);
						break;
				}
				break;
		}	
	}
	
	/**
	 * Broadcasts pending events or, if there are none, performs next steps of the game until
	 * there is something that needs an external decision.
	 * <p />
	 *  
	 * It's guaranteed that only one of the following operation will be called at one time:
	 * continueGame(), initGame(), nextGame(), replayGame() and makeTurn(TurnData)
	 */
	boolean continueGame() {
		// if any event was broadcast, listeners process it first
		if (mEventGroup.broadcast()) {
			return false;
		}
		// Once the round has reached END_ROUND AFTER_TURN, nothing advances here; only nextGame or
		// replayGame move on.
		if (mGame.stage == GameStage.END_ROUND && mGame.step.compareTo(Step.AFTER_TURN) >= 0) {
			// game ended so just return from this loop
			return false;
		}
		internalContinueGame();
		return false;
	}
	
	private void internalContinueGame() {
		do {
			// It is the human player's move, so the loop stops. The UI gets SELECT_TURN and the
			// game waits for makeTurn.
			if (mGame.step == Step.MAKE_TURN && mGame.stage == GameStage.ATTACK) {
				final Controller player = mGame.getCurrentPlayerController();

				if (player instanceof PlayerController) {
					// notify that current player should make turn in UI
					TurnParams params = new TurnParams();
					params.code = ++mTurnCode;
					params.validCards = mGame.availableMoves();
					params.taking = !mGame.bDefenceSuccessful;
					params.firstTurn = mGame.cardMap.countCardsInState(CardState.DECK) == mGame.cardMap.numberOfCards - 12;
					params.activeCard = mGame.bNowAttacking ? Card.NONE : mGame.activeCard;
					mEventGroup.add(ServiceEvent.SELECT_TURN, params);
					mTurnsAccepted = true;
					// wait for external turn
					mEventGroup.broadcast();
					return;
				}
			}
			// onStepChanged receives the step that just finished, so AFTER_TURN handlers read the
			// turn just made.
			GameStage oldStage = mGame.stage;
			Step oldStep = mGame.step;
			mGame.nextStep();
			onStepChanged(oldStage, oldStep);
			// AI steps run back to back and stop at the first step that broadcasts an event, or
			// when stop is set from outside.
			if (mEventGroup.broadcast()) {
				// break if any events were sent
				return;
			} else if (stop) {
			    return;
			}
		} while (true);	
	}
	
	public void initGame() {
		// Stop events are ignored so that all three init events are broadcast in one go.
		mEventGroup.setIgnoreStopEvents(true);
		mEventGroup.add(ServiceEvent.INIT_GAME);
		mEventGroup.add(notifyStateUpdate());
		mEventGroup.add(ServiceEvent.INIT_GAME_FINISHED);
		mEventGroup.broadcast();
		mEventGroup.setIgnoreStopEvents(false);
		// The final event is only queued here; it goes out on the next continueGame.
		if (mGame.stage == GameStage.END_ROUND && mGame.step.compareTo(Step.AFTER_TURN) >= 0) {
			// round already ended, so show the final again
			mEventGroup.add(notifyFinal());
		}
	}
	
	private Event notifyFinal() {
		EndRoundData data = new EndRoundData();
		data.winner = mGame.getWinner();
		data.totalGames = mGame.getStat("totalGames");
		data.player1Wins = mGame.getStat("player1Wins");
		data.player2Wins = mGame.getStat("player2Wins");
		data.canReplayGame = mGame.canReplayGame();
		return MessageUtils.getEvent(ServiceEvent.SHOW_END_ROUND, data);
	}
	
	private Event notifyStateUpdate() {
		FullGameData data = new FullGameData();
		data.player1Cards = mGame.cardMap.cardsFromState(CardState.PLAYER1);
		data.player2Cards = mGame.cardMap.cardsFromState(CardState.PLAYER2);
		data.attackHistory = mGame.attackHistory.clone();
		data.deckCardsCount = mGame.cardMap.countCardsInState(CardState.DECK);
		data.trumpCard = mGame.cardMap.trumpCard;
		return MessageUtils.getEvent(ServiceEvent.UPDATE_GAME_STATE, data);
	}
	private Event notifyDealCards(CardState player, Card[] cards) {
		DealData data = new DealData();
		data.cards = cards;
		data.player = player;
		return MessageUtils.getEvent(ServiceEvent.DEAL_CARDS, data);
	}
	
	private Event notifyHideAttack() {
	    HideAttackData data = new HideAttackData();
	    data.player = mGame.getWhoCollectsCards();
	    return MessageUtils.getEvent(ServiceEvent.HIDE_ATTACK, data);
	}
	
	public void nextGame() {
		// Unlike continueGame, this does not check for end of round, so it advances past a
		// finished round.
		if (!mEventGroup.broadcast()) {
			internalContinueGame();
		}
	}

	public void replayGame() {
		// These events are queued and then broadcast by continueGame. Because something is
		// broadcast, the game does not advance until the next continueGame.
		mEventGroup.add(ServiceEvent.HIDE_END_ROUND);
		getGameState().replayGame();
		mEventGroup.add(notifyStateUpdate());
		continueGame();
	}
	
	/**
	 * Accepts the turn made by the human player, if it matches the requested one, and continues
	 * processing the game after this.
	 */
	public void makeTurn(TurnData data) {
		// Ignores turns when none was requested or when the code does not match the latest
		// SELECT_TURN. This covers duplicate or stale submissions from the UI.
		if (!(mTurnsAccepted && mTurnCode == data.code)) return;

		mTurnsAccepted = false;
		mEventGroup.add(ServiceEvent.END_SELECT);
		if (data.reflect) {
			mGame.nextStepWithReflection(data.card);
		} else {
			mGame.nextStep(data.card);
		}
		// When the game has ended, the queued END_SELECT stays pending until the next broadcast.
		if (!mGame.bGameEnded) continueGame();		
	}

}

/*
 * Connects the game screen's views (both hands, table, deck, pass/take buttons and deck counters)
 * to the game service in both directions. Player input from card selection, drag-and-drop, button
 * clicks and the reflect/beat menu result is turned into MAKE_TURN commands that carry the current
 * turn code. Service events (deals, turns, clearing the table, full state loads and round ends)
 * are replayed on the views through the animator. selectCards stores the turn code, active card
 * and valid-card set that the input handlers later read, so it has to run before the player acts.
 * The animated steps resume the game through handler.continueGame from their end callbacks.
 */
package com.elterel.fenlelia.screens.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.elterel.activity.MenuActivity;
import com.elterel.animation.AnimationProvider;
import com.elterel.animation.Animator;
import com.elterel.animation.ProtectedRunnable;
import com.elterel.dragndrop.MultiDropDragLayer;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.common.FenleliaCardContext;
import com.elterel.fenlelia.service.FenleliaContract;
import com.elterel.fenlelia.service.data.DealData;
import com.elterel.fenlelia.service.data.EndRoundData;
import com.elterel.fenlelia.service.data.FullGameData;
import com.elterel.fenlelia.service.data.HideAttackData;
import com.elterel.fenlelia.service.data.PlayerTurnData;
import com.elterel.fenlelia.service.data.TurnData;
import com.elterel.fenlelia.service.data.TurnParams;
import com.elterel.fenlelia.service.messages.MessageUtils;
import com.elterel.fenlelia.service.messages.ServiceCommand;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.fenlelia.views.ComputerOfferView;
import com.elterel.fenlelia.views.VictoryView;
import com.elterel.fenlelia.views.cards.DeckView;
import com.elterel.fenlelia.views.cards.GameTableView;
import com.elterel.fenlelia.views.cards.OneLineCardsView;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.rating.RateBeggar;
import com.elterel.view.CenteredTextView;
import com.elterel.view.GameButton;
import com.elterel.view.card.AbstractCardView;
import com.elterel.view.card.CardSelectionMethod;

import fenlelia.cards.AttackHistory;
import fenlelia.cards.Card;
import fenlelia.cards.CardState;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Serves as the click listener for the pass and take buttons and the table view; onClick tells
 * them apart by view id.
 */
public class GameLayoutHelper implements View.OnClickListener {

	/**
	 * Passed when the reflect/beat menu is launched; handleActivityResult matches it to recognise
	 * that menu's answer.
	 */
	private static final int REQUEST_CODE_REFLECT = 1;

	/**
	 * Drop-target tags. onCardDrop and the drag-ending branch treat only the reflect tag as a
	 * reflect, and any other zone as a normal beat or attack.
	 */
	private static final String DROP_ZONE_REFLECT = "reflect";
	private static final String DROP_ZONE_BEAT = "beat";

	final GameActivity mActivity;
	final AbstractGameLayout mRootLayout;
	final Animator<Card> mAnimator;
	final MultiDropDragLayer<Card> mDragLayer;
	final OneLineCardsView mTopPlayerCards,	mBottomPlayerCards;
	final GameTableView mTableView;
	final DeckView mDeckView;
	final GameButton mPass, mTake;
	final CenteredTextView mDeckCardNumberBottom,mDeckCardNumberTop;

	/**
	 * Cards allowed this turn. It can also hold the TAKE, PASS and REFLECT entries, which control
	 * the buttons and the reflect choice rather than a card in hand.
	 */
	private final Set<Card> mValidCards = EnumSet.noneOf(Card.class);

	private ComputerOfferView mOfferView;

	private VictoryView mVictoryView;

	/**
	 * Card currently being played against; reflect checks compare its rank with the chosen card.
	 */
	private Card mActiveCard;

	/**
	 * Code from the latest TurnParams, echoed back in every TurnData this class sends.
	 */
	private int mTurnCode;

	public GameLayoutHelper(final GameActivity activity,
			Animator<Card> animator, MultiDropDragLayer<Card> dragLayer) {
		mActivity = activity;
		mRootLayout = (AbstractGameLayout) activity
				.findViewById(R.id.root_layout);
		mAnimator = animator;
		mDragLayer = dragLayer;
		// A finished drop becomes a turn right away; the reflect flag is true only when the card
		// landed on the reflect zone.
		mDragLayer
				.setCardDragListener(new MultiDropDragLayer.CardDragListener<Card>() {

					@Override
					public void onCardDrop(Card card, MultiDropDragLayer.DropZone dropZone) {
						MessageUtils.execute(ServiceCommand.MAKE_TURN,
								new TurnData(card, DROP_ZONE_REFLECT
										.equals(dropZone.tag), mTurnCode));
					}

					@Override
					public void onCardDragCancel(
							AnimationProvider<Card> source) {
						// A cancelled drag from the bottom hand re-arms single-card selection.
						// Valid cards are highlighted only when the highlight setting is on,
						// otherwise null is passed.
						if (source == mBottomPlayerCards) {
							mBottomPlayerCards.selectCards(1,
									FenleliaSettings.getHighlightTurns()?mValidCards:null);
						}
					}
				});

		int animationDuration = animator.getAnimationDuration();
		mTopPlayerCards = (OneLineCardsView) mRootLayout
				.findViewById(R.id.cards_top);
		mTopPlayerCards.setAnimationDuration(animationDuration);
		mBottomPlayerCards = (OneLineCardsView) mRootLayout
				.findViewById(R.id.cards_bottom);
		mBottomPlayerCards.setAnimationDuration(animationDuration);
		mBottomPlayerCards.setOpen(true);
		mBottomPlayerCards.setCardSelectionMethod(FenleliaSettings.getTurnAction());
		mBottomPlayerCards
				.setSelectionListener(new AbstractCardView.SelectionListener<Card>() {

					private final int[] mPosition = new int[2];

					@Override
					public void onCardsSelected(
							AbstractCardView<Card> view, Card[] selection) {
						// Only a one-card selection makes a turn; any other selection length is
						// ignored.
						if (selection.length == 1) {
							Card card = selection[0];
							// A card of the active card's rank may reflect when REFLECT is
							// offered. If it can also beat the active card under the trump suit, a
							// menu lets the player choose, and the card rides along as menu data.
							// Otherwise the reflect is sent directly.
							if (mValidCards.contains(Card.REFLECT)
									&& card.rank == mActiveCard.rank) {
								if (Card.beatsCard(card, mActiveCard,
										mDeckView.getTrumpSuit())) {
									new MenuActivity.StartParams(mActivity)
											.addButton(R.string.reflect)
											.addButton(R.string.beat)
											.setData(card)
											.execute(REQUEST_CODE_REFLECT);
								} else {
									MessageUtils.execute(
											ServiceCommand.MAKE_TURN,
											new TurnData(card, true, mTurnCode));
								}
							} else {
								MessageUtils.execute(ServiceCommand.MAKE_TURN,
										new TurnData(card, mTurnCode));
							}
						}
					}

					@Override
					public void onSelectionChanged(
							AbstractCardView<Card> view) {

					}

					@Override
					public void onCardDrag(
							AbstractCardView<Card> view,
							Card card, int x, int y, int type) {
						// Turns view-local coordinates into root-layout coordinates; a touch at
						// (10, 20) in a view placed at (100, 400) becomes (110, 420).
						AbstractGameLayout.getViewPosition(view, mPosition);
						x += mPosition[0];
						y += mPosition[1];
						// 1 - drag start, 2 - drag move, 3 - drag finish
						switch (type) {
						case DRAG_STATE_STARTING:
							MultiDropDragLayer.DragBuilder<Card> dragBuilder = mDragLayer
									.tryStartDragging(card);
							// A null builder means the drag did not start, and the card is left
							// alone.
							if (dragBuilder != null) {
								view.setEditMode(false);
								dragBuilder.setSource(view);
								// Only valid cards get the table as destination and any drop
								// target.
								if (mValidCards.contains(card)) {
									dragBuilder.setDestination(mTableView);
									int[] dropLocation = new int[2];
									// The beat zone is offered when no valid active card exists or
									// when the dragged card beats it under the current trump suit.
									if (!Card.isValid(mActiveCard)||Card.beatsCard(card, mActiveCard,
											mDeckView.getTrumpSuit())) {
										mTableView.getDropLocation(
												CardState.PLAYER2, dropLocation);
										dragBuilder.addDropTarget(
												DROP_ZONE_BEAT, dropLocation[0],
												dropLocation[1]);
									}
									// The reflect zone uses the table's location for a null owner
									// and the same rank test as selection.
									if (mValidCards.contains(Card.REFLECT)
											&& (card.rank == mActiveCard.rank)) {
										mTableView.getDropLocation(null,
												dropLocation);
										dragBuilder.addDropTarget(
												DROP_ZONE_REFLECT,
												dropLocation[0],
												dropLocation[1]);
									}
								}
								dragBuilder.start(x, y);
							}
							break;
						case DRAG_STATE_MOVING:
							mDragLayer.continueDrag(x, y);
							break;
						case DRAG_STATE_ENDING:
							MultiDropDragLayer.DropZone dropZone = mDragLayer.finishDrag(x,
									y);
							// On a drop the card moves, still hidden, from the hand to the table.
							// It is placed under PLAYER2 for a beat and under null for a reflect,
							// matching the drop-target locations.
							if (dropZone != null) {
								view.removeCard(card);
								mTableView
										.addCardHidden(
												DROP_ZONE_REFLECT.equals(dropZone.tag) ? null
														: CardState.PLAYER2,
												card);
							} else {
								mTableView.removeCard(card);
							}
							break;
						}
					}

				});
		mTableView = (GameTableView) mRootLayout.findViewById(R.id.table);
		mTableView.setOnClickListener(this);
		mDeckView = (DeckView) mRootLayout.findViewById(R.id.deck);
		// Each deck change writes the card count into both counters; it also runs when they are
		// hidden.
		mDeckView.setListener(new DeckView.Listener() {

			@Override
			public void onChange(DeckView deckView, int numberOfCards) {
				mDeckCardNumberBottom.setText(Integer.toString(numberOfCards));
				mDeckCardNumberTop.setText(Integer.toString(numberOfCards));
			}
		});
		mPass = (GameButton) mRootLayout.findViewById(R.id.pass);
		mPass.setOnClickListener(this);
		mTake = (GameButton) mRootLayout.findViewById(R.id.take);
		mTake.setOnClickListener(this);
		mDeckCardNumberBottom=(CenteredTextView) mRootLayout.findViewById(R.id.deck_card_number_bottom);
		mDeckCardNumberTop=(CenteredTextView) mRootLayout.findViewById(R.id.deck_card_number_top);
		// The counters are hidden when the cards-in-deck setting is off.
		if(!FenleliaSettings.getCardsInDeck()){
			mDeckCardNumberBottom.setVisibility(View.GONE);
			mDeckCardNumberTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Activity-level loading starts first and the layout is then disabled; endGameLoading undoes
	 * these steps in reverse order.
	 */
	void startGameLoading() {
		mActivity.startGameLoading();
		mRootLayout.disableLayout();
	}

	void endGameLoading() {
		mRootLayout.enableLayout();
		mActivity.endGameLoading();
	}

	void showVictory(final EndRoundData endRoundData) {
		// Removes any earlier overlay so that at most one victory view sits in the root layout.
		hideVictory();
		// 0 - victory, 1 - defeat, 2 - draw
		int status;
		// A null winner is a draw, PLAYER2 (the bottom, open hand) is a victory, and any other
		// winner is a loss.
		if (endRoundData.winner == null) {
			status = VictoryView.STATUS_DRAW;
		} else if (endRoundData.winner == CardState.PLAYER2) {
			status = VictoryView.STATUS_VICTORY;
		} else {
			status = VictoryView.STATUS_LOSS;
		}
		mVictoryView = VictoryView.newInstance(mRootLayout);
		mVictoryView.setStatus(status);
		// The bottom player's wins are passed before the top player's.
		mVictoryView.setStats(endRoundData.totalGames, endRoundData.player2Wins,
				endRoundData.player1Wins);
		mVictoryView.setReplayEnabled(endRoundData.canReplayGame);
		mVictoryView.setOnButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.continue_button:
					MessageUtils.execute(ServiceCommand.NEXT_GAME);
					break;
				case R.id.replay_button:
					MessageUtils.execute(ServiceCommand.REPLAY_GAME);
					break;
				case R.id.menu_button:
					mActivity.finish();
					break;
				}
			}
		});
		AbstractGameLayout.LayoutParams lp = new AbstractGameLayout.LayoutParams(
				0, 0, AbstractGameLayout.LayoutParams.MATCH_PARENT, AbstractGameLayout.LayoutParams.MATCH_PARENT);
		mRootLayout.addView(mVictoryView, lp);
		// Reveals the opponent's cards under the overlay; hideVictory closes them again.
		mTopPlayerCards.setOpen(true);
		int durationMillis = FenleliaSettings.getAnimationTimeout();
		// With a positive timeout the overlay fades in and the rating check runs when the fade
		// ends; with zero or less it runs at once.
		if (durationMillis > 0) {
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(durationMillis);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tryShowRating();
				}
			});
			mVictoryView.startAnimation(animation);
		} else {
			tryShowRating();
		}
	}

	private void tryShowRating() {
		// The rating prompt opens only when RateBeggar.check allows it.
		if(RateBeggar.check()){
			RateBeggar.show(mActivity, FenleliaContract.GOOGLE_PLAY_LINK);
		}		
	}

	void hideVictory() {
		if (mVictoryView != null) {
			mRootLayout.removeView(mVictoryView);
			mVictoryView = null;
			mTopPlayerCards.setOpen(false);
		}
	}

	void selectCards(TurnParams turnParams) {
		// Stores the turn state before selection is enabled, since the selection, drag and click
		// handlers read it. The set is cleared first, so an empty validCards array leaves no card
		// playable.
		mTurnCode = turnParams.code;
		mActiveCard = turnParams.activeCard;
		mValidCards.clear();
		if (turnParams.validCards.length > 0) {
			mValidCards.addAll(Arrays.asList(turnParams.validCards));
		}
		mBottomPlayerCards
				.selectCards(1, FenleliaSettings.getHighlightTurns()?mValidCards:null);
		// The take and pass buttons appear only when their entries are in the valid set.
		boolean showTake = mValidCards.contains(Card.TAKE);
		boolean showPass = mValidCards.contains(Card.PASS);
		mTake.setVisibility(showTake ? View.VISIBLE : View.GONE);
		mPass.setVisibility(showPass ? View.VISIBLE : View.GONE);
		// The taking message wins over your_turn. your_turn shows only on a first turn that offers
		// neither button.
		if (turnParams.taking) {
			showComputerOffer(R.string.taking);
		} else if (turnParams.firstTurn && !showTake && !showPass) {
			showComputerOffer(R.string.your_turn);
		}
	}

	void cancelSelection() {
		// Clears everything selectCards set up on screen; the stored turn code and valid set are
		// kept.
		mBottomPlayerCards.cancelSelection();
		mTake.setVisibility(View.GONE);
		mPass.setVisibility(View.GONE);
		hideComputerOffer();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pass:
			MessageUtils.execute(ServiceCommand.MAKE_TURN, new TurnData(
					Card.PASS, mTurnCode));
			break;
		case R.id.take:
			MessageUtils.execute(ServiceCommand.MAKE_TURN, new TurnData(
					Card.TAKE, mTurnCode));
			break;
		case R.id.table:
			// A table click plays the selected card only when the turn action is TABLE_CLICK.
			if (FenleliaSettings.getTurnAction()==CardSelectionMethod.TABLE_CLICK) {
				mBottomPlayerCards.applyCardSelection();
			}
			break;
		}
	}

	/**
	 * PLAYER1 deals go to the top hand and all others to the bottom one. The cards are added
	 * hidden at once, leave the deck when the animation starts, and are revealed when it ends,
	 * just before the game continues.
	 */
	void dealCards(final DealData dealData, final GameEventHandler handler) {
		final OneLineCardsView target = dealData.player == CardState.PLAYER1 ? mTopPlayerCards
				: mBottomPlayerCards;
		target.addCardsHidden(dealData.cards);
		mAnimator.showAnimation(
				Animator.ANIMATION_TAKE_CARD,
				mDeckView,
				target,
				mAnimator.newEventHandler()
						.setOnStart(new ProtectedRunnable() {

							@Override
							protected void onRun() {
								mDeckView.removeCards(dealData.cards.length);
							}
						}).setOnEnd(new ProtectedRunnable() {

							@Override
							protected void onRun() {
								target.showAllCards();
								handler.continueGame();
							}
						}), dealData.cards);
	}

	void showTurn(final PlayerTurnData turnData, final GameEventHandler handler) {
		// A card already last on the table, for example one just dropped by drag, is not animated
		// again; the game simply continues.
		if (mTableView.getLastCard() == turnData.card) {
			handler.continueGame();
		} else {
			final OneLineCardsView source = turnData.player == CardState.PLAYER1 ? mTopPlayerCards
					: mBottomPlayerCards;
			// The card is placed hidden on the table first, leaves its hand at animation start,
			// and shows when the table is revealed at the end.
			mTableView.addCardHidden(turnData.player, turnData.card);
			mAnimator
					.showAnimation(
							Animator.ANIMATION_DRAW_CARD_OPEN,
							source,
							mTableView,
							mAnimator.newEventHandler()
									.setOnStart(new ProtectedRunnable() {

										@Override
										protected void onRun() {
											source.removeCard(turnData.card);
										}
									}).setOnEnd(new ProtectedRunnable() {

										@Override
										protected void onRun() {
											mTableView.showAllCards();
											handler.continueGame();
										}
									}), new Card[] { turnData.card });
		}
	}

	void showAttack(AttackHistory attackHistory) {
		// Redraws the table from the attack history without animation.
		mTableView.updateCards(attackHistory);
	}

	void hideAttack(HideAttackData hideAttackData,
			final GameEventHandler handler) {
		final AnimationProvider<Card> target;
		final int animationType;
		// The table cards are read before onStart empties the table, so the animation and the
		// receiving hand still get them.
		final Card[] cards = mTableView.getCards();
		// PLAYER1 or PLAYER2 take the table cards into their hand. Any other value discards them,
		// animating from the table onto itself with the disappearance animation.
		switch (hideAttackData.player) {
		case PLAYER1:
			animationType = Animator.ANIMATION_TAKE_CARD;
			target = mTopPlayerCards;
			break;
		case PLAYER2:
			animationType = Animator.ANIMATION_TAKE_CARD;
			target = mBottomPlayerCards;
			break;
		default:
			target = mTableView;
			animationType = Animator.ANIMATION_CARD_DISAPPEARANCE;
			break;
		}
		// Only a hand view receives the cards, added hidden; a discard adds nothing.
		if (target instanceof AbstractCardView) {
			((AbstractCardView<Card>) target).addCardsHidden(cards);
		}
		mAnimator.showAnimation(
				animationType,
				mTableView,
				target,
				mAnimator.newEventHandler()
						.setOnStart(new ProtectedRunnable() {

							@Override
							protected void onRun() {
								mTableView.removeAllCards();
							}
						}).setOnEnd(new ProtectedRunnable() {

							@Override
							protected void onRun() {
								if (target instanceof AbstractCardView) {
									((AbstractCardView) target).showAllCards();
								}
								handler.continueGame();
							}
						}), cards);
	}

	private void resetCards(OneLineCardsView cardsView) {
		// Re-sets the same cards by way of an empty array so the view takes them in anew. An empty
		// hand is skipped.
		Card[] cards = cardsView.getCards();
		if (cards.length != 0) {
			cardsView.setCards(new Card[0]);
			cardsView.setCards(cards);
		}
	}

	void updateGameState(final FullGameData gameState) {
		FenleliaCardContext cardContext = FenleliaCardContext.getInstance();
		int trumpSuit = gameState.trumpCard.suit;
		// The hands are refreshed only when the trump suit changes, after the shared card context
		// is given the new suit.
		if (trumpSuit != cardContext.getTrumpSuit()) {
			cardContext.setTrumpSuit(trumpSuit);
			resetCards(mTopPlayerCards);
			resetCards(mBottomPlayerCards);
		}
		// The full state then replaces both hands, the table and the deck. cancelSelection clears
		// any turn controls, so selectCards has to follow for the player to act.
		mTopPlayerCards.setCards(gameState.player1Cards);
		mBottomPlayerCards.setCards(gameState.player2Cards);
		mTableView.setCards(gameState.attackHistory);
		mDeckView.setData(gameState.deckCardsCount,
				gameState.trumpCard);
		cancelSelection();
	}

	private void hideComputerOffer() {
		if (mOfferView != null) {
			mRootLayout.removeView(mOfferView);
			mOfferView = null;
		}
	}

	private void showComputerOffer(int message) {
		// A new offer is shown only when none is on screen, so a second message does not replace
		// the first. It is placed with the top stub view's layout parameters.
		if (mOfferView == null) {
			hideComputerOffer();
			mOfferView = new ComputerOfferView(mActivity);
			mOfferView.setMessage(message);
			View target = mRootLayout
					.findViewById(R.id.computer_offer_top_stub);
			mRootLayout.addView(mOfferView, target.getLayoutParams());
		}
	}

	void onErrorLoadingGame() {
		mActivity.showToast(R.string.error_loading_game);
		// The layout is disabled and the activity closes after a 500 ms delay, with the toast
		// shown first.
		mRootLayout.setEnabled(false);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mActivity.finish();
			}
		}, 500);
	}

	void onErrorSavingGame() {
		mActivity.showToast(R.string.error_saving_game);
	}

	/**
	 * Returns false for request codes other than the reflect menu so the caller can handle them.
	 */
	public boolean handleActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		boolean handled = true;
		switch (requestCode) {
		case REQUEST_CODE_REFLECT:
			// If the menu is closed without a choice, single-card selection is restored so the
			// player can pick again.
			if (resultCode != Activity.RESULT_OK) {
				mBottomPlayerCards.selectCards(1, FenleliaSettings.getHighlightTurns()?mValidCards:null);
			} else {
				MenuActivity.Result result = new MenuActivity.Result(data);
				// The turn counts as a reflect only if the reflect button was chosen; the card
				// comes from the menu data set when it was opened.
				boolean reflect = (result.getItemClicked() == R.string.reflect);
				Card card = (Card) result.getData();
				MessageUtils.execute(ServiceCommand.MAKE_TURN, new TurnData(
						card, reflect, mTurnCode));
			}
			break;
		default:
			handled = false;
		}
		return handled;
	}
}

/*
 * Binds the multiplayer game screen's views to the game flow: it turns taps, card selections and
 * drags in the bottom hand into UserAction calls on a UserInteractionListener, and it plays the
 * deal, turn, take and table-clearing animations it is asked for. Most animated steps report
 * completion through a GameAnimationListener, so the caller should wait for it before the next
 * step. The set of valid cards and the active card are shared between the show*Controls methods
 * and the selection, drag and menu-result handlers. Two countdown timers drive the progress bars
 * and end the game on timeout. showVictory records the result once and shows the result overlay.
 */
package com.elterel.fenlelia.screens.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.elterel.activity.MenuActivity;
import com.elterel.animation.AnimationProvider;
import com.elterel.animation.Animator;
import com.elterel.animation.ProtectedRunnable;
import com.elterel.dragndrop.MultiDropDragLayer;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.common.FenleliaCardContext;
import com.elterel.fenlelia.service.FenleliaContract;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.fenlelia.views.ComputerOfferView;
import com.elterel.fenlelia.views.VictoryView;
import com.elterel.fenlelia.views.cards.DeckView;
import com.elterel.fenlelia.views.cards.GameTableView;
import com.elterel.fenlelia.views.cards.OneLineCardsView;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.rating.RateBeggar;
import com.elterel.util.NetworkUtils;
import com.elterel.view.CenteredTextView;
import com.elterel.view.GameButton;
import com.elterel.view.card.AbstractCardView;
import com.elterel.view.card.CardSelectionMethod;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import fenlelia.cards.AttackHistory;
import fenlelia.cards.Card;
import fenlelia.cards.CardState;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class LayoutHelper implements View.OnClickListener {

    /**
     * Cards the local player may play now, refilled by showAttackControls and showDefendControls.
     * It may hold Card.REFLECT, which marks that reflecting is allowed rather than a real card; it
     * is also passed as the highlight set when highlighting is enabled.
     */
    private final Set<Card> mValidCards = EnumSet.noneOf(Card.class);

    final MultiplayerGameActivity mActivity;
    final AbstractGameLayout mRootLayout;
    private final ProgressBar mTopProgress;
    private final ProgressBar mBottomProgress;

    final Animator<Card> mAnimator;
    final MultiDropDragLayer<Card> mDragLayer;

    final OneLineCardsView mTopPlayerCards;
    final OneLineCardsView mBottomPlayerCards;
    final GameTableView mTableView;
    final DeckView mDeckView;

    final GameButton mPass;
    final GameButton mTake;

    final CenteredTextView mDeckCardNumberBottom;
    final CenteredTextView mDeckCardNumberTop;

    private VictoryView mVictoryView;
    private ComputerOfferView mOfferViewTop;
    /**
     * Card the player must answer: Card.NONE while attacking, the opponent's card while defending.
     * Drag and selection code compares ranks and beating against it.
     */
    private Card mActiveCard;

    private UserInteractionListener mUserInteractionListener;

    private static final String DROP_ZONE_BEAT = "beat";
    private static final String DROP_ZONE_REFLECT = "reflect";
    /**
     * Request code for the reflect-or-beat menu; handleActivityResult claims only this code.
     */
    private static final int REQUEST_CODE_REFLECT = 1;

    /**
     * Timer for the opponent's turn, shown on the top bar. On timeout the local player wins if the
     * network is available and loses otherwise. This callback must be declared above
     * mSlowpokeHintRunnable: Java runs field initializers in text order, so declaring it later
     * would hand the TickRunnable a null callback.
     */
    private final TickRunnable.Callback mSlowpokeHintRunnableCallback = new TickRunnable.Callback() {

        @Override
        public void onSetProgress(int progress) {
            mTopProgress.setVisibility(View.VISIBLE);
            mTopProgress.setProgress(progress);
        }

        @Override
        public void onHandleTimeout() {
            showVictory(NetworkUtils.isNetworkAvailable(mActivity) ? EndGameStatus.VICTORY : EndGameStatus.LOSS, null);
        }

    };
    private final TickRunnable mSlowpokeHintRunnable = new TickRunnable(mSlowpokeHintRunnableCallback);

    private boolean mVictoryShown;

    /**
     * Timer for the local player's own turn, shown on the bottom bar; running out means a loss.
     * Like the other timer, it must stay declared before mHurryUpRunnable.
     */
    private final TickRunnable.Callback mHurryUpRunnableCallback = new TickRunnable.Callback() {

        @Override
        public void onSetProgress(int progress) {
            mBottomProgress.setVisibility(View.VISIBLE);
            mBottomProgress.setProgress(progress);
        }

        @Override
        public void onHandleTimeout() {
            showVictory(EndGameStatus.LOSS, null);
        }

    };
    private final TickRunnable mHurryUpRunnable = new TickRunnable(mHurryUpRunnableCallback);

    /**
     * Looks up every view inside the root layout and wires the listeners. The listeners read
     * fields such as mTableView and mDeckView when they run, which is why they can be created
     * before those fields are assigned.
     */
    public LayoutHelper(MultiplayerGameActivity activity, Animator<Card> animator, MultiDropDragLayer<Card> dragLayer) {
        mActivity = activity;

        mRootLayout = (AbstractGameLayout) activity.findViewById(R.id.root_layout);
        mTopProgress = (ProgressBar) mRootLayout.findViewById(R.id.progress_top);
        mBottomProgress = (ProgressBar) mRootLayout.findViewById(R.id.progress_bottom);

        mAnimator = animator;
        mDragLayer = dragLayer;

        mDragLayer.setCardDragListener(new MultiDropDragLayer.CardDragListener<Card>() {
            @Override
            public void onCardDrop(Card card, MultiDropDragLayer.DropZone dropZone) {
                // Drops are ignored until a listener is set. The reflect zone sends REFLECT with a
                // null card; any other zone plays the dragged card as a MOVE.
                if (mUserInteractionListener != null) {
                    if (DROP_ZONE_REFLECT.equals(dropZone.tag)) {
                        mUserInteractionListener.handleUserTriggered(UserAction.REFLECT, null);
                    } else {
                        mUserInteractionListener.handleUserTriggered(UserAction.MOVE, card);
                    }
                }
            }

            @Override
            public void onCardDragCancel(AnimationProvider<Card> source) {
                // A cancelled drag from the player's own hand restores a single-card selection,
                // highlighting the valid cards only when the setting is on.
                if (source == mBottomPlayerCards) {
                    mBottomPlayerCards.selectCards(1, FenleliaSettings.getHighlightTurns() ? mValidCards : null);
                }
            }
        });

        int animationDuration = animator.getAnimationDuration();

        mTopPlayerCards = (OneLineCardsView) mRootLayout.findViewById(R.id.cards_top);
        mTopPlayerCards.setAnimationDuration(animationDuration);

        mBottomPlayerCards = (OneLineCardsView) mRootLayout.findViewById(R.id.cards_bottom);
        mBottomPlayerCards.setAnimationDuration(animationDuration);
        mBottomPlayerCards.setOpen(true);
        // Taken from settings; when it is TABLE_CLICK, onClick applies the selection on a table
        // tap.
        mBottomPlayerCards.setCardSelectionMethod(FenleliaSettings.getTurnAction());

        mBottomPlayerCards.setSelectionListener(new AbstractCardView.SelectionListener<Card>() {

            private final int[] mPosition = new int[2];

            @Override
            public void onSelectionChanged(AbstractCardView<Card> source) {
            }

            @Override
            public void onCardsSelected(AbstractCardView<Card> source, Card[] cards) {
                // Only single-card selections act; other selection sizes are ignored.
                if (cards.length == 1) {
                    Card card = cards[0];

                    // Same rank as the active card while reflecting is allowed. If the card also
                    // beats the active card, both moves are legal, so a menu asks which; its
                    // answer comes back through handleActivityResult with the card carried as menu
                    // data. If the card does not beat it, reflecting is the only choice and is
                    // sent at once.
                    if (mValidCards.contains(Card.REFLECT) && card.rank == mActiveCard.rank) {
                        if (Card.beatsCard(card, mActiveCard, mDeckView.getTrumpSuit())) {
                            new MenuActivity.StartParams(mActivity)
                                    .addButton(R.string.reflect)
                                    .addButton(R.string.beat)
                                    .setData(card)
                                    .execute(REQUEST_CODE_REFLECT);
                        } else {
                            mUserInteractionListener.handleUserTriggered(UserAction.REFLECT, card);
                        }
                    } else if (mValidCards.contains(card)) {
                        mUserInteractionListener.handleUserTriggered(UserAction.MOVE, card);
                    } else {
                        // An invalid card is not played; the selection is reset so the player can
                        // choose again.
                        source.selectCards(1, FenleliaSettings.getHighlightTurns() ? mValidCards : null);
                    }
                }
            }

            @Override
            public void onCardDrag(AbstractCardView<Card> source, Card card, int pointerX, int pointerY, int dragState) {
                // Pointer coordinates are relative to the hand view; adding the view's position in
                // the root layout gives the coordinates the drag layer works in.
                AbstractGameLayout.getViewPosition(source, mPosition);
                int x = pointerX + mPosition[0];
                int y = pointerY + mPosition[1];

                switch (dragState) {
                    // drag started
                    case DRAG_STATE_STARTING: {
                        // A null builder means dragging could not start, and the whole event is
                        // skipped.
                        MultiDropDragLayer.DragBuilder<Card> builder = mDragLayer.tryStartDragging(card);

                        if (builder != null) {
                            source.setEditMode(false);
                            builder.setSource(source);
                            // Only valid cards get the table as destination and drop targets. An
                            // invalid card is still dragged, but it has no destination and no
                            // target.
                            if (mValidCards.contains(card)) {
                                builder.setDestination(mTableView);

                                int[] location = new int[2];
                                // Beat target: offered when there is no active card (attacking,
                                // active card Card.NONE) or when the card beats it. For example,
                                // while defending, a card that does not beat the active card but
                                // shares its rank gets only the reflect target, provided
                                // reflecting is allowed.
                                if (!Card.isValid(mActiveCard) || Card.beatsCard(card, mActiveCard, mDeckView.getTrumpSuit())) {
                                    mTableView.getDropLocation(CardState.PLAYER2, location);
                                    builder.addDropTarget(DROP_ZONE_BEAT, location[0], location[1]);
                                }
                                if (mValidCards.contains(Card.REFLECT) && card.rank == mActiveCard.rank) {
                                    // A null state asks the table for the reflect position rather
                                    // than the defender's slot.
                                    mTableView.getDropLocation(null, location);
                                    builder.addDropTarget(DROP_ZONE_REFLECT, location[0], location[1]);
                                }
                            }
                            builder.start(x, y);
                        }
                    } break;

                    // drag moved
                    case DRAG_STATE_MOVING:
                        mDragLayer.continueDrag(x, y);
                        break;

                    // drag finished
                    case DRAG_STATE_ENDING: {
                        // finishDrag returns the zone the card landed in, or null.
                        MultiDropDragLayer.DropZone dropZone = mDragLayer.finishDrag(x, y);

                        if (dropZone != null) {
                            // On a hit the card moves from the hand to the table in its hidden
                            // state, in the defender slot or, for reflect, in the null-state slot.
                            // showTurn later finds it as the table's last card and skips its own
                            // animation.
                            source.removeCard(card);
                            CardState state = DROP_ZONE_REFLECT.equals(dropZone.tag) ? null : CardState.PLAYER2;
                            mTableView.addCardHidden(state, card);
                        } else {
                            // On a miss the card is removed from the table view.
                            mTableView.removeCard(card);
                        }
                    } break;
                }
            }

        });

        mTableView = (GameTableView) mRootLayout.findViewById(R.id.table);
        mTableView.setOnClickListener(this);

        mDeckView = (DeckView) mRootLayout.findViewById(R.id.deck);
        mDeckView.setListener(new DeckView.Listener() {

            @Override
            public void onChange(DeckView deckView, int remainingCards) {
                // The same remaining-cards count goes to both counters; they are hidden below when
                // the cards-in-deck setting is off.
                mDeckCardNumberBottom.setText(Integer.valueOf(remainingCards).toString());
                mDeckCardNumberTop.setText(Integer.valueOf(remainingCards).toString());
            }

        });

        mPass = (GameButton) mRootLayout.findViewById(R.id.pass);
        mPass.setOnClickListener(this);

        mTake = (GameButton) mRootLayout.findViewById(R.id.take);
        mTake.setOnClickListener(this);

        mDeckCardNumberBottom = (CenteredTextView) mRootLayout.findViewById(R.id.deck_card_number_bottom);
        mDeckCardNumberTop = (CenteredTextView) mRootLayout.findViewById(R.id.deck_card_number_top);
        if (!FenleliaSettings.getCardsInDeck()) {
            mDeckCardNumberBottom.setVisibility(View.GONE);
            mDeckCardNumberTop.setVisibility(View.GONE);
        }
    }

    /**
     * Stats are recorded before the result screen is shown. The score is submitted only while the
     * API client is connected. Both happen only with the first result shown, so a game counts once.
     */
    void showVictory(EndGameStatus gameStatus, @Nullable GameAnimationListener animationListener) {
        // A result was already shown, so stats and score are left alone and only the listener is
        // released.
        if (mVictoryShown) {
            // Nothing more is shown, so the listener hears at once that the animation is over.
            if (animationListener != null) {
                animationListener.handleAnimationFinished();
            }
            return;
        }
        // GameStats records this result before the score is computed, so the score on the overlay
        // and on the leaderboard includes the current game.
        GameStats gameStats = new GameStats(mActivity);
        gameStats.updateStats(gameStatus);

        GoogleApiClient apiClient = mActivity.getApiClient();
        if (apiClient.isConnected()) {
            Games.Leaderboards.submitScore(apiClient, mActivity.getString(R.string.multiplayer_leaderboard), gameStats.calculateScore());
        }

        showVictory(gameStatus, animationListener, gameStats);
    }

    /**
     * Does the showing itself. It sets mVictoryShown first, clears any earlier overlay and all
     * controls, then maps the status: DRAW and VICTORY count as won, LOSS does not, and any other
     * value shows victory and counts as won. A win or draw may then prompt for a rating, and a
     * loss may show an advert.
     */
    private void showVictory(EndGameStatus gameStatus, @Nullable final GameAnimationListener animationListener, GameStats stats) {
        if (!mVictoryShown) {
            mVictoryShown = true;

            hideVictory();
            hideAllControls();

            int status;
            final boolean won;

            switch (gameStatus) {
                case DRAW:
                    status = VictoryView.STATUS_DRAW;
                    won = true;
                    break;

                case LOSS:
                    status = VictoryView.STATUS_LOSS;
                    won = false;
                    break;

                case VICTORY:
                    status = VictoryView.STATUS_VICTORY;
                    won = true;
                    break;

                default:
                    status = VictoryView.STATUS_VICTORY;
                    won = true;
                    break;
            }

            mVictoryView = VictoryView.newInstance(mRootLayout);

            mVictoryView.setStatus(status);
            mVictoryView.setStats(stats.calculateScore());
            // Replay is disabled here; the continue button instead sets RESULT_PLAY_AGAIN before
            // leaving the room, so the result is in place when the activity finishes. The menu
            // button leaves without setting that result.
            mVictoryView.setReplayEnabled(false);
            mVictoryView.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.menu_button:
                            mActivity.leaveRoom();
                            break;

                        case R.id.continue_button:
                            mActivity.setResult(MultiplayerGameActivity.RESULT_PLAY_AGAIN);
                            mActivity.leaveRoom();
                            break;
                    }
                }

            });
            // Overlay placed at 0,0 with full width and height, covering the table.
            AbstractGameLayout.LayoutParams lp = new AbstractGameLayout.LayoutParams(0, 0,
                    AbstractGameLayout.LayoutParams.MATCH_PARENT, AbstractGameLayout.LayoutParams.MATCH_PARENT);

            mRootLayout.addView(mVictoryView, lp);
            // Opens the opponent's hand, so their remaining cards are visible under the result;
            // hideVictory closes it again.
            mTopPlayerCards.setOpen(true);

            int animationTimeout = FenleliaSettings.getAnimationTimeout();

            // A positive timeout fades the overlay in over that many milliseconds, and the
            // listener, then the rating or advert, fire when the fade ends. With zero or a
            // negative value nothing animates, and the rating or advert runs before the listener.
            if (animationTimeout > 0) {
                Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(animationTimeout);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (animationListener != null) {
                            animationListener.handleAnimationFinished();
                        }

                        if (won) {
                            tryShowRating();
                        } else {
                            tryShowAdvert();
                        }
                    }

                });
                mVictoryView.startAnimation(animation);
            } else {
                if (won) {
                    tryShowRating();
                } else {
                    tryShowAdvert();
                }

                if (animationListener != null) {
                    animationListener.handleAnimationFinished();
                }
            }
        }
    }

    private void tryShowAdvert() {
        // Adverts are shown only when the full version is not active.
        if (!FenleliaSettings.isFullVersion()) {
            mActivity.showAdvert();
        }
    }

    private void tryShowRating() {
        // The rating prompt opens only when RateBeggar.check() allows it.
        if (RateBeggar.check()) {
            RateBeggar.show(mActivity, FenleliaContract.GOOGLE_PLAY_LINK);
        }
    }

    /**
     * Removes the overlay and closes the opponent's hand. It leaves mVictoryShown set, so a later
     * showVictory still returns early.
     */
    void hideVictory() {
        if (mVictoryView != null) {
            mRootLayout.removeView(mVictoryView);
            mVictoryView = null;
            mTopPlayerCards.setOpen(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until a listener is set. Table, pass and take share this handler and
        // are told apart by view id.
        if (mUserInteractionListener != null) {
            switch (v.getId()) {
                case R.id.table:
                    // A table tap plays the selected card only under the TABLE_CLICK selection
                    // method.
                    if (FenleliaSettings.getTurnAction() == CardSelectionMethod.TABLE_CLICK) {
                        mBottomPlayerCards.applyCardSelection();
                    }
                    break;

                case R.id.pass:
                    mUserInteractionListener.handleUserTriggered(UserAction.PASS, null);
                    break;

                case R.id.take:
                    mUserInteractionListener.handleUserTriggered(UserAction.TAKE, null);
                    break;
            }
        }
    }

    public void setDeck(FenleliaGame game) {
        // The trump suit goes into the shared card context before the deck view gets its size and
        // trump card.
        FenleliaCardContext.getInstance().setTrumpSuit(game.trumpCard.suit);
        mDeckView.setData(game.getDeckSize(), game.trumpCard);
    }

    /**
     * Adds the cards to the chosen hand hidden, animates them from the deck, takes the same number
     * off the deck when the animation starts, and reveals them when it ends. The listener is
     * called without a null check, so it must not be null.
     */
    public void dealCards(boolean top, final Card[] cards, final GameAnimationListener animationListener) {
        final OneLineCardsView target = top ? mTopPlayerCards : mBottomPlayerCards;

        target.addCardsHidden(cards);
        mAnimator.showAnimation(Animator.ANIMATION_TAKE_CARD, mDeckView, target,
                mAnimator.newEventHandler().setOnStart(new ProtectedRunnable() {

            @Override
            protected void onRun() {
                mDeckView.removeCards(cards.length);
            }

        }).setOnEnd(new ProtectedRunnable() {

            @Override
            protected void onRun() {
                target.showAllCards();
                animationListener.handleAnimationFinished();
            }

        }), cards);
    }

    private void hideComputerOffer() {
        if (mOfferViewTop != null) {
            mOfferViewTop.setVisibility(View.GONE);
        }
    }


    /**
     * The offer view is created once, on first use, and placed with the layout params of the
     * computer_offer_top_stub view. Later calls reuse it and only change the message and
     * visibility.
     */
    private void showComputerOffer(String message) {
        hideComputerOffer();

        if (mOfferViewTop == null) {
            mOfferViewTop = new ComputerOfferView(mActivity);

            View v = mRootLayout.findViewById(R.id.computer_offer_top_stub);
            AbstractGameLayout.LayoutParams lp = (AbstractGameLayout.LayoutParams) v.getLayoutParams();
            mRootLayout.addView(mOfferViewTop, lp);
        }
        mOfferViewTop.setMessage(message);
        mOfferViewTop.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only for REQUEST_CODE_REFLECT, telling the caller the result was handled here.
     * Any result other than RESULT_OK restores the hand selection, so the player picks again.
     */
    public boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        boolean result;

        switch (requestCode) {
            case REQUEST_CODE_REFLECT:
                result = true;

                if (resultCode != Activity.RESULT_OK) {
                    mBottomPlayerCards.selectCards(1, FenleliaSettings.getHighlightTurns() ? mValidCards : null);
                } else {
                    MenuActivity.Result menuResult = new MenuActivity.Result(data);
                    // The menu's clicked item decides: reflect sends REFLECT, anything else sends
                    // MOVE, both with the card stored as menu data when the menu opened.
                    boolean reflect = menuResult.getItemClicked() == R.string.reflect;
                    Card card = (Card) menuResult.getData();

                    if (reflect) {
                        mUserInteractionListener.handleUserTriggered(UserAction.REFLECT, card);
                    } else {
                        mUserInteractionListener.handleUserTriggered(UserAction.MOVE, card);
                    }
                }
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        mUserInteractionListener = listener;
    }

    /**
     * Clears the controls, starts the opponent-turn timer and passes an empty set in place of the
     * valid cards. Nothing animates, so the listener is released at once.
     */
    public void showWaitingOthersTurn(GameAnimationListener animationListener) {
        hideAllControls();
        mSlowpokeHintRunnable.start();
        mBottomPlayerCards.selectCards(1, Collections.<Card>emptySet());
        animationListener.handleAnimationFinished();
    }

    public void showWaitingMyTurn() {
        mHurryUpRunnable.start();
    }

    /**
     * Each show* method starts here, so no earlier buttons, offer, progress bar or timer stays
     * active. Both timers are stopped, not only the one that was running.
     */
    public void hideAllControls() {
        mBottomPlayerCards.cancelSelection();
        mTake.setVisibility(View.GONE);
        mPass.setVisibility(View.GONE);
        hideComputerOffer();
        mTopProgress.setVisibility(View.GONE);
        mBottomProgress.setVisibility(View.GONE);
        mSlowpokeHintRunnable.stop();
        mHurryUpRunnable.stop();
    }

    /**
     * Attack mode: the active card is Card.NONE, so every valid card gets the beat drop target.
     * Take is hidden, and pass is hidden on the first turn of the game. The own-turn timer starts
     * last.
     */
    public void showAttackControls(Card activeCard, Card[] validCards, boolean firstTurnOfGame) {
        hideAllControls();

        mActiveCard = Card.NONE;
        mValidCards.clear();

        if (validCards.length > 0) {
            mValidCards.addAll(Arrays.asList(validCards));
        }

        mBottomPlayerCards.selectCards(1, FenleliaSettings.getHighlightTurns() ? mValidCards : null);
        mTake.setVisibility(View.GONE);
        mPass.setVisibility(firstTurnOfGame ? View.GONE : View.VISIBLE);
        showWaitingMyTurn();
    }

    /**
     * Defend mode: stores the card to beat, shows take and hides pass, then starts the own-turn
     * timer.
     */
    public void showDefendControls(Card activeCard, Card[] validCards) {
        hideAllControls();

        mActiveCard = activeCard;
        mValidCards.clear();

        if (validCards.length > 0) {
            mValidCards.addAll(Arrays.asList(validCards));
        }

        mBottomPlayerCards.selectCards(1, FenleliaSettings.getHighlightTurns() ? mValidCards : null);
        mTake.setVisibility(View.VISIBLE);
        mPass.setVisibility(View.GONE);
        showWaitingMyTurn();
    }

    /**
     * Resets the table with a new AttackHistory whose players are set for the attacker: PLAYER1
     * for the top player, PLAYER2 for the bottom.
     */
    public void registerAttacker(boolean top) {
        AttackHistory animationHistory = new AttackHistory();
        animationHistory.changePlayersTo(top ? CardState.PLAYER1 : CardState.PLAYER2);

        mTableView.setCards(animationHistory);
    }

    public void showTurn(boolean top, final Card card, final GameAnimationListener animationListener) {
        hideAllControls();

        // If the card is already the table's last card, for example after a drag already placed
        // it, the turn finishes without animating again.
        if (mTableView.getLastCard() == card) {
            animationListener.handleAnimationFinished();
        } else {
            final OneLineCardsView source = top ? mTopPlayerCards : mBottomPlayerCards;

            // The card is added to the table hidden, in the top or bottom player's slot. It leaves
            // the hand when the animation starts and the table is revealed when it ends.
            mTableView.addCardHidden(top ? CardState.PLAYER1 : CardState.PLAYER2, card);
            mAnimator.showAnimation(Animator.ANIMATION_DRAW_CARD_OPEN, source, mTableView,
                    mAnimator.newEventHandler().setOnStart(new ProtectedRunnable() {

                @Override
                protected void onRun() {
                    source.removeCard(card);
                }

            }).setOnEnd(new ProtectedRunnable() {
                @Override
                protected void onRun() {
                    mTableView.showAllCards();
                    animationListener.handleAnimationFinished();
                }

            }), new Card[]{card});
        }
    }

    /**
     * Plays the disappearance animation with the table as both source and target. The table is
     * emptied when the animation starts, and the listener is called at its end.
     */
    public void clearTable(final GameAnimationListener animationListener) {
        final Card[] cards = mTableView.getCards();
        final AnimationProvider<Card> target = mTableView;

        if (target instanceof AbstractCardView) {
            ((AbstractCardView) target).addCardsHidden(cards);
        }
        mAnimator.showAnimation(Animator.ANIMATION_CARD_DISAPPEARANCE, mTableView, target,
                mAnimator.newEventHandler().setOnStart(new ProtectedRunnable() {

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
                animationListener.handleAnimationFinished();
            }

        }), cards);
    }

    /**
     * Moves all table cards into the taker's hand: they are added hidden to the hand, the table is
     * emptied when the animation starts, and the hand is revealed before the listener is called.
     */
    public void showTake(boolean top, final GameAnimationListener animationListener) {
        final Card[] cards = mTableView.getCards();
        final AnimationProvider<Card> target = top ? mTopPlayerCards : mBottomPlayerCards;

        if (target instanceof AbstractCardView) {
            ((AbstractCardView) target).addCardsHidden(cards);
        }
        mAnimator.showAnimation(Animator.ANIMATION_TAKE_CARD, mTableView, target,
                mAnimator.newEventHandler().setOnStart(new ProtectedRunnable() {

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
                animationListener.handleAnimationFinished();
            }

        }), cards);
    }

    /**
     * Hides the loading spinner and enables the root layout for play.
     */
    public void handleGameStarted() {
        mActivity.hideSpinner();
        mRootLayout.enableLayout();
    }

    /**
     * Only the first player's update shows the offer message; the active card is not used here.
     */
    public void updateAttackHistory(boolean firstPlayer, Card activeCard) {
        if (firstPlayer) {
            showComputerOffer(mActivity.getString(R.string.taking));
        }
    }

    /**
     * Shows the same offer message as updateAttackHistory, without the first-player check.
     */
    public void showThrowInHint() {
        showComputerOffer(mActivity.getString(R.string.taking));
    }


}

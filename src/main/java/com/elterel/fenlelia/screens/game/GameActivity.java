/*
 * Runs the single-player screen. Once the base class has the card bitmaps, built by
 * GameInitializer when none exist, onRefreshUI binds FenleliaService on a worker thread and
 * onServiceConnected installs the main-thread event handler and sends CREATE_GAME. Events from the
 * service arrive in mEventHandler and are dispatched by onServiceEvent, which answers creation
 * with INIT_GAME and the end of init with INIT_GAME_FINISHED plus CONTINUE_GAME. For the events in
 * STOP_EVENTS the layout helper calls continueGame when its animation ends, which sends
 * CONTINUE_GAME again. onResume and onPause resume and pause the service, and onDestroy drops it,
 * unbinds and releases the card manager.
 */
package com.elterel.fenlelia.screens.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elterel.activity.AbstractGameActivity;
import com.elterel.animation.Animator;
import com.elterel.common.CardContext;
import com.elterel.dragndrop.MultiDropDragLayer;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.common.FenleliaCardContext;
import com.elterel.fenlelia.resources.CardManager;
import com.elterel.fenlelia.service.FenleliaService;
import com.elterel.fenlelia.service.data.CreateGameData;
import com.elterel.fenlelia.service.data.DealData;
import com.elterel.fenlelia.service.data.EndRoundData;
import com.elterel.fenlelia.service.data.FullGameData;
import com.elterel.fenlelia.service.data.HideAttackData;
import com.elterel.fenlelia.service.data.PlayerTurnData;
import com.elterel.fenlelia.service.data.TurnParams;
import com.elterel.fenlelia.service.messages.Event;
import com.elterel.fenlelia.service.messages.MessageUtils;
import com.elterel.fenlelia.service.messages.ServiceCommand;
import com.elterel.fenlelia.service.messages.ServiceEvent;
import com.elterel.fenlelia.service.messages.ServiceEventType;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.rating.RateBeggar;
import com.elterel.util.ServiceConnector;

import fenlelia.cards.AttackHistory;
import fenlelia.cards.Card;

import java.util.EnumSet;
import java.util.List;

/**
 * The single game against the computer. The game runs in {@link FenleliaService}; this screen
 * sends it commands and shows its events through {@link GameLayoutHelper}.
 */
public class GameActivity extends AbstractGameActivity implements GameEventHandler {

	/** Events whose animation ends in {@link #continueGame()}; the service waits after each. */
	private static final EnumSet<ServiceEventType> STOP_EVENTS = EnumSet.of(
			ServiceEventType.DEAL_CARDS, ServiceEventType.SHOW_TURN,
			ServiceEventType.HIDE_ATTACK, ServiceEventType.SHOW_END_ROUND);

	private GameLayoutHelper mLayoutHelper;
	private Animator<Card> mAnimator;
	private ServiceConnector mServiceConnector;
	/**
	 * Non-null only between a successful connection and onDestroy; the event handler, onResume and
	 * onPause all test it before use.
	 */
	private FenleliaService mService;
	/**
	 * Set by the first onRefreshUI and never cleared, so later refreshes start no second binding.
	 */
	private boolean mConnecting;

	private final Handler mEventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Nothing is shown once the screen has left the service.
			if (mService == null)
				return;
			// A what of -1 marks a wrapped Event that carries its own type and data; any other
			// value is a ServiceEvent code with obj as its data.
			if (msg.what == -1) {
				Event event = (Event) msg.obj;
				onServiceEvent(event.event, event.data);
			} else {
				onServiceEvent(ServiceEvent.fromInt(msg.what), msg.obj);
			}
		}
	};

	@Override
	protected AbstractGameLayout createRootLayout() {
		// The card manager gets this screen's scale factor before the layout is inflated.
		CardManager.init(computeScaleFactor(this));
		CardManager.obtain();
		return (AbstractGameLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_game, null);
	}

	@Override
	protected AbstractGameActivity.AbstractLoadingTask createBackgroundLoader() {
		// Returning null skips background loading when a CardManager instance already exists.
		return CardManager.hasInstance() ? null : new GameInitializer(CardManager.builder());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (FenleliaSettings.getKeepScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		final CardContext<Card> cardContext = FenleliaCardContext.getInstance();
		// Created before the drag layer and the layout helper, which both take it.
		mAnimator = new Animator<Card>(this, cardContext, 12);
		mAnimator.setAnimationDuration(FenleliaSettings.getAnimationTimeout());
		final MultiDropDragLayer<Card> dragLayer = new MultiDropDragLayer<Card>(this,
				cardContext, mAnimator);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(dragLayer, lp);
		// Added after the drag layer, the animator view is drawn above it.
		addContentView(mAnimator, lp);
		mLayoutHelper = new GameLayoutHelper(this, mAnimator, dragLayer);
	}

	/**
	 * Runs once the cards are loaded: joins the service off the main thread, since binding
	 * blocks until the connection arrives there.
	 */
	@Override
	protected void onRefreshUI() {
		if (mConnecting)
			return;
		mConnecting = true;
		mLayoutHelper.startGameLoading();
		// The worker only builds the connector; everything that uses it runs back on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ServiceConnector connector = new ServiceConnector(GameActivity.this,
						FenleliaService.class);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onServiceConnected(connector);
					}
				});
			}
		}).start();
	}

	private void onServiceConnected(ServiceConnector connector) {
		// A screen closed while binding lets go at once; onDestroy unbinds only a kept connector.
		if (isFinishing() || !connector.isBound()) {
			connector.unbindAndStop();
			return;
		}
		mServiceConnector = connector;
		mService = ((FenleliaService.LocalBinder) connector.getService()).getService();
		// The handler is registered before CREATE_GAME is sent, so the reply to it reaches this
		// screen.
		MessageUtils.setBroadcastHandler(mEventHandler);
		mService.setStopEvents(STOP_EVENTS);
		CreateGameData data = new CreateGameData();
		data.difficulty = FenleliaSettings.getDifficulty();
		data.reflection = FenleliaSettings.getReflection();
		data.fiftytwo = FenleliaSettings.isFiftyTwo();
		MessageUtils.execute(ServiceCommand.CREATE_GAME, data);
	}

	@SuppressWarnings("unchecked")
	private void onServiceEvent(ServiceEvent<?> event, Object data) {
		switch (event.type) {
		case CREATE_GAME:
			MessageUtils.execute(ServiceCommand.INIT_GAME);
			break;
		// Loading ends first; then the service is told that init finished and is asked to
		// continue, which starts the cycle of stop events.
		case INIT_GAME_FINISHED:
			mLayoutHelper.endGameLoading();
			MessageUtils.execute(ServiceCommand.INIT_GAME_FINISHED);
			MessageUtils.execute(ServiceCommand.CONTINUE_GAME);
			break;
		// Each member of the group is dispatched in order through this same method, so a nested
		// group is unpacked too.
		case EVENT_GROUP:
			for (Event e : (List<Event>) data) {
				onServiceEvent(e.event, e.data);
			}
			break;
		case UPDATE_GAME_STATE:
			mLayoutHelper.updateGameState((FullGameData) data);
			break;
		case DEAL_CARDS:
			// This activity is passed as the handler that is called back when the deal animation
			// ends.
			mLayoutHelper.dealCards((DealData) data, this);
			break;
		case SHOW_TURN:
			mLayoutHelper.showTurn((PlayerTurnData) data, this);
			break;
		case SHOW_ATTACK:
			mLayoutHelper.showAttack((AttackHistory) data);
			break;
		case HIDE_ATTACK:
			mLayoutHelper.hideAttack((HideAttackData) data, this);
			break;
		case SELECT_TURN:
			mLayoutHelper.selectCards((TurnParams) data);
			break;
		case END_SELECT:
			mLayoutHelper.cancelSelection();
			break;
		case SHOW_END_ROUND:
			mLayoutHelper.showVictory((EndRoundData) data);
			break;
		case HIDE_END_ROUND:
			mLayoutHelper.hideVictory();
			break;
		case ERROR_LOADING_GAME:
			mLayoutHelper.onErrorLoadingGame();
			break;
		case ERROR_SAVING_GAME:
			mLayoutHelper.onErrorSavingGame();
			break;
		default:
			break;
		}
	}

	@Override
	public void continueGame() {
		MessageUtils.execute(ServiceCommand.CONTINUE_GAME);
	}

	void startGameLoading() {
		showProgressBar();
	}

	void endGameLoading() {
		hideProgressBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null)
			mService.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAnimator.finishCurrentAnimation();
		if (mService != null)
			mService.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared first, so any event still queued in mEventHandler is dropped by its null check.
		mService = null;
		// The service saves the game in its own onDestroy.
		if (mServiceConnector != null)
			mServiceConnector.unbindAndStop();
		CardManager.releaseInstance();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The layout helper sees the result first; only results it does not claim and that came
		// back OK go to RateBeggar.
		if (mLayoutHelper.handleActivityResult(this, requestCode, resultCode, data)) return;
		if (resultCode == RESULT_OK) RateBeggar.handleActivityResult(this, requestCode, data);
	}
}

/*
 * An end-of-game overlay, inflated from R.layout.victory by newInstance. After inflation,
 * onFinishInflate binds the continue, menu and replay buttons and routes each of their clicks to
 * one external listener. setStatus swaps a decorated banner placed where the layout's stub sits,
 * and on victory or draw may inflate a promotion. setStats fills the stats line, and
 * setReplayEnabled hides replay and moves continue.
 */
package com.elterel.fenlelia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.elterel.fenlelia.FenleliaApplication;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.DecorativeTextView;
import com.elterel.view.GameTextView;
import com.elterel.view.temp.SolitairePromotionView;

public class VictoryView extends AbstractGameLayout implements View.OnClickListener {
	public static final int STATUS_VICTORY = 0;
	public static final int STATUS_LOSS = 1;
	public static final int STATUS_DRAW = 2;
	public static final int STATUS_NONE = -1;
	
	private View mContinueButton;
	private View mReplayButton;
	
	private DecorativeTextView mBanner;
	
	/**
	 * Starts at STATUS_NONE, so the first setStatus with any other value builds a banner.
	 */
	private int mStatus = STATUS_NONE;
	
	/**
	 * One listener receives all three buttons; it must tell them apart by the clicked view.
	 */
	private OnClickListener mOnButtonClickListener;
	
	public VictoryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VictoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// setReplayEnabled uses these fields, so it must not run before inflation has finished.
		mContinueButton = findViewById(R.id.continue_button);
		mContinueButton.setOnClickListener(this);
		
		View menuButton = findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		
		mReplayButton = findViewById(R.id.replay_button);
		mReplayButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set, button clicks are ignored.
		if (mOnButtonClickListener != null) {
			mOnButtonClickListener.onClick(v);
		}
	}
	
	public void setOnButtonClickListener(OnClickListener listener) {
		mOnButtonClickListener = listener;
	}
	
	public void setStatus(int status) {
		// Setting the current status again is a no-op; the banner is not rebuilt.
		if (mStatus != status) {
			if (mBanner != null) {
				// Drops the old banner first, so at most one is ever attached.
				removeView(mBanner);
				mBanner = null;
			}
			
			mStatus = status;
			// STATUS_NONE leaves no banner shown.
			if (mStatus == STATUS_NONE) {
				return;
			}
			
			if (mStatus == STATUS_LOSS) {
				mBanner = new DecorativeTextView.Builder(getContext(),
						128, 100.0f, R.string.defeat,
						FenleliaApplication.getSemiboldFont())
					.setCenter()
					.setGradient(0xffea1f1a, 0xffba1d1a)
					.addLayer(0xffed1f1a, 5.0f, 2.0f)
					.build();
			
				mBanner.setBackgroundResource(R.drawable.game_defeat);
			} else {
				mBanner = new DecorativeTextView.Builder(getContext(),
						128, 100.0f, (mStatus == STATUS_VICTORY) ? R.string.victory : R.string.draw,
						FenleliaApplication.getSemiboldFont())
					.setCenter()
					.setColor(0xffffffff)
					.addLayer(0xffe2001a, 10.0f, 0.0f)
					.build();
			
				mBanner.setBackgroundResource(R.drawable.game_victory);

				showPromotion();
			}
			
			View stub = findViewById(R.id.victory_view_stub);
			// The banner borrows the stub's layout params to take its place; the stub itself stays
			// in the layout.
			addView(mBanner, stub.getLayoutParams());
		}
	}

	private void showPromotion() {
		if (FenleliaSettings.showSolitairePromotion() && SolitairePromotionView.shouldShowSolitairePromotion()) {
			ViewStub promotionStub = findViewById(R.id.promotion_stub);
			// ViewStub.inflate removes the stub from the hierarchy, so after one inflation this
			// lookup returns null and later calls skip.
			if (promotionStub != null) {
				promotionStub.inflate();
			}
		}
	}
	
	public void setStats(int total, int won, int lost) {
		GameTextView textView = findViewById(R.id.stats);
		// Only when all three are negative is the line hidden; (-1, -1, 0) still shows. INVISIBLE
		// keeps the space reserved.
		if (total < 0 && won < 0 && lost < 0) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(getResources().getString(R.string.end_game_stats, total, won, lost));
		}
	}
	
	public void setStats(long score) {
		GameTextView textView = findViewById(R.id.stats);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getResources().getString(R.string.multiplayer_score, score));
	}
	
	public void setReplayEnabled(boolean enabled) {
		mReplayButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
		if (!enabled) {
			((AbstractGameLayout.LayoutParams)mContinueButton.getLayoutParams()).x = 500;
			mContinueButton.requestLayout();
		}
	}
	
	public static final VictoryView newInstance(ViewGroup parent) {
		// Inflates with a null root, so the view is not attached; parent only supplies the context
		// and the caller must add the view.
		return (VictoryView)inflate(parent.getContext(), R.layout.victory, null);
	}
}

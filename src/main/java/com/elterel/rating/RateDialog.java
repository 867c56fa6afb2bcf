/*
 * Dialog activity with a five-star rating bar and two buttons that closes with RESULT_OK and a
 * Result intent naming the chosen item. StartParams carries the store link in, and a rating change
 * sends that link back with the rating, so the caller can open the store without keeping the link
 * itself. The item codes RESULT_RATE and RESULT_DO_NOT_ASK are what the caller switches on, and
 * they are separate from the activity result code.
 */
package com.elterel.rating;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.elterel.R;
import com.elterel.activity.AbstractDialogActivity;
import com.elterel.activity.DialogParams;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.util.ActivityResultIntentWrapper;
import com.elterel.util.ActivityStartIntentWrapper;

public class RateDialog extends AbstractDialogActivity implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {
	private RatingBar mRatingBar;

	public static final int RESULT_RATE = 1;
	public static final int RESULT_DO_NOT_ASK = 2;

	@Override
	protected DialogParams createDialogParams() {
		return DialogParams.getDecorationDefault(this);
	}

	@Override
	protected void onInitDialog() {
		addDecoration();
		DialogParams dp = getDialogParams();

		// add text
		addText(R.string.ratetext, dp.contentTop);

		// RatingBar
		mRatingBar = new RatingBar(this, null, android.R.attr.ratingBarStyle);
		mRatingBar.setIsIndicator(false);
		mRatingBar.setNumStars(5);
		// Whole-star steps mean the rounding in onRatingChanged only turns, for example, 4.0 into
		// 4.
		mRatingBar.setStepSize(1);
		mRatingBar.setOnRatingBarChangeListener(this);
		addView(mRatingBar, AbstractGameLayout.alignCenterHorizontal(dp.contentTop + dp.textHeight,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// add buttons
		addButton(R.string.later, 0, dp.contentBottom - (int) (dp.buttonHeight * 2.5), this);
		addButton(R.string.do_not_ask, RESULT_DO_NOT_ASK, dp.contentBottom - dp.buttonHeight, this);
	}

	/**
	 * Sends the clicked view's id as the item. The caller's switch ignores any id other than
	 * RESULT_RATE or RESULT_DO_NOT_ASK.
	 */
	@Override
	public void onClick(View v) {
		setResult(
				RESULT_OK,
				new Result().setItemClicked(v.getId())

				.getIntent());
		finish();
	}

	public static class StartParams extends ActivityStartIntentWrapper {
		private static final String KEY_LINK = "com.elterel.LINK";

		public StartParams(Activity activity) {
			super(activity, RateDialog.class);
		}

		public StartParams(Intent intent) {
			super(intent);
		}

		public String getLink() {
			return mIntent.getStringExtra(KEY_LINK);
		}

		public StartParams setLink(String link) {
			mIntent.putExtra(KEY_LINK, link);
			return this;
		}
	}

	/**
	 * Item, rating and link travel as intent extras. A missing int extra reads as 0, which matches
	 * neither item code.
	 */
	public static class Result extends ActivityResultIntentWrapper {
		private static final String RESULT_KEY = "com.elterel.RESULT";
		private static final String RESULT_RATING = "com.elterel.RATING";
		private static final String RESULT_LINK = "com.elterel.LINK";

		public Result() {
			super();
		}

		public Result(Intent intent) {
			super(intent);
		}

		public int getItemClicked() {
			return mIntent.getIntExtra(RESULT_KEY, 0);
		}

		public Result setItemClicked(int result) {
			mIntent.putExtra(RESULT_KEY, result);
			return this;
		}

		public int getRating() {
			return mIntent.getIntExtra(RESULT_RATING, 0);
		}

		public Result setRating(int rating) {
			mIntent.putExtra(RESULT_RATING, rating);
			return this;
		}

		public String getLink() {
			return mIntent.getStringExtra(RESULT_LINK);
		}

		public Result setLink(String link) {
			mIntent.putExtra(RESULT_LINK, link);
			return this;
		}
	}

	/**
	 * The first change to the bar ends the dialog at once. The bar's own value is read and rounded
	 * instead of the rating parameter, and the link from the starting intent is echoed back.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		setResult(
				RESULT_OK,
				new Result().setItemClicked(RESULT_RATE)
						.setRating(Math.round(mRatingBar.getRating()))
						.setLink(new StartParams(getIntent()).getLink())

						.getIntent());
		finish();
	}

}

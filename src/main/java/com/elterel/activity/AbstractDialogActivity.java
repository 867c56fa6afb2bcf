/*
 * Base for dialog-style screens that are laid out at a fixed design size, which DialogLayout then
 * scales to the screen. onCreate sizes the layout and sets its background from a lazily built
 * DialogParams. It then calls the subclass's onInitDialog, which adds its header, text, buttons or
 * web view through the add helpers, and finally adds a close button. Every helper places views in
 * design coordinates taken from that same DialogParams, so overriding createDialogParams changes
 * the whole dialog's geometry. Web views report page loading through the WebViewTracker callbacks,
 * which drive the base class's progress bar.
 */
package com.elterel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elterel.R;
import com.elterel.application.AbstractApplication;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.DecorativeTextView;
import com.elterel.view.GameButton;
import com.elterel.view.GameTextView;

public abstract class AbstractDialogActivity extends AbstractGameActivity implements WebViewTracker {
	/**
	 * Colors and drawables for the title built in addDecorativeHeader; the two overlap values are
	 * passed along with the left and right decoration images.
	 */
	private static final int TEXT_STROKE_1 = 0xFF000000;
	private static final int TEXT_STROKE_2_START = 0xFFFFE1D4;
	private static final int TEXT_STROKE_2_END = 0xFFFFEBE1;
	private static final int TEXT_STROKE_3 = 0xFFE5352D;
	private static final int TEXT_GRADIENT_START = 0xFFFFAA00;
	private static final int TEXT_GRADIENT_END = 0xFFFF4B00;
	private static final int TEXT_DECOR_ID = R.drawable.dialog_decoration_light;
	private static final int TEXT_DECOR_LEFT = R.drawable.dialog_decoration_left;
	private static final int TEXT_DECOR_RIGHT = R.drawable.dialog_decoration_right;
	private static final int TEXT_DECOR_LEFT_OVERLAP = 50;
	private static final int TEXT_DECOR_RIGHT_OVERLAP = 45;
	
	/**
	 * Root layout of every dialog. It keeps the dialog's design size and scales it uniformly by
	 * the smaller of the two screen factors, so the whole dialog fits. Example: a design of 800 by
	 * 727 with factors 1.5 and 1.2 is measured as 960 by 872.
	 */
	protected static class DialogLayout extends AbstractGameLayout {
		
		public DialogLayout(Context context) {
			super(context);
		}

		void setBasicSize(int width, int height) {
			mBasicWidth = width;
			mBasicHeight = height;
		}		

		/* (non-Javadoc)
		 * @see android.view.View#onMeasure(int, int)
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			float scale = Math.min(getScreenScaleFactorX(), getScreenScaleFactorY());
			int width = Math.round(mBasicWidth * scale);
			int height = Math.round(mBasicHeight * scale);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
	
	private DialogParams mDialogParams;
	private DialogLayout mDialogLayout;
	
	@Override
	protected final AbstractGameLayout createRootLayout() {
		mDialogLayout = new DialogLayout(this);
		return mDialogLayout;
	}

	/**
	 * Places a square close button near the header's right edge, inset by a third of its size and
	 * centered vertically in the header. With the defaults (width 800, size 58, header 91): the
	 * inset is 19, left is 723 and top is 16.
	 */
	private void addCloseButton() {
		View closeButton = new View(this);
		closeButton.setBackgroundResource(getDialogParams().closeButtonResId);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v != null)
					finish();
			}
		});
		
		DialogParams params = getDialogParams();
		int offsetRight = params.closeButtonSize / 3;
		int left = params.width - params.closeButtonSize - offsetRight;
		int top = (params.headerHeight - params.closeButtonSize) / 2;
		mDialogLayout.addView(closeButton, new AbstractGameLayout.LayoutParams(left, top, params.closeButtonSize, params.closeButtonSize));
}

	/**
	 * super.onCreate builds mDialogLayout through createRootLayout, so it must run first. The
	 * close button is added only after onInitDialog has added the subclass's views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialogLayout.setBasicSize(getDialogParams().width, getDialogParams().height);
		mDialogLayout.setBackgroundResource(getDialogParams().backgroundRes);
		onInitDialog();
		addCloseButton();
	}

	protected abstract void onInitDialog();

	/**
	 * Built once on first use and then cached, so every helper sees the same parameters even if
	 * createDialogParams returns a new object on each call.
	 */
	protected final DialogParams getDialogParams() {
		if (mDialogParams == null)
			mDialogParams = createDialogParams();
		return mDialogParams;
	}

	protected DialogParams createDialogParams() {
		return DialogParams.getDefault(this);
	}

	/**
	 * Web page loads pass a null loader, so the progress bar reacts to them only while no
	 * background loading task is set.
	 */
	@Override
	public void onDownloadStarted() {
		backgroundLoadingStarted(null);
	}

	@Override
	public void onDownloadFinished() {
		backgroundLoadingEnded(null);
	}
	
	/**
	 * The dialog finishes itself whenever it stops being visible, so leaving it dismisses it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	protected float getMinScaleFactor() {
		return Math.min(mDialogLayout.getScreenScaleFactorX(), mDialogLayout.getScreenScaleFactorY());
	}

	protected void addView(View view, AbstractGameLayout.LayoutParams layoutParams) {
		mDialogLayout.addView(view, layoutParams);
	}

	/**
	 * Fills the content rectangle, which lies below the header (or decoration) and inside the side
	 * and bottom padding.
	 */
	protected void addClientView(View view) {
		DialogParams params = getDialogParams();
		AbstractGameLayout.LayoutParams lp = new AbstractGameLayout.LayoutParams(params.contentLeft, params.contentTop, params.contentWidth, params.contentHeight);
		addView(view, lp);
	}

	/**
	 * Adds the largest square that fits, centered in the content rectangle. With the defaults the
	 * content is 750 by 611, so the square is 611 at left 94, top 91.
	 */
	protected void addSquaredClientView(View view) {
		DialogParams params = getDialogParams();
		int size = Math.min(params.contentWidth, params.contentHeight);
		AbstractGameLayout.LayoutParams lp = new AbstractGameLayout.LayoutParams(params.contentLeft + (params.contentWidth - size) / 2, params.contentTop + (params.contentHeight - size) / 2, size, size);
		addView(view, lp);		
	}

	/**
	 * Builds a transparent, software-rendered web view with no horizontal scrollbar. Its client
	 * reports page start and finish to the activity. The client removes itself when a page
	 * finishes, so later navigations don't touch the progress bar.
	 */
	@SuppressLint("NewApi")
	protected final static <T extends Activity & WebViewTracker> WebView createWebView(final T activity) {
		final WebView result = new WebView(activity);
		
		result.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	result.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        result.setHorizontalScrollBarEnabled(false);
		result.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				activity.onDownloadStarted();
			};

			public void onPageFinished(WebView view, String url) {
				activity.onDownloadFinished();
				result.setWebViewClient(null);
			}
		});
		
		return result;
	}

	/**
	 * Adds the title at the top of the dialog, as tall as the header and as wide as the content
	 * area, styled with the constants above.
	 */
	protected void addDecorativeHeader(String titleText) {
		DialogParams params = getDialogParams();
		DecorativeTextView title = new DecorativeTextView.Builder(this, params.headerHeight, 60, titleText, AbstractApplication.getSemiboldFont())
				.setCenter()
				.setLeftDecoration(TEXT_DECOR_LEFT, TEXT_DECOR_LEFT_OVERLAP)
				.setRightDecoration(TEXT_DECOR_RIGHT, TEXT_DECOR_RIGHT_OVERLAP)
				.setBackground(TEXT_DECOR_ID)
				.setGradient(TEXT_GRADIENT_START, TEXT_GRADIENT_END)
				.addLayer(TEXT_STROKE_1, 5, -1.5f)
				.addGradientLayer(TEXT_STROKE_2_START, TEXT_STROKE_2_END, 12, 0)
				.addLayer(TEXT_STROKE_3, 7, -1.5f)
				.build();
		addView(title, new AbstractGameLayout.LayoutParams(params.contentLeft, 0, params.contentWidth, params.headerHeight));
	}

	protected void addDecorativeHeader(int titleId) {
		addDecorativeHeader(getString(titleId));
	}

	/**
	 * Centers the decoration image horizontally at the dialog's top, using the bitmap's own pixel
	 * size; the scale flag keeps it proportional and anchored at the top center.
	 */
	protected void addDecoration() {
		Bitmap decoration = BitmapFactory.decodeResource(getResources(),R.drawable.dialog_menu_decoration);	
		ImageView decorationView = new ImageView(this);
		decorationView.setImageBitmap(decoration);
		int x = (getDialogParams().width - decoration.getWidth()) / 2;
		addView(decorationView, new AbstractGameLayout.LayoutParams(x, 0, decoration.getWidth(), decoration.getHeight()).setScaleFlag(AbstractGameLayout.LayoutParams.SCALE_PROPORTIONAL_CENTER_TOP));
	}

	/**
	 * Adds centered text in the default size and color. A textId of 0 leaves the view empty so the
	 * caller can set the text later.
	 */
	protected GameTextView addText(int textId, int top) {
		DialogParams dp = getDialogParams();
		
		GameTextView text = new GameTextView(this);
		if (textId != 0)
			text.setText(textId);
		text.setTextColor(dp.textFontColor);
		text.setTypeface(AbstractApplication.getRegularFont());
		addView(text, AbstractGameLayout.alignCenterHorizontal(top, dp.textWidth, dp.textHeight).setTextSize(dp.fontSize));
		return text;
	}
	
	/**
	 * Same as addText, but red and at three quarters of the font size.
	 */
	protected GameTextView addRedText(int textId, int top) {
		DialogParams dp = getDialogParams();
		
		GameTextView text = new GameTextView(this);
		if (textId != 0)
			text.setText(textId);
		text.setTextColor(Color.RED);
		text.setTypeface(AbstractApplication.getRegularFont());
		addView(text, AbstractGameLayout.alignCenterHorizontal(top, dp.textWidth, dp.textHeight).setTextSize(dp.fontSize * 0.75f));
		return text;
	}
	
	protected void addButton(int caption, int top, View.OnClickListener listener) {
		addButton(caption, caption, top, listener);
	}

	/**
	 * The id lets one shared listener tell buttons apart; the shorter overload reuses the caption
	 * resource id as the view id.
	 */
	protected void addButton(int caption, int id, int top, View.OnClickListener listener) {
		DialogParams dp = getDialogParams();

		GameButton button = new GameButton(this);
		button.setBackgroundResource(dp.buttonBackgroundRes);
		button.setText(caption);
		button.setId(id);
		button.setOnClickListener(listener);
		button.setTextColor(dp.buttonFontColor);
		button.setTypeface(AbstractApplication.getRegularFont());
		addView(button, AbstractGameLayout.alignCenterHorizontal(top, dp.buttonWidth, dp.buttonHeight).setTextSize(dp.fontSize));
	}

	/**
	 * Adds two half-width buttons separated by gaps of a third of the leftover content width, each
	 * using its caption as its id. With the defaults: width 250, spacing 83, and left edges at 108
	 * and 441.
	 */
	protected void addTwoButtons(int caption1, int caption2, int top, View.OnClickListener listener) {
		DialogParams dp = getDialogParams();
		
		int width = dp.buttonWidth / 2;
		int spacing = (dp.contentWidth - width * 2) / 3;
		
		GameButton button = new GameButton(this);
		button.setBackgroundResource(dp.buttonBackgroundRes);
		button.setText(caption1);
		button.setId(caption1);
		button.setOnClickListener(listener);
		button.setTextColor(dp.buttonFontColor);
		button.setTypeface(AbstractApplication.getRegularFont());
		addView(button, new AbstractGameLayout.LayoutParams(dp.contentLeft + spacing, top, width, dp.buttonHeight).setTextSize(dp.fontSize));

		button = new GameButton(this);
		button.setBackgroundResource(dp.buttonBackgroundRes);
		button.setText(caption2);
		button.setId(caption2);
		button.setOnClickListener(listener);
		button.setTextColor(dp.buttonFontColor);
		button.setTypeface(AbstractApplication.getRegularFont());
		addView(button, new AbstractGameLayout.LayoutParams(dp.contentLeft + spacing * 2 + width, top, width, dp.buttonHeight).setTextSize(dp.fontSize));
	}
	
}

/*
 * Wraps one TextView in a ViewGroup that centers it and surrounds it with padding. The padding
 * scales with the text size, measured against the reference text size in
 * AbstractGameLayout.LayoutParams. Text, font and color go straight to the inner TextView, and
 * performClick ignores repeat clicks for 500 ms after one goes through.
 */
package com.elterel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterel.R;
import com.elterel.application.AbstractApplication;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.layout.ScalableFontView;

public class GameButton extends ViewGroup implements ScalableFontView {
	private static final boolean DEBUG = false;
	/**
	 * Padding at the layout's reference text size, before scaling.
	 */
	private static final int PADDING_X = 20;
	private static final int PADDING_Y = 10;
	
	private final TextView mTextView;
	private int mPaddingX;
	private int mPaddingY;
	private Paint mDebugPaint;
	private boolean mDisableClicks;
	
	public GameButton(Context context) {
		this(context, null, 0);
	}

	public GameButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mTextView = new TextView(context);
		addView(mTextView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameButton, defStyle, 0);
		
		final int count = a.getIndexCount();
		for(int i = 0; i < count; i++) {
			final int attr = a.getIndex(i);
			if(attr == R.styleable.GameButton_text) {
				setText(a.getText(attr));
			} else if(attr == R.styleable.GameButton_font) {
				setFont(a.getString(attr));
			} else if(attr == R.styleable.GameButton_text_color) {
				setTextColor(a.getColor(attr, 0));
			}
		}
		
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The child is measured with this button's specs. The scaled padding is then added on both
		// sides, and resolveSize fits the total to the parent's limits. Both paddings stay 0 until
		// setTextSize runs with game layout params.
		measureChild(mTextView, widthMeasureSpec, heightMeasureSpec);
		final int width = mTextView.getMeasuredWidth() + (mPaddingX * 2);
		final int height = mTextView.getMeasuredHeight() + (mPaddingY * 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		
		final int childWidth = mTextView.getMeasuredWidth();
		final int childHeight = mTextView.getMeasuredHeight();
		
		// Centers the child; if the button is smaller than the child, the offsets go negative and
		// the child extends past both edges.
		final int childLeft = (width - childWidth) / 2;
		final int childTop = (height - childHeight) / 2;
		mTextView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
	}
	
	public final void setText(int resid) {
		mTextView.setText(resid);
	}

	public final void setText(CharSequence text) {
		mTextView.setText(text);
	}
	
	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}
	
	@Override
	public void setTextSize(float size) {
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		
		final ViewGroup.LayoutParams params = getLayoutParams();
		if(params instanceof AbstractGameLayout.LayoutParams) {
			final AbstractGameLayout.LayoutParams layoutParams = (AbstractGameLayout.LayoutParams)params;
			// Example: a reference size of 20 and a new size of 30 give ratio 1.5, so the padding
			// becomes 30 by 15. Other layout params leave the paddings unchanged.
			final float ratio = size / layoutParams.textSize;
			mPaddingX = Math.round(PADDING_X * ratio);
			mPaddingY = Math.round(PADDING_Y * ratio);
		}
		// Text size and padding change the measured size, so a new layout is needed, not only a
		// redraw.
		requestLayout();
		invalidate();
	}
	
	public void setTypeface(Typeface tf) {
		mTextView.setTypeface(tf);
	}
	
	public void setFont(String name) {
		if(!isInEditMode()) {
			mTextView.setTypeface(AbstractApplication.getInstance().getFont(name));
		}
	}
	
	public void setSuit(Drawable suitImage) {
		// The suit image goes to the right of the text at its intrinsic size, which widens the
		// measured child.
		mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, suitImage, null);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		// Drops any padding the background drawable applied, so only the scaled padding spaces the
		// text.
		setPadding(0, 0, 0, 0);
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}
	
	@Override
	public boolean performClick() {
		// While the flag is set, the click is swallowed and false is returned without running the
		// listener.
		if(mDisableClicks) {
			return false;
		}
		mDisableClicks = true;
		// The posted task clears the flag 500 ms later, which allows clicks again.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mDisableClicks = false;
			}
		}, 500);
		return super.performClick();
	}
	
	public void setSingleLine(boolean singleLine) {
		mTextView.setSingleLine(singleLine);
	}
}

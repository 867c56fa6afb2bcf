/*
 * Draws one string centered inside the view's padding with a private Paint, either filled or as an
 * outline whose stroke width is a fraction of the text size. The constructor sends each styled
 * attribute through the public setters, so XML and code take the same path. setTextSize, from
 * ScalableFontView, reapplies the stroke because the stroke width depends on the size.
 */
package com.elterel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.elterel.R;
import com.elterel.application.AbstractApplication;
import com.elterel.layout.ScalableFontView;

public class CenteredTextView extends View implements ScalableFontView {
	private static final boolean DEBUG = false;
	
	private final Paint mPaint;
	private float mStrokeFactor;
	private String mText;
	private final Rect mRect;
	private Paint mDebugPaint;
	
	public CenteredTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mText = "";
		mRect = new Rect();
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredTextView, defStyle, 0);
		final int count = a.getIndexCount();
		for(int i = 0; i < count; i++) {
			int attr = a.getIndex(i);
			if(attr == R.styleable.CenteredTextView_text) {
				setText(a.getText(attr).toString());
			} else if(attr == R.styleable.CenteredTextView_font) {
				setFont(a.getString(attr));
			} else if(attr == R.styleable.CenteredTextView_text_color) {
				setTextColor(a.getColor(attr, 0));
			} else if(attr == R.styleable.CenteredTextView_stroke_factor) {
				setStrokeFactor(a.getFloat(attr, 0));
			}
		}
		
		a.recycle();
	}

	public CenteredTextView(Context context) {
		this(context, null, 0);
	}

	public CenteredTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setStrokeFactor(float strokeFactor) {
		// The paint is only touched when the factor changes. Since the field starts at 0, setting
		// 0 leaves the FILL style from the constructor in place.
		if(Float.compare(mStrokeFactor, strokeFactor) != 0) {
			mStrokeFactor = strokeFactor;
			updateStroke();
		}
	}
	
	private void updateStroke() {
		if(mStrokeFactor > 0) {
			// Stroke width tracks text size, so a factor of 0.1 at size 40 gives width 4, and
			// every size change must call this again.
			mPaint.setStrokeWidth(mStrokeFactor * mPaint.getTextSize());
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
		}
		else {
			mPaint.setStyle(Paint.Style.FILL);
		}
	}
	
	@Override
	public void setTextSize(float textSize) {
		mPaint.setTextSize(textSize);
		updateStroke();
		invalidate();
	}
	
	public void setTypeface(Typeface tf) {
		mPaint.setTypeface(tf);
		invalidate();
	}
	
	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}
	
	public void setText(int resId) {
		setText(getResources().getString(resId));
	}
	
	public void setText(String text) {
		if(!mText.equals(text)) {
			mText = text;
			invalidate();
		}
	}
	
	public void setFont(String name) {
		// In the layout editor the application font lookup is skipped, and the default typeface
		// stays.
		if(!isInEditMode()) {
			setTypeface(AbstractApplication.getInstance().getFont(name));
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The bounds are the tight ink box relative to the drawing origin on the baseline, so left
		// may be nonzero and top is negative for glyphs above the baseline.
		mPaint.getTextBounds(mText, 0, mText.length(), mRect);
		
		// Subtracting the bounds' left and top turns the centered ink box into a baseline origin.
		// Example: an inner size of 100 by 50 with bounds left 2, top -30, width 60 and height 35
		// gives x = padding + 18 and baseline y = padding + 37.
		final int left = getPaddingLeft() + ((width - mRect.width()) / 2) - mRect.left;
		final int top = getPaddingTop() + ((height - mRect.height()) / 2) - mRect.top;
		
		canvas.drawText(mText, left, top, mPaint);
	}
}

/*
 * A fixed-size game layout that shows one line of text on a background, with its base size read
 * from integer resources. The text view is set up to scroll as a marquee when the message is too
 * long. Callers replace the text by string or by resource id.
 */
package com.elterel.fenlelia.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elterel.fenlelia.FenleliaApplication;
import com.elterel.fenlelia.R;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.GameTextView;

public class ComputerOfferView extends AbstractGameLayout {
	private final GameTextView mTextView;

	public ComputerOfferView(Context context) {
		this(context, null);
	}
	
	public ComputerOfferView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ComputerOfferView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setBackgroundResource(R.drawable.computer_offer_background_left);
		
		Resources res = getResources();
		// Sets the base size fields inherited from AbstractGameLayout.
		mBasicWidth = res.getInteger(R.integer.computer_offer_width);
		mBasicHeight = res.getInteger(R.integer.computer_offer_height);
		
		// Add custom text view
		mTextView = new GameTextView(context);
		mTextView.setTextColor(res.getColor(R.color.standard_button_color));
		mTextView.setSingleLine();
		mTextView.setHorizontallyScrolling(true);
		// With a repeat limit of -1, TextView repeats the marquee indefinitely.
		mTextView.setMarqueeRepeatLimit(-1);
		mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mTextView.setFocusable(true);
		mTextView.setFocusableInTouchMode(true);
		// A TextView marquee runs only while the view is selected or focused, so without this a
		// long message would just be cut off.
		mTextView.setSelected(true);
		mTextView.setTypeface(FenleliaApplication.getSemiboldFont());
		
		// The text size comes from the same resource as standard buttons.
		addView(mTextView,
				new AbstractGameLayout.LayoutParams(5, 25, 285, 105)
					.setTextSize(res.getInteger(R.integer.standard_button_text_size)));
	}
	

	public void setMessage(String message) {
		mTextView.setText(message);
	}
	
	public void setMessage(int messageId) {
		mTextView.setText(messageId);
	}
}

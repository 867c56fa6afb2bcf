/*
 * Immutable set of dialog sizes, colors and resource ids in design units, built through Builder,
 * plus a content rectangle that the constructor derives from them. getDefaultBuilder fills in the
 * standard values, and buildUpon copies an existing set back into a builder for changes. build
 * then recomputes the derived values.
 */
package com.elterel.activity;

import android.content.Context;
import android.content.res.Resources;

import com.elterel.R;

public class DialogParams {
	/**
	 * Any value that isn't set stays 0; a decoration height of zero means the content starts below
	 * the header.
	 */
	public static class Builder {
		int backgroundRes;
		float fontSize;
		int width;
		int height;
		int padding;
		int headerHeight;
		int closeButtonResId;
		int closeButtonSize;
		int buttonBackgroundRes;
		int buttonWidth;
		int buttonHeight;
		int buttonFontColor;
		int textWidth;
		int textHeight;
		int textFontColor;
		int decorationHeight;
		
		public Builder background(int backgroundRes) {
			this.backgroundRes = backgroundRes;
			return this;
		}

		public Builder font(float fontSize) {
			this.fontSize = fontSize;
			return this;
		}

		public Builder dimensions(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder padding(int padding) {
			this.padding = padding;
			return this;
		}

		public Builder header(int headerHeight) {
			this.headerHeight = headerHeight;
			return this;
		}

		public Builder closeButton(int closeButtonResId, int closeButtonSize) {
			this.closeButtonResId = closeButtonResId;
			this.closeButtonSize = closeButtonSize;
			return this;
		}
		
		public Builder button(int buttonBackgroundRes, int buttonWidth, int buttonHeight, int buttonFontColor) {
			this.buttonBackgroundRes = buttonBackgroundRes;
			this.buttonWidth = buttonWidth;
			this.buttonHeight = buttonHeight;
			this.buttonFontColor = buttonFontColor;
			return this;
		}

		public Builder text(int textWidth, int textHeight, int textFontColor) {
			this.textWidth = textWidth;
			this.textHeight = textHeight;
			this.textFontColor = textFontColor;
			return this;
		}
		
		public Builder decoration(int decorationHeight) {
			this.decorationHeight = decorationHeight;
			return this;
		}

		public DialogParams build() {
			return new DialogParams(this);
		}
		
	}

	public final int backgroundRes;
	public final float fontSize;
	public final int width;
	public final int height;
	public final int padding;
	public final int headerHeight;
	public final int closeButtonResId;
	public final int closeButtonSize;
	public final int buttonBackgroundRes;
	public final int buttonWidth;
	public final int buttonHeight;
	public final int buttonFontColor;
	public final int textWidth;
	public final int textHeight;
	public final int textFontColor;
	public final int decorationHeight;

	/**
	 * Derived content area: padding on the left, right and bottom, with the top at the decoration
	 * height if one is set, otherwise at the header height.
	 */
	public final int contentLeft;
	public final int contentTop;
	public final int contentBottom;
	public final int contentWidth;
	public final int contentHeight;
	
	/**
	 * Takes each raw value as given, with no range checks, so padding or a header larger than the
	 * dialog yields negative content sizes.
	 */
	DialogParams(Builder builder) {
		backgroundRes = builder.backgroundRes;
		fontSize = builder.fontSize;
		width = builder.width;
		height = builder.height;
		padding = builder.padding;
		headerHeight = builder.headerHeight;
		closeButtonResId = builder.closeButtonResId;
		closeButtonSize = builder.closeButtonSize;
		buttonBackgroundRes = builder.buttonBackgroundRes;
		buttonWidth = builder.buttonWidth;
		buttonHeight = builder.buttonHeight;
		buttonFontColor = builder.buttonFontColor;
		textWidth = builder.textWidth;
		textHeight = builder.textHeight;
		textFontColor = builder.textFontColor;
		decorationHeight = builder.decorationHeight;
		
		// With the defaults (800 by 727, padding 25, header 91): left 25, top 91, bottom 702,
		// width 750, height 611. With a decoration of 130, the top is 130 and the height is 572.
		contentLeft = padding;
		contentTop = decorationHeight == 0 ? headerHeight : decorationHeight;
		contentBottom = height - padding;
		contentWidth = width - padding * 2;
		contentHeight = height - padding - contentTop;
	}
	
	/**
	 * Copies only the raw fields; the next build recomputes the content rectangle.
	 */
	public Builder buildUpon() {
		Builder builder = new Builder();
		builder.backgroundRes = backgroundRes;
		builder.fontSize = fontSize;
		builder.width = width;
		builder.height = height;
		builder.padding = padding;
		builder.headerHeight = headerHeight;
		builder.closeButtonResId = closeButtonResId;
		builder.closeButtonSize = closeButtonSize;
		builder.buttonBackgroundRes = buttonBackgroundRes;
		builder.buttonWidth = buttonWidth;
		builder.buttonHeight = buttonHeight;
		builder.buttonFontColor = buttonFontColor;
		builder.textWidth = textWidth;
		builder.textHeight = textHeight;
		builder.textFontColor = textFontColor;
		builder.decorationHeight = decorationHeight;
		return builder;
	}
	
	/**
	 * Standard dialog: the font size comes from an integer resource, buttons and text share one
	 * color, and decoration is left at 0.
	 */
	public static Builder getDefaultBuilder(Context context) {
		Resources res = context.getResources();
		int color = res.getColor(R.color.standard_button_color);
		return new Builder()
			.background(R.drawable.dialog_menu_background)
			.font(res.getInteger(R.integer.standard_button_text_size))
			.dimensions(800, 727)
			.header(91)
			.padding(25)
			.closeButton(R.drawable.dialog_close_button, 58)
			.button(R.drawable.standard_button, 500, 80, color)
			.text(700, 100, color);			
	}
	
	public static DialogParams getDefault(Context context) {
		return getDefaultBuilder(context).build();
	}
	
	/**
	 * The decoration height moves the content down, while headerHeight still sizes the title and
	 * positions the close button.
	 */
	public static DialogParams getDecorationDefault(Context context) {
		return getDefaultBuilder(context)
			.decoration(130)
			.build();
	}

}

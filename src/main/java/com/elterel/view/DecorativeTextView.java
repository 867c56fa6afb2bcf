/*
 * Renders a fixed piece of text as a picture. The text goes into its own bitmap with stacked
 * outline layers, tilted so the tilted box is as tall as the view, and optionally flanked by left
 * and right decoration images and a background. Every size is given for a design height and
 * multiplied by the view height divided by it. Builder collects the settings and build creates the
 * view that keeps it. Each buffer redraw makes a new LayeredTextDrawer, whose getTextBitmap must
 * run before the angle and rotated width are read, since it computes them.
 */
package com.elterel.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class DecorativeTextView extends CommonBufferedView {
	private static final boolean DEBUG = false;
	
	private Builder mBuilder;
	
	/**
	 * Instances come only from Builder.build, which also supplies the settings.
	 */
	private DecorativeTextView(Context context) {
		super(context);
	}
	
	void setBuilder(Builder builder) {
		mBuilder = builder;
		invalidateBuffer();
	}
	
	@Override
	public void onBufferedDraw(Canvas canvas, int width, int height) {
		final LayeredTextDrawer drawer = new LayeredTextDrawer(mBuilder, height);
		final Bitmap textBitmap = drawer.getTextBitmap();
		final float textWidth = textBitmap.getWidth();
		final float textHeight = textBitmap.getHeight();
		
		final float degreeRotation = drawer.getAngle();
		// Horizontal span of the tilted text bitmap, used to center it and to place the right
		// decoration.
		final float textWidthAfterRotation = drawer.getTextWidthAfterRotation();
		final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		bitmapPaint.setFilterBitmap(true);
		final float scale = drawer.getScale();
		float offset = 0;
		
		if(mBuilder.center) {
			// Centering sets the text offset here, and a left decoration then does not move it.
			offset = (width - textWidthAfterRotation) / 2;
		}
		
		final Rect from = new Rect();
		final Rect to = new Rect();
		final Resources res = getResources();
		
		if(mBuilder.leftDecorResId != 0) {
			final Bitmap leftDecor = BitmapFactory.decodeResource(res, mBuilder.leftDecorResId);
			final int leftWidth = leftDecor.getWidth();
			final int leftHeight = leftDecor.getHeight();
			from.set(0, 0, leftWidth, leftHeight);
			
			if(!mBuilder.center) {
				// Without centering, the text starts where the scaled left decoration ends, less
				// its overlap. Example: width 30, overlap 10 and scale 2 give offset 40, and the
				// 60-pixel decoration is drawn at x 0, overlapping the text by 20.
				offset = (leftWidth - mBuilder.leftOverlap) * scale;
			}
			
			final int toWidth = Math.round(leftWidth * scale);
			final int toHeight = Math.round(leftHeight * scale);
			to.set(0, 0, toWidth, toHeight);
			final int x = Math.round(offset - toWidth + (mBuilder.leftOverlap * scale));
			final int y = (height - toHeight) / 2;
			to.offset(x, y);
			
			canvas.drawBitmap(leftDecor, from, to, bitmapPaint);
			
			leftDecor.recycle();
		}
		if(mBuilder.rightDecorResId != 0) {
			final Bitmap rightDecor = BitmapFactory.decodeResource(res, mBuilder.rightDecorResId);
			final int rightWidth = rightDecor.getWidth();
			final int rightHeight = rightDecor.getHeight();
			from.set(0, 0, rightWidth, rightHeight);
			
			final int toWidth = Math.round(rightWidth * scale);
			final int toHeight = Math.round(rightHeight * scale);
			to.set(0, 0, toWidth, toHeight);
			// The right decoration starts at the text's right edge, pulled back by the scaled
			// overlap.
			final int x = Math.round(offset + textWidthAfterRotation - (mBuilder.rightOverlap * scale));
			final int y = (height - toHeight) / 2;
			to.offset(x, y);
			
			canvas.drawBitmap(rightDecor, from, to, bitmapPaint);
			
			rightDecor.recycle();
		}
		// The background is drawn after the decorations, so it covers them where they meet. Its
		// width is scaled, but its height is stretched to the view height.
		if(mBuilder.backgroundId != 0) {
			final Bitmap background = BitmapFactory.decodeResource(res, mBuilder.backgroundId);
			final int bgWidth = background.getWidth();
			final int bgHeight = background.getHeight();
			from.set(0, 0, bgWidth, bgHeight);
			
			final int toWidth = Math.round(bgWidth * scale);
			to.set(0, 0, toWidth, height);
			
			if(mBuilder.center) {
				to.offset((width - toWidth) / 2, 0);
			}
			
			canvas.drawBitmap(background, from, to, bitmapPaint);
			
			background.recycle();
		}
		
		// Saves and translates only when there is an offset; the matching restore below uses the
		// same test.
		if(offset != 0) {
			canvas.save();
			canvas.translate(offset, 0);
		}
		canvas.save();
		// Negative degrees turn the bitmap counterclockwise on screen about its top-right corner,
		// which stays fixed.
		canvas.rotate(-degreeRotation, textWidth, 0);
		canvas.drawBitmap(textBitmap, 0, 0, bitmapPaint);
		canvas.restore();
		if(offset != 0) {
			canvas.restore();
		}
	}
	
	static final class LayeredTextDrawer {
		private final Builder mBuilder;
		private final Rect tempRect = new Rect();
		private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		private final String mText;
		private final int mLayerCount;
		private final float mTextSize;
		private final int mHeight;
		private final float mScale;
		private final Typeface mFont;
		
		private float mAngle;
		private float mTextWidthAfterRotation;
		private int mTextWidth;
		private int mTextHeight;
		private int mBaselineY;
		private int mBaselineX;
	
		public LayeredTextDrawer(Builder builder, int targetHeight) {
			mBuilder = builder;
			mHeight = targetHeight;
			mText = builder.text;
			mLayerCount = builder.layerList.size();
			// Example: a target of 120 and a source height of 60 give scale 2, so a source text
			// size of 20 becomes 40.
			mScale = (float)targetHeight / mBuilder.sourceHeight;
			mTextSize = mBuilder.sourceTextSize * mScale;
			mFont = builder.font;
			
			mTextPaint.setTypeface(mFont);
			mTextPaint.setStyle(Paint.Style.FILL);
		}
		
		/**
		 * Must run after the text size is set. The absolute left and top are kept as offsets
		 * between the ink box and the drawing origin.
		 */
		private void calcTextBounds() {
			mTextPaint.getTextBounds(mText, 0, mText.length(), tempRect);
			mTextWidth = tempRect.width();
			mTextHeight = tempRect.height();
			mBaselineX = Math.abs(tempRect.left);
			mBaselineY = Math.abs(tempRect.top);
		}
		
		private void calcTextRotation(int bitmapWidth, int bitmapHeight, int targetHeight) {
			final float a = bitmapWidth;
			final float b = bitmapHeight;
			final float d = targetHeight;
			// A box a wide and b tall, turned by θ, is a·sinθ + b·cosθ tall. This is the smaller
			// tangent half-angle root for height d. Example: a 40, b 0, d 24 gives θ ≈ 36.87°,
			// then height 24 and width 32. If b equals d, the angle is 0. A box whose diagonal is
			// shorter than d never reaches it, and the root is then taken as 0.
			final double radianAngle = 2 * Math.atan((a - Math.sqrt(Math.max(0, (a * a) + (b * b) - (d * d)))) / (b + d));
			mAngle = (float)Math.toDegrees(radianAngle);
			mTextWidthAfterRotation = (float)((a * Math.cos(radianAngle)) + (b * Math.sin(radianAngle)));
		}
		
		private float initLayers(List<Paint> paintList) {
			float strokeWidth = 0;
			// Thicknesses add up, so each stroke includes every layer before it. Thicknesses 2 and
			// 3 at scale 2 give strokes 4 and 10, and 10 is returned.
			for(int i = 0; i < mLayerCount; i++) {
				final Layer layer = mBuilder.layerList.get(i);
				strokeWidth += layer.thickness * mScale;
				final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
				
				if(layer.gradient) {
					// The gradient runs diagonally from the bitmap origin across the text box
					// grown by this layer's cumulative stroke.
					paint.setShader(new LinearGradient(0, 0, mTextWidth + strokeWidth, mTextHeight + strokeWidth, layer.colorStart, layer.colorEnd, Shader.TileMode.CLAMP));
				}
				else {
					paint.setColor(layer.color);
				}
				paint.setStrokeWidth(strokeWidth);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setTypeface(mFont);
				paint.setTextSize(mTextSize);
				paint.setStyle(Paint.Style.STROKE);
				paintList.add(paint);
			}
			return strokeWidth;
		}
		
		private Bitmap paintTextAndLayers(List<Paint> paintList, int bitmapWidth, int bitmapHeight) {
			// Centers the ink box in the bitmap and converts it to the baseline origin that
			// drawText needs.
			final int textLeft = ((bitmapWidth - mTextWidth) / 2) - mBaselineX;
			final int textBottom = ((bitmapHeight - mTextHeight) / 2) + mBaselineY;
			final float centerX = (float)bitmapWidth / 2;
			final float centerY = (float)bitmapHeight / 2;
			final Bitmap textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			final Canvas textCanvas = new Canvas(textBitmap);
			// Drawn from the last, widest stroke to the first, so each narrower stroke stays
			// visible over the wider ones. The filled text goes on top last.
			for(int i = mLayerCount - 1; i >= 0; i--) {
				final Paint paint = paintList.get(i);
				final Layer layer = mBuilder.layerList.get(i);
				// The scaled rotation is treated as a vertical shift at half the bitmap width, so
				// shift 5 with center 50 gives about 5.71 degrees about the bitmap center.
				double shift = layer.rotation * mScale;
				double radianAngle = Math.atan(shift / centerX);
				float degreeAngle = (float)Math.toDegrees(radianAngle);
				textCanvas.save();
				textCanvas.rotate(degreeAngle, centerX, centerY);
				textCanvas.drawText(mText, textLeft, textBottom, paint);
				textCanvas.restore();
			}
			textCanvas.drawText(mText, textLeft, textBottom, mTextPaint);
			return textBitmap;
		}
		
		public Bitmap getTextBitmap() {
			// The text size must be set before measuring, and the bounds must exist before the
			// gradient, which spans them.
			mTextPaint.setTextSize(mTextSize);
			calcTextBounds();
			
			if(mBuilder.gradient) {
				mTextPaint.setShader(new LinearGradient(0, 0, mTextWidth, mTextHeight, mBuilder.colorStart, mBuilder.colorEnd, Shader.TileMode.CLAMP));
			}
			else {
				mTextPaint.setColor(mBuilder.color);
			}
			
			int bitmapWidth = mTextWidth;
			int bitmapHeight = mTextHeight;
			List<Paint> paintList = null;
			
			if(mLayerCount > 0) {
				paintList = new ArrayList<Paint>(mLayerCount);
				final float strokeWidth = initLayers(paintList);
				// A stroke straddles the outline, half on each side, so the bitmap grows by the
				// full total. Text 100 by 30 with a total stroke of 10 gives 110 by 40.
				bitmapWidth += Math.round(strokeWidth);
				bitmapHeight += Math.round(strokeWidth);
			}
			
			calcTextRotation(bitmapWidth, bitmapHeight, mHeight);
			
			// With no layers paintList stays null, and the layer loop runs zero times.
			return paintTextAndLayers(paintList, bitmapWidth, bitmapHeight);
		}
		
		public float getAngle() {
			return mAngle;
		}
		
		public float getScale() {
			return mScale;
		}
		
		public float getTextWidthAfterRotation() {
			return mTextWidthAfterRotation;
		}
	}
	
	/**
	 * One outline layer; the gradient flag chooses between color and the colorStart/colorEnd pair,
	 * and the unused colors are 0.
	 */
	static final class Layer {
		final int color;
		final int colorStart;
		final int colorEnd;
		final float thickness;
		final float rotation;
		final boolean gradient;
		
		public Layer(int color, float thickness, float rotation) {
			gradient = false;
			this.color = color;
			this.colorStart = 0;
			this.colorEnd = 0;
			this.thickness = thickness;
			this.rotation = rotation;
		}
		
		public Layer(int colorStart, int colorEnd, float thickness, float rotation) {
			gradient = true;
			this.color = 0;
			this.colorStart = colorStart;
			this.colorEnd = colorEnd;
			this.thickness = thickness;
			this.rotation = rotation;
		}
	}
	
	public static final class Builder {
		final Context context;
		/**
		 * Design height and text size that every measurement is written against; the drawer scales
		 * them to the real height.
		 */
		final int sourceHeight;
		final float sourceTextSize;
		final String text;
		final Typeface font;
		
		int backgroundId;
		boolean center;
		int color;
		int colorStart;
		int colorEnd;
		int leftDecorResId;
		/**
		 * Overlaps are in source pixels and are multiplied by the scale when drawn.
		 */
		int leftOverlap;
		int rightDecorResId;
		int rightOverlap;
		boolean gradient;
		
		final List<Layer> layerList = new ArrayList<Layer>();
		
		public Builder(Context context, int sourceHeight, float sourceTextSize, String text, Typeface font) {
			this.context = context;
			this.sourceHeight = sourceHeight;
			this.sourceTextSize = sourceTextSize;
			this.text = text;
			this.font = font;
		}
		
		public Builder(Context context, int sourceHeight, float sourceTextSize, int stringResId, Typeface font) {
			this(context, sourceHeight, sourceTextSize, context.getResources().getString(stringResId), font);
		}
		
		public Builder setBackground(int drawableId) {
			backgroundId = drawableId;
			return this;
		}
		
		public Builder setCenter() {
			center = true;
			return this;
		}
		
		/**
		 * setColor and setGradient share the gradient flag, so the later call decides. If neither
		 * is called, the text color stays 0.
		 */
		public Builder setColor(int color) {
			gradient = false;
			this.color = color;
			return this;
		}
		
		public Builder setGradient(int colorStart, int colorEnd) {
			gradient = true;
			this.colorStart = colorStart;
			this.colorEnd = colorEnd;
			return this;
		}
		
		public Builder setLeftDecoration(int drawableId, int overlap) {
			leftDecorResId = drawableId;
			leftOverlap = overlap;
			return this;
		}
		
		public Builder setRightDecoration(int drawableId, int overlap) {
			rightDecorResId = drawableId;
			rightOverlap = overlap;
			return this;
		}
		
		/**
		 * The first layer added gets the thinnest stroke, because each layer's thickness is added
		 * onto all earlier ones.
		 */
		public Builder addLayer(int color, float thickness, float rotation) {
			layerList.add(new Layer(color, thickness, rotation));
			return this;
		}
		
		public Builder addGradientLayer(int colorStart, int colorEnd, float thickness, float rotation) {
			layerList.add(new Layer(colorStart, colorEnd, thickness, rotation));
			return this;
		}
		
		public DecorativeTextView build() {
			// The view holds this Builder itself and reads its fields at draw time, so later
			// changes show on the next buffer redraw.
			DecorativeTextView textView = new DecorativeTextView(context);
			textView.setBuilder(this);
			return textView;
		}
	}
}

/*
 * Keeps a view-sized ARGB bitmap, lets the subclass paint into it through onBufferedDraw only when
 * the buffer is stale, and copies it to the screen on each onDraw. Attach, detach and size changes
 * create and destroy the buffer. The hooks onLoadBitmaps and onUnloadBitmaps let the subclass
 * manage its own resources, and a flag records whether they are loaded. The lifecycle callbacks
 * are final, so subclasses work through these hooks and invalidateBuffer.
 */
package com.elterel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base buffered rendering class.
 */
public abstract class CommonBufferedView extends View {
	private final Paint mPaint;
	private Bitmap mBufferBitmap;
	private Canvas mBufferCanvas;
	/**
	 * True after onLoadBitmaps returns true; the buffer is only repainted while this holds.
	 */
	private boolean mBitmapsLoaded;
	private boolean mAttachedToWindow;
	private boolean mBufferCreated;
	private boolean mBufferValid;
	private int mBufferWidth;
	private int mBufferHeight;
	
	public CommonBufferedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBufferBitmap = null;
		init();
	}

	public CommonBufferedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		init();
	}

	public CommonBufferedView(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		init();
	}
	
	private void init() {
		setWillNotCacheDrawing(true);
		setDrawingCacheEnabled(false);
	}
	
	protected void onCreateBuffer(Canvas canvas, int width, int height) {

	}
	
	protected abstract void onBufferedDraw(Canvas canvas, int width, int height);
	
	protected boolean onLoadBitmaps() {
		return true;
	}
	
	/**
	 * Returning true means resources were released, and mBitmapsLoaded goes false. The default
	 * false keeps them marked loaded, so reattaching does not call onLoadBitmaps again.
	 */
	protected boolean onUnloadBitmaps() {
		return false;
	}
	
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttachedToWindow = true;
		// Until the first onSizeChanged the stored size is 0 and nothing is created. On reattach
		// the buffer returns at the last known size.
		createBuffer();
		if(!mBitmapsLoaded) {
			mBitmapsLoaded = onLoadBitmaps();
		}
	}
	
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttachedToWindow = false;
		destroyBuffer();
		if(mBitmapsLoaded) {
			mBitmapsLoaded = !onUnloadBitmaps();
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mBufferCreated) {
			if(mBitmapsLoaded && !mBufferValid) {
				// Clears the bitmap to transparent, so the subclass paints on an empty bitmap.
				mBufferBitmap.eraseColor(0);
				onBufferedDraw(mBufferCanvas, mBufferWidth, mBufferHeight);
				mBufferValid = true;
			}
			canvas.drawBitmap(mBufferBitmap, 0, 0, mPaint);
		}
	}
	
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		setBufferSize(w, h);
	}
	
	protected final void reloadBitmaps() {
		if(mAttachedToWindow) {
			// Loaded resources must be unloaded first. If onUnloadBitmaps returns false, nothing
			// is reloaded or repainted.
			if(!mBitmapsLoaded || onUnloadBitmaps()) {
				mBitmapsLoaded = onLoadBitmaps();
				invalidateBuffer();
			}
		}	
	}
	
	protected final void invalidateBuffer() {
		mBufferValid = false;
		invalidate();
	}
	
	private void setBufferSize(int width, int height) {
		if(!mBufferCreated || mBufferWidth != width || mBufferHeight != height) {
			mBufferWidth = width;
			mBufferHeight = height;
			if(mBufferCreated) {
				destroyBuffer();
			}
			createBuffer();
		}
	}
	
	private void createBuffer() {
		if(!mBufferCreated && mBufferWidth != 0 && mBufferHeight != 0) {
			mBufferBitmap = Bitmap.createBitmap(mBufferWidth, mBufferHeight, Bitmap.Config.ARGB_8888);
			// An existing canvas is reused by giving it the new bitmap.
			if(mBufferCanvas != null) {
				mBufferCanvas.setBitmap(mBufferBitmap);
			}
			else {
				mBufferCanvas = new Canvas(mBufferBitmap);
			}
			onCreateBuffer(mBufferCanvas, mBufferWidth, mBufferHeight);
			mBufferCreated = true;
			mBufferValid = false;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void destroyBuffer() {
		if(mBufferCreated) {
			mBufferCreated = false;
			mBufferValid = false;
			Bitmap bitmap = mBufferBitmap;
			mBufferBitmap = null;
			// From Ice Cream Sandwich on, the canvas is detached from the bitmap and kept.
			// Otherwise the canvas is dropped, and createBuffer makes a new one.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mBufferCanvas.setBitmap(null);
			}
			else {
				mBufferCanvas = null;
			}
			bitmap.recycle();
		}
	}
}

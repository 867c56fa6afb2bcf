/*
 * Centered text view that applies optional text, font name and color from its own styled
 * attributes, takes sizes in raw pixels, and gets its typeface by name from the application
 * instance. The shorter constructors pass null attributes and a zero style to the three-argument
 * one, which does all setup.
 */
package com.elterel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elterel.R;
import com.elterel.application.AbstractApplication;
import com.elterel.layout.ScalableFontView;

public class GameTextView extends TextView implements ScalableFontView {

    private static final boolean DEBUG = false;

    private Paint mDebugPaint;

    public GameTextView(Context context) {
        this(context, null);
    }

    public GameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setGravity(Gravity.CENTER);

        final int itemCount;
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.GameTextView, defStyle, 0);

        itemCount = array.getIndexCount();

        // Only attributes actually set are visited, in the order the TypedArray reports them.
        for (int i = 0; i < itemCount; i++) {
            int attr = array.getIndex(i);

            if (attr == R.styleable.GameTextView_text) {
                setText(array.getText(attr));
            } else if (attr == R.styleable.GameTextView_font) {
                setFont(array.getString(attr));
            } else if (attr == R.styleable.GameTextView_text_color) {
                setTextColor(array.getColor(attr, 0x0));
            }
        }
        // The TypedArray goes back to the shared pool here and must not be read afterwards.
        array.recycle();
    }

    @Override
    public void setTextSize(float size) {
        // Pixels, not scaled pixels, so the caller's size is used unchanged.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setFont(String font) {
        // Skipped when drawn in the layout editor, where the running application does not exist,
        // so the font lookup is never called there.
        if (!isInEditMode()) {
            setTypeface(AbstractApplication.getInstance().getFont(font));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}

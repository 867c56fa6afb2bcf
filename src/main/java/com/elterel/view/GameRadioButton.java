/*
 * Radio button whose setTextSize(float) takes raw pixels instead of the default scaled-pixel unit,
 * so no density or font scaling applies.
 */
package com.elterel.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.elterel.layout.ScalableFontView;

public class GameRadioButton extends RadioButton implements ScalableFontView {

    public GameRadioButton(Context context) {
        super(context);
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

/*
 * Lets a child view accept text sizes scaled by AbstractGameLayout.
 */
package com.elterel.layout;

public interface ScalableFontView {
    void setTextSize(float textSize);
}

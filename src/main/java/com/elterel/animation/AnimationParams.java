/*
 * Constants for fades from fully opaque to transparent, plus a padding.
 */
package com.elterel.animation;

public final class AnimationParams {
    private AnimationParams() {}

    public static final float FROM_ALPHA = 1f;
    public static final float TO_ALPHA = 0f;
    public static final int PADDING = 1;

}

/*
 * Lays out the children of a game screen by scaling positions and sizes, given in a fixed design
 * space, to the layout's real size. The design space is 1280 by 800 unless XML attributes override
 * it. Each child must carry this class's LayoutParams, which hold its design-space position, size,
 * alignment mode, scale mode and optional text size. onMeasure measures each child at its scaled
 * size; onLayout recomputes the scale from its bounds, places each child by its alignment and then
 * fits it by its scale flag. addView scales text for ScalableFontView children, and disableLayout
 * and enableLayout suspend and resume child measuring and placement.
 */
package com.elterel.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.elterel.R;
import com.elterel.activity.AbstractGameActivity;

public class AbstractGameLayout extends AbstractScalableLayout {

    /**
     * Design-space size that maps to the whole layout; the real size divided by these gives the
     * per-axis scale.
     */
    protected float mBasicWidth;
    protected float mBasicHeight;

    /**
     * When set, children are neither measured nor moved, though the layout still sets its own
     * size.
     */
    private boolean mDisableLayout;

    /**
     * Only this class's params pass; ViewGroup otherwise converts foreign params through
     * generateLayoutParams(ViewGroup.LayoutParams), which throws here, so children must be given
     * these params up front.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof AbstractGameLayout.LayoutParams;
    }

    /**
     * Any add path that needs default params ends in this exception, including addView(child,
     * width, height), which always builds defaults.
     */
    @Override
    protected AbstractGameLayout.LayoutParams generateDefaultLayoutParams() {
        throw new UnsupportedOperationException("Layout params must be specified explicitly");
    }

    /**
     * Used for children declared in XML; reads the layout_* design-space attributes.
     */
    @Override
    public AbstractGameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AbstractGameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected AbstractGameLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        throw new UnsupportedOperationException("Layout params must be specified explicitly");
    }

    /**
     * Layouts built in code always use the parent class's 1280 by 800 design space.
     */
    public AbstractGameLayout(Context context) {
        super(context);
        mBasicWidth = BASIC_SCREEN_WIDTH;
        mBasicHeight = BASIC_SCREEN_HEIGHT;
    }

    public AbstractGameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractGameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractGameLayout, defStyle, 0);

        // basic_width and basic_height are read as integers; the float constants are cast only to
        // serve as defaults.
        mBasicWidth = a.getInt(R.styleable.AbstractGameLayout_basic_width, (int) BASIC_SCREEN_WIDTH);
        mBasicHeight = a.getInt(R.styleable.AbstractGameLayout_basic_height, (int) BASIC_SCREEN_HEIGHT);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the spec's own size makes resolveSize return that size in every spec mode, so
        // the layout takes the full size offered.
        int widthSize = resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        int heightSize = resolveSize(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec);

        if (!mDisableLayout) {
            // Example: a 1920 by 1200 layout over the 1280 by 800 design space gives a scale of
            // 1.5 on both axes.
            float childWidthScaleFactor = widthSize / mBasicWidth;
            float childHeightScaleFactor = heightSize / mBasicHeight;

            int childWidthSize;
            int childHeightSize;

            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                LayoutParams params = (LayoutParams) child.getLayoutParams();

                // A non-negative design width is scaled (200 becomes 300 at 1.5); MATCH_PARENT,
                // WRAP_CONTENT or any other negative value is offered the whole width.
                if (params.originalWidth >= 0) {
                    childWidthSize = Math.round(params.originalWidth * childWidthScaleFactor);
                } else {
                    childWidthSize = widthSize;
                }
                if (params.originalHeight >= 0) {
                    childHeightSize = Math.round(params.originalHeight * childHeightScaleFactor);
                } else {
                    childHeightSize = heightSize;
                }

                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);

                // Because non-negative design sizes are stored as MATCH_PARENT, measureChild hands
                // the child this exact size, less any padding; a WRAP_CONTENT child gets it only
                // as an upper bound.
                measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While disabled, children keep the frames from the last pass.
        if (mDisableLayout) {
            return;
        }

        int width = r - l;
        int height = b - t;

        // Scale comes from the bounds passed in here, not from the measured size.
        float widthScaleFactor = width / mBasicWidth;
        float heightScaleFactor = height / mBasicHeight;
        // The smaller axis scale keeps the aspect ratio for the proportional modes: a 1920 by 800
        // layout gives 1.5 and 1.0, so 1.0 is used.
        float proportionalScaleFactor = Math.min(widthScaleFactor, heightScaleFactor);

        int childLeft;
        int childRight;
        int childTop;
        int childBottom;

        int childWidth;
        int childHeight;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {

            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {

                final LayoutParams params = (LayoutParams) child.getLayoutParams();

                // WRAP_CONTENT uses the size measured in onMeasure; any negative value other than
                // the two constants falls to the default branch and is scaled like a design size.
                switch (params.originalWidth) {
                    case LayoutParams.MATCH_PARENT:
                        childWidth = width;
                        break;
                    case LayoutParams.WRAP_CONTENT:
                        childWidth = child.getMeasuredWidth();
                        break;
                    default:
                        childWidth = Math.round(params.originalWidth * widthScaleFactor);
                        break;
                }

                switch (params.originalHeight) {
                    case LayoutParams.MATCH_PARENT:
                        childHeight = height;
                        break;
                    case LayoutParams.WRAP_CONTENT:
                        childHeight = child.getMeasuredHeight();
                        break;
                    default:
                        childHeight = Math.round(params.originalHeight * heightScaleFactor);
                        break;
                }

                int childX;
                int childY;

                // Alignment picks the anchor: the centered modes ignore the design x (and y too
                // for ALIGN_CENTER), the bottom modes treat the scaled (x, y) as the bottom-left
                // or bottom-right corner, and ALIGN_REGULAR or an unknown value treats it as the
                // top-left corner.
                switch (params.align) {
                    case LayoutParams.ALIGN_CENTER:
                        // Integer division truncates, and a child wider than the layout gets a
                        // negative offset.
                        childX = (width - childWidth)  / 2;
                        childY = (height - childHeight) / 2;
                        break;
                    case LayoutParams.ALIGN_CENTER_BOTTOM:
                        childX = (width - childWidth)  / 2;
                        childY = height - childHeight;
                        break;
                    case LayoutParams.ALIGN_LEFT_BOTTOM:
                        childX = Math.round(params.x * widthScaleFactor);
                        childY = Math.round(params.y * heightScaleFactor) - childHeight;
                        break;
                    case LayoutParams.ALIGN_RIGHT_BOTTOM:
                        childX = Math.round(params.x * widthScaleFactor) - childWidth;
                        childY = Math.round(params.y * heightScaleFactor) - childHeight;
                        break;
                    case LayoutParams.ALIGN_CENTER_HORIZONTAL:
                        childX = (width - childWidth)  / 2;
                        childY = Math.round(params.y * heightScaleFactor);
                        break;
                    default:
                        childX = Math.round(params.x * widthScaleFactor);
                        childY = Math.round(params.y * heightScaleFactor);
                        break;
                }

                // An unknown scale flag leaves the child with an empty frame
                childLeft = 0;
                childTop = 0;
                childRight = 0;
                childBottom = 0;

                // SCALE_ALL fills the per-axis box; the proportional modes shrink the frame to the
                // design size times the smaller scale and center it horizontally in that box.
                switch (params.scaleFlag) {
                    case LayoutParams.SCALE_ALL:
                        childLeft = childX;
                        childTop = childY;
                        childRight = childLeft + childWidth;
                        childBottom = childTop + childHeight;
                        break;
                    case LayoutParams.SCALE_PROPORTIONAL_CENTER:
                        {
                        int proportionalWidth = Math.round(params.originalWidth * proportionalScaleFactor);
                        int proportionalHeight = Math.round(params.originalHeight * proportionalScaleFactor);
                        // Example: a 200 by 100 design child in a 1920 by 800 layout has a 300 by
                        // 100 box but a 200 by 100 frame, so its left edge is childX + 50 and its
                        // top edge is childY + 0.
                        childLeft = childX + (childWidth - proportionalWidth) / 2;
                        childTop = childY + (childHeight - proportionalHeight) / 2;
                        childRight = childLeft + proportionalWidth;
                        childBottom = childTop + proportionalHeight;
                    break;}
                    case LayoutParams.SCALE_PROPORTIONAL_CENTER_TOP:
                        {
                        int proportionalWidth = Math.round(params.originalWidth * proportionalScaleFactor);
                        int proportionalHeight = Math.round(params.originalHeight * proportionalScaleFactor);
                        childLeft = childX + (childWidth - proportionalWidth) / 2;
                        // The top edge stays at the aligned position; only horizontal centering
                        // applies.
                        childTop = childY;
                        childRight = childLeft + proportionalWidth;
                        childBottom = childTop + proportionalHeight;
                    }break;
                    default:
                        break;
                }

                // Frames are relative to this layout's own top-left corner.
                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }

    /**
     * Scales the design text size by the smaller screen factor; with a 0.6 factor, 30 becomes 18.
     * A zero text size leaves the view's own size untouched.
     */
    private void initView(View view) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (params.textSize != 0) {
            if (view instanceof ScalableFontView) {
                ((ScalableFontView) view).setTextSize(params.textSize * getMinScreenScaleFactor());
            }
        }
    }

    /**
     * Each overload adds the child first, so it already holds its params when initView reads them.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        initView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        initView(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        initView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        initView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        initView(child);
    }

    /**
     * Requests no new pass; current frames stay as they are, and later passes skip the children.
     */
    public void disableLayout() {
        mDisableLayout = true;
    }

    /**
     * Starts a new pass only when layout was actually disabled: requestLayout re-measures and
     * re-places children, and invalidate redraws them.
     */
    public void enableLayout() {
        if (mDisableLayout) {
            mDisableLayout = false;

            requestLayout();
            invalidate();
        }
    }

    /**
     * Holds design-space geometry; the inherited width and height are only ever MATCH_PARENT or
     * the negative design value, never a pixel size.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        static final int ALIGN_REGULAR = 0;
        static final int ALIGN_CENTER = 1;
        static final int ALIGN_CENTER_HORIZONTAL = 2;
        static final int ALIGN_CENTER_BOTTOM = 3;
        static final int ALIGN_LEFT_BOTTOM = 4;
        static final int ALIGN_RIGHT_BOTTOM = 5;

        public static final int SCALE_ALL = 1;
        public static final int SCALE_PROPORTIONAL_CENTER = 2;
        public static final int SCALE_PROPORTIONAL_CENTER_TOP = 3;

        /**
         * align is fixed at construction; scaleFlag starts as SCALE_ALL and can change through the
         * chainable setters.
         */
        final int align;
        int scaleFlag = SCALE_ALL;
        public int originalWidth;
        public int originalHeight;
        public int x;
        public int y;
        /**
         * Design-space text size; 0 means initView applies none.
         */
        public float textSize;

        public LayoutParams(int align, int left, int top, int width, int height) {
            // Mapping non-negative sizes to MATCH_PARENT is what lets measureChild pass the exact
            // scaled size from onMeasure.
            super(width >= 0 ? MATCH_PARENT : width, height >= 0 ? MATCH_PARENT : height);
            this.align = align;
            x = left;
            y = top;
            originalWidth = width;
            originalHeight = height;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Missing attributes give regular alignment, SCALE_ALL, and zero for position, size
            // and text size; text size is read as an integer.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractGameLayout_Layout);
            this.align = a.getInt(R.styleable.AbstractGameLayout_Layout_layout_align, ALIGN_REGULAR);
            this.scaleFlag = a.getInt(R.styleable.AbstractGameLayout_Layout_layout_scale_flag, SCALE_ALL);
            this.x = a.getInt(R.styleable.AbstractGameLayout_Layout_layout_original_x, 0);
            this.y = a.getInt(R.styleable.AbstractGameLayout_Layout_layout_original_y, 0);
            this.originalWidth = a.getInt(R.styleable.AbstractGameLayout_Layout_layout_original_width, 0);
            this.originalHeight = a.getInt(R.styleable.AbstractGameLayout_Layout_layout_original_height, 0);
            this.textSize = a.getInt(R.styleable.AbstractGameLayout_Layout_layout_text_size, 0);
            a.recycle();

            // The layout_width and layout_height parsed by the super constructor are replaced
            // using the same mapping as the other constructors.
            this.width = originalWidth >= 0 ? MATCH_PARENT : originalWidth;
            this.height = originalHeight >= 0 ? MATCH_PARENT : originalHeight;
        }

        /**
         * Same as the five-argument form with ALIGN_REGULAR, so (left, top) is the top-left
         * corner.
         */
        public LayoutParams(int left, int top, int width, int height) {
            super(width >= 0 ? MATCH_PARENT : width, height >= 0 ? MATCH_PARENT : height);
            this.align = ALIGN_REGULAR;
            x = left;
            y = top;
            originalWidth = width;
            originalHeight = height;
        }

        public LayoutParams setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public LayoutParams scaleProportional() {
            scaleFlag = SCALE_PROPORTIONAL_CENTER;
            return this;
        }

        /**
         * Accepts any int; only the three SCALE_ constants produce a frame in onLayout.
         */
        public LayoutParams setScaleFlag(int flag) {
            scaleFlag = flag;
            return this;
        }
    }

    /**
     * The position is 0 because ALIGN_CENTER centers on both axes and ignores it.
     */
    public static AbstractGameLayout.LayoutParams alignCenter(int width, int height) {
        return new AbstractGameLayout.LayoutParams(LayoutParams.ALIGN_CENTER, 0, 0, width, height);
    }

    /**
     * x is 0 and unused because ALIGN_CENTER_HORIZONTAL centers horizontally and scales only y.
     */
    public static AbstractGameLayout.LayoutParams alignCenterHorizontal(int y, int width, int height) {
        return new AbstractGameLayout.LayoutParams(LayoutParams.ALIGN_CENTER_HORIZONTAL, 0, y, width, height);
    }

    /**
     * Delegates with a newly allocated two-element array.
     */
    public static final int[] getViewPosition(View view) {
        return getViewPosition(view, null);
    }
    /**
     * Sums getLeft and getTop up the parent chain, ignoring scrolling and transforms. It stops at
     * the activity's root layout, whose own offset is not added.
     * Outside an AbstractGameActivity it runs to the top of the hierarchy. A passed array is
     * reused and needs at least two slots.
     */
    public static final int[] getViewPosition(View view, int[] location) {
        if (location == null) {
            location = new int[2];
        }
        final ViewParent root;
        if (view.getContext() instanceof AbstractGameActivity) {
            root = ((AbstractGameActivity)view.getContext()).getRootLayout();

        } else {
            root = null;
        }
        // Starts from the view's offset in its direct parent; a view without a parent returns only
        // that offset.
        location[0] = view.getLeft();
        location[1] = view.getTop();

        ViewParent parent = view.getParent();
        // Each step adds a parent's offset within its own parent; a parent that is not a View ends
        // the walk.
        while (parent != null && parent != root && parent instanceof View) {
            View viewParent = (View)parent;
            location [0] += viewParent.getLeft();
            location [1] += viewParent.getTop();
            parent = viewParent.getParent();
            if (parent == root) {
                break;
            }
        }
        return location;
    }

}

/*
 * Sizes the view so its content area keeps the drawable's intrinsic proportions. The constructor
 * reads the XML attributes once into final fields, and onMeasure does all of the work. onMeasure
 * first takes the available content size from the incoming specs. It can then cap that size by a
 * fraction of a named ancestor's size, and finally pick one of three scaling modes. In each mode
 * it hands EXACTLY specs to ImageView. Without a drawable, without a mode, or with a non-positive
 * intrinsic size, the parent's specs pass through unchanged.
 */
package com.mivorio.dev614544.app629050;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An {@link ImageView} that adjusts its width and/or height to keep the aspect ratio equal to the ratio
 * specified by the drawable.
 */
public class AspectRatioImageView extends ImageView {

    private final boolean adjustHeightToWidth;
    private final boolean adjustWidthToHeight;
    private final int relativeToViewId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // arAdjust is a bit set: 0x01 fits height to width, 0x02 fits width to height, and 3 sets
        // both. The default of 0 turns both off, so measuring falls through to ImageView.
        adjustHeightToWidth = (a.getInt(R.styleable.AspectRatioImageView_arAdjust, 0) & 0x01) == 0x01;
        adjustWidthToHeight = (a.getInt(R.styleable.AspectRatioImageView_arAdjust, 0) & 0x02) == 0x02;
        // -1 means no reference view; otherwise this id is looked up among the ancestors on each
        // measure pass.
        relativeToViewId = a.getResourceId(R.styleable.AspectRatioImageView_arRelativeTo, -1);
        // Both ratios default to 1, and when both are 1 the ancestor lookup is skipped entirely.
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_arWidthRatio, 1f);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_arHeightRatio, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int horizPadding = getPaddingLeft() + getPaddingRight();
        final int vertPadding = getPaddingTop() + getPaddingBottom();
        // Sizes are read whatever the spec mode is, and padding is removed so every later
        // calculation works on the content box.
        double widthSpec = MeasureSpec.getSize(widthMeasureSpec) - horizPadding;
        double heightSpec = MeasureSpec.getSize(heightMeasureSpec) - vertPadding;

        // Check if we need to adjust to another view
        if (relativeToViewId != -1 && (widthRatio != 1 || heightRatio != 1)) {
            // Walks up from the direct parent and stops at the first ancestor whose id matches.
            View otherView = (View) getParent();
            while (otherView != null) {
                if (otherView.getId() == relativeToViewId) {
                    final ViewGroup.LayoutParams lp = otherView.getLayoutParams();
                    if (lp != null) {
                        // A positive layout size is used first; MATCH_PARENT and WRAP_CONTENT are
                        // negative, so the measured size is used instead. Example: a 1000px-wide
                        // ancestor, widthRatio 0.5 and 20px horizontal padding give maxWidth 480,
                        // so a widthSpec of 600 is cut to 480.
                        final int otherWidth = lp.width > 0 ? lp.width : otherView.getMeasuredWidth();
                        double maxWidth = otherWidth * widthRatio - horizPadding;
                        final int otherHeight = lp.height > 0 ? lp.height : otherView.getMeasuredHeight();
                        double maxHeight = otherHeight * heightRatio - vertPadding;
                        // The cap only ever shrinks the space and is ignored when it is zero or
                        // negative, as with an ancestor not yet measured.
                        if (maxWidth > 0 && widthSpec > maxWidth) {
                            widthSpec = maxWidth;
                        }
                        if (maxHeight > 0 && heightSpec > maxHeight) {
                            heightSpec = maxHeight;
                        }
                    }
                    break;
                }
                otherView = (View) otherView.getParent();
            }
        }

        final Drawable d = getDrawable();
        if (d != null) {
            if (adjustHeightToWidth && adjustWidthToHeight) {
                final double originalWidth = d.getIntrinsicWidth();
                final double originalHeight = d.getIntrinsicHeight();
                if (originalWidth > 0 && originalHeight > 0) {
                    // Takes the smaller scale so the drawable fits inside both limits. Example: a
                    // 200x100 drawable in 400x400 gives min(2, 4) = 2, so the content is 400x200
                    // plus padding; adding 0.5 before the int cast rounds to nearest.
                    double scale = Math.min(Math.abs(widthSpec / originalWidth), Math.abs(heightSpec / originalHeight));
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int)(originalWidth * scale + 0.5d) + horizPadding, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec((int)(originalHeight * scale + 0.5d) + vertPadding, MeasureSpec.EXACTLY));
                } else {
                    // Drawables with no intrinsic size cannot give a ratio, so the parent's specs
                    // are kept.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustHeightToWidth) {
                // Adjust height to width
                final double originalWidth = d.getIntrinsicWidth();
                if (originalWidth > 0) {
                    // Example: widthSpec 300 and a 200x100 drawable give a height of 150 plus
                    // vertical padding, while the width spec passes through unchanged.
                    int measuredHeight = (int)(0.5d + widthSpec * d.getIntrinsicHeight() / originalWidth) + vertPadding;
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustWidthToHeight) {
                // Adjust width to height
                final double originalHeight = d.getIntrinsicHeight();
                if (originalHeight > 0) {
                    // Mirror of the height case: a heightSpec of 300 with a 200x100 drawable gives
                    // a width of 600 plus horizontal padding.
                    int measuredWidth = (int)(0.5d + heightSpec * d.getIntrinsicWidth() / originalHeight) + horizPadding;
                    super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

/*
 * Draws a rating as five icons; only the count is overridden, so the pictures are those of the
 * base view.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.dolphin.view.RatingView;

/** A shop's rating as five stars. */
public class RatingStarView extends RatingView {
    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int iconCount() {
        return 5;
    }
}

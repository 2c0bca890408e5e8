/*
 * Draws a rating as five icons, each taking the big full or empty star picture; the index is
 * ignored, so every position shows the same two pictures.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.app.R;
import com.belratix.dolphin.view.RatingView;

/** A shop's rating as five big stars (profile). */
public class RatingBigStarView extends RatingView {
    public RatingBigStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int iconCount() {
        return 5;
    }

    @Override
    protected int iconImage(int index, boolean full) {
        return full ? R.drawable.rating_big_star_full : R.drawable.rating_big_star_empty;
    }
}

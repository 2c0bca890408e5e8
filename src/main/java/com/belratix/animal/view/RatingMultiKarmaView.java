/*
 * Draws a rating out of four as four icons, where each position takes its own heart picture from
 * two tables.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.app.R;
import com.belratix.dolphin.view.RatingView;

/** The player's karma level in the game header: four hearts, each its own picture. */
public class RatingMultiKarmaView extends RatingView {
    /**
     * FULL and EMPTY are indexed by icon position, so both need four entries in the same order,
     * one per icon.
     */
    private static final int[] FULL = {R.drawable.multi_rating_heart_first_full, R.drawable.multi_rating_heart_second_full,
            R.drawable.multi_rating_heart_third_full, R.drawable.multi_rating_heart_fourth_full};
    private static final int[] EMPTY = {R.drawable.multi_rating_heart_first_empty, R.drawable.multi_rating_heart_second_empty,
            R.drawable.multi_rating_heart_third_empty, R.drawable.multi_rating_heart_fourth_empty};

    public RatingMultiKarmaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int iconCount() {
        return 4;
    }

    @Override
    protected int maxRating() {
        return 4;
    }

    @Override
    protected int iconImage(int index, boolean full) {
        // An index above 3 throws, since both tables hold four entries.
        return full ? FULL[index] : EMPTY[index];
    }
}

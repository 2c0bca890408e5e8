package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belratix.app.R;

/**
 * A rating from 0 to maxRating(). Subclasses show a row of iconCount() icons, full up to the rating rounded
 * to the nearest whole (stars: happiness / 100; hearts: the karma level); this base class, with no icons, is
 * a bar filled to rating / maxRating().
 */
public class RatingView extends LinearLayout {
    private final ImageView[] icons;
    protected float rating;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        icons = new ImageView[iconCount()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new ImageView(context);
            addView(icons[i]);
        }
        setRating(0);
    }

    protected int iconCount() {
        return 0;
    }

    protected int maxRating() {
        return 5;
    }

    /** The drawable of icon index (from 0), full or empty. */
    protected int iconImage(int index, boolean full) {
        return full ? R.drawable.rating_star_full : R.drawable.rating_star_empty;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(maxRating(), rating));
        if (icons.length == 0) {
            ClipDrawable bar = new ClipDrawable(getResources().getDrawable(R.drawable.header_rating_bar), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            bar.setLevel((int) (10000 * this.rating / maxRating()));
            setBackgroundDrawable(bar);
        }
        int full = Math.round(this.rating);
        for (int i = 0; i < icons.length; i++) {
            icons[i].setImageResource(iconImage(i, i < full));
        }
    }

    /** The shop's happiness (100 a star). */
    public void setRatingWithInt(int happiness) {
        setRating(happiness / 100f);
    }
}

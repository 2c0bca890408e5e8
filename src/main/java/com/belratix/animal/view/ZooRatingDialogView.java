/*
 * Builds a rating dialog whose factory fills four star views, sets the overall view to their plain
 * average and shows a tip for the lowest rating under five.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

/**
 * The shop's four star ratings (animals, attractions, nursery, size) and the overall one, their average,
 * with a tip on how to raise the lowest of them (none when all have five stars).
 */
public class ZooRatingDialogView extends DialogView {
    /**
     * In the same order as the ratings and ids arrays, so the index of the lowest rating picks its
     * tip.
     */
    private static final int[] TIPS = {R.string.improve_animals, R.string.improve_attractions, R.string.improve_nursery, R.string.improve_zoo_size};

    public ZooRatingDialogView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.zoo_rating_dialog_view, this, true);
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static ZooRatingDialogView viewWithRatings(Context context, float animals, float attractions, float nursery, float zooSize) {
        ZooRatingDialogView view = new ZooRatingDialogView(context);
        float[] ratings = {animals, attractions, nursery, zooSize};
        int[] ids = {R.id.animal_rating_view, R.id.attraction_rating_view, R.id.nursery_rating_view, R.id.zoo_size_rating_view};
        int lowest = -1;
        for (int i = 0; i < ratings.length; i++) {
            ((RatingStarView) view.findViewById(ids[i])).setRating(ratings[i]);
            // Strict less-than keeps the first of equal lows: for 3, 4, 3, 5 the tip is the first
            // one. A rating of 5 or more is never chosen.
            if (ratings[i] < 5 && (lowest < 0 || ratings[i] < ratings[lowest])) {
                lowest = i;
            }
        }
        ((RatingStarView) view.findViewById(R.id.overall_rating_view)).setRating((animals + attractions + nursery + zooSize) / 4);
        TextView tip = (TextView) view.findViewById(R.id.description_label);
        // Still -1 only when no rating is below five, and the tip label is then hidden.
        if (lowest < 0) {
            tip.setVisibility(View.GONE);
        } else {
            tip.setText(TIPS[lowest]);
        }
        return view;
    }
}

/*
 * Neighbor row that adds a star rating from "happiness" and a karma rating to the base row. The
 * karma rating is the level KarmaHelper derives from "karmaAmount". The views are bound in the
 * constructor, and setUp refreshes them after the base setup has filled the rest.
 */
package com.belratix.animal.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.view.NeighborRowViewBase;

public class AnimalNeighborRowView extends NeighborRowViewBase {
    protected RatingStarView starRatingView;
    protected RatingKarmaView karmaRatingView;
       
    public AnimalNeighborRowView(Context context) {
        super(context);

        this.starRatingView = (RatingStarView) this.findViewById(R.id.star_rating_view);
        this.karmaRatingView = (RatingKarmaView) this.findViewById(R.id.karma_rating_view);
    }

    @Override
    public void setUp(StormHashMap neighborItem) {
        super.setUp(neighborItem);

        this.starRatingView.setRatingWithInt(neighborItem.getInt("happiness"));

        // The ratings use the same keys as the neighbor-request row, so one map shape serves both.
        int karma = neighborItem.getInt("karmaAmount");
        
        this.karmaRatingView.setRating(KarmaHelper.getKarmaLevel(karma));
    }
}

/*
 * Neighbor-request row that adds a star rating from the request's "happiness" value. It also adds
 * a karma rating, a level that KarmaHelper derives from the request's karma amount. Both rating
 * views are looked up once in the constructor and refreshed each time setWithRequestItem runs
 * after the base fill.
 */
package com.belratix.animal.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.view.NeighborRequestRowViewBase;

public class AnimalNeighborRequestRowView extends NeighborRequestRowViewBase {
    protected RatingStarView starRatingView;
    protected RatingKarmaView karmaRatingView;
    
    public AnimalNeighborRequestRowView(Context context) {
        super(context);
        this.starRatingView = (RatingStarView) this.findViewById(R.id.star_rating_view);
        this.karmaRatingView = (RatingKarmaView) this.findViewById(R.id.karma_rating_view);
    }

    @Override
    public void setWithRequestItem(StormHashMap requestItem) {
        super.setWithRequestItem(requestItem);

        this.starRatingView.setRatingWithInt(requestItem.getInt("happiness"));

        // The raw amount is read from the "karmaAmount" key, not from "karma" as in the karma row.
        int karma = requestItem.getInt("karmaAmount");
        
        this.karmaRatingView.setRating(KarmaHelper.getKarmaLevel(karma));        
    }
}

/*
 * Extends the karma row so that each karma entry also shows a star rating from its "happiness"
 * value and a karma rating. The karma rating is the entry's raw "karma" number mapped to a level
 * by KarmaHelper. The rating views are found in init(), and setWithKarmaItem then fills them after
 * the base class has handled the rest of the row.
 */
package com.belratix.animal.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.view.KarmaRowViewBase;

public class AnimalKarmaRowView extends KarmaRowViewBase {
    protected RatingStarView starRatingView;
    protected RatingKarmaView karmaRatingView;
       
    public AnimalKarmaRowView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        
        // setWithKarmaItem uses both fields without a null check, so init() must have run and the
        // layout must hold both ids.
        this.starRatingView = (RatingStarView) this.findViewById(R.id.star_rating_view);
        this.karmaRatingView = (RatingKarmaView) this.findViewById(R.id.karma_rating_view);        
    }

    @Override
    public void setWithKarmaItem(StormHashMap karmaItem) {
        super.setWithKarmaItem(karmaItem);
        
        this.starRatingView.setRatingWithInt(karmaItem.getInt("happiness"));
        
        int karma = karmaItem.getInt("karma");
        
        // The view gets the level from KarmaHelper, not the raw karma number.
        this.karmaRatingView.setRating(KarmaHelper.getKarmaLevel(karma));       
    }
}

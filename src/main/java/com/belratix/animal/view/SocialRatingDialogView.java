/*
 * Builds a dialog from its layout whose close button dismisses it; viewWithRating then sets the
 * big-heart view and the level text from the same karma level.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

/** The player's social (karma) rating: the level as big hearts. */
public class SocialRatingDialogView extends DialogView {
    public SocialRatingDialogView(Context context) {
        super(context);
        // Attaching the layout to this view lets the findViewById calls here and in viewWithRating
        // find its children.
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.social_rating_dialog_view, this, true);
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Expects the layout's karma_rating_view to be a RatingBigKarmaView, or the cast throws.
     */
    public static SocialRatingDialogView viewWithRating(Context context, int karmaLevel) {
        SocialRatingDialogView view = new SocialRatingDialogView(context);
        ((RatingBigKarmaView) view.findViewById(R.id.karma_rating_view)).setRating(karmaLevel);
        ((TextView) view.findViewById(R.id.karma_label)).setText(view.getResources().getString(R.string.karma_level, karmaLevel));
        return view;
    }
}

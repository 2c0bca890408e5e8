package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.promotion.view.PromotionAdSocialRowViewBase;
import com.belratix.base.view.S8ImageView;

/** A social-row ad in the neighbour list, laid out as the neighbour rows: their avatar and visit button (they have no background picture). */
public class PromotionAdSocialRowView extends PromotionAdSocialRowViewBase {

    public PromotionAdSocialRowView(Context context) {
        super(context);
    }

    @Override
    public SocialModelRowProtocol modelRow() {
        final NeighborRowView row = new NeighborRowView(getContext());
        return new SocialModelRowProtocol() {
            public ImageView backgroundImage() {
                return null;
            }

            public S8ImageView avatarImageView() {
                return (S8ImageView) row.findViewById(R.id.avatar_image_view);
            }

            public View visitButton() {
                return row.findViewById(R.id.visit_button);
            }
        };
    }
}

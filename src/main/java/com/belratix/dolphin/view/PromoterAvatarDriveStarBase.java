package com.belratix.dolphin.view;

import com.belratix.app.model.Avatar;
import com.belratix.app.view.AvatarDriveStar;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;

/** The view of a promoter: an avatar with a promotion bubble above its head while it is shown. */
public class PromoterAvatarDriveStarBase extends AvatarDriveStar {
    private BillboardPrimitive bubble;

    public PromoterAvatarDriveStarBase(Avatar avatar) {
        super(avatar);
    }

    /** Where the bubble sits, from the avatar's feet. */
    public Vertex statusOffset() {
        return Vertex.make(-0.5f, 2, -0.5f);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (bubble == null) {
            bubble = new BillboardPrimitive(this);
            bubble.setTextureFile("promoter_bubble.s8i");
            bubble.width = 0.75f;
            bubble.height = 0.75f;
            bubble.setLayer(1000);
        }
        bubble.setPosition(position);
        bubble.setOffset(statusOffset());
        bubble.setHidden(isHidden() || !avatar.isPromoter());
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[] { avatarBillboard, bubble };
    }

}

package com.belratix.dolphin.promotion.view;

import com.belratix.app.model.BoardManager;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;

/** The promotion sign on the board's south edge, where the first two expansion arrows stand aside for it. */
public class PromotionAdBillboardDriveStar extends DriveStar {
    private final BillboardPrimitive sign;

    public PromotionAdBillboardDriveStar(PromotionAdBillboardModel model) {
        super(model);
        sign = new BillboardPrimitive(this);
        sign.setTextureFile("promotion_billboard.s8i");
        sign.width = 2;
        sign.height = 1.5f;
        sign.setLayer(3);
    }

    /** Shown while the model has an ad to show, between the first two south arrows' places. */
    @Override
    public void refresh() {
        sign.setHidden(!((PromotionAdBillboardModel) model).shouldShow());
        int width = BoardManager.instance().allowedWidth() / 120;
        int height = BoardManager.instance().allowedHeight() / 120;
        setPosition(Vertex.make(1 + width / 4.5f, 0, height + 1.2f));
        sign.setPosition(position);
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[] { sign };
    }

    @Override
    public int billboardList(BillboardPrimitive[] out) {
        if (sign.isHidden() || out.length == 0) {
            return 0;
        }
        out[0] = sign;
        return 1;
    }
}

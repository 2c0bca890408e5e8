package com.belratix.dolphin.promotion.model;

import android.content.Context;

import com.belratix.base.ModelObject;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;

/** An ad on the board's billboard (GameContext.ads["billboard"]["ads"]): tapping the sign pops up its dialog. */
public class PromotionAdBillboard extends ModelObject {
    public PromotionAdDialog dialog;

    /** The ad's dialog, filled in and ready to show. */
    public PromotionAdDialogView adDialogView(Context context) {
        PromotionAdDialogView view = new PromotionAdDialogView(context, dialog);
        view.refresh();
        return view;
    }

    /** The ad is used up. */
    public void dealloc() {
        dialog = null;
    }
}

package com.belratix.dolphin.promotion.model;

import com.belratix.base.ModelObject;
import com.belratix.base.promotion.model.PromotionAdDialog;

/** An ad carried by a promoter avatar (GameContext.ads["avatar"]["ads"]): which avatar walks in and the dialog a tap opens. */
public class PromotionAdAvatar extends ModelObject {
    public int avatarId;
    public PromotionAdDialog dialog;
}

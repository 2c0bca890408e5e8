package com.belratix.base.promotion.model;

/** A cross-promotion ad shown as a dialog (GameContext.ads["dialog"]["ads"], or a promoter avatar's or billboard's). */
public class PromotionAdDialog extends ExecutablePromotionAd {
    public String imageUrl;
    public String text;
    public String buttonText;

    /** It has its picture and something to do when tapped: launch the promoted app or install it. */
    public boolean isReady() {
        return imageUrl != null && imageUrl.length() > 0 && (installUrl != null && installUrl.length() > 0 || launchable());
    }
}

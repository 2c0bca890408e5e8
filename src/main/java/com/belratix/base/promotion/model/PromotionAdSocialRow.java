package com.belratix.base.promotion.model;

/** A cross-promotion ad shown as a row of the social lists. */
public class PromotionAdSocialRow extends ExecutablePromotionAd {
    public String description;
    public String iconImageUrl;

    /** "Play" when the promoted app is installed, else "Install". */
    public String actionButtonText() {
        return launchable() ? "Play" : "Install";
    }
}

/*
 * Manages a single billboard promotion ad on the home board: decides whether it may appear,
 * detects taps on it, and hands it off as a dialog. ad() lazily caches the first entry of the
 * "billboard" → "ads" list in the game context's ads dictionary. popAd builds the dialog from that
 * cached ad, removes the same entry from the list and clears the cache, so the next ad() call
 * picks up the following entry. Updates to the "ads" data and the closing of a dialog both refresh
 * this view and the on-board expansion view; dealloc drops the cache and stops listening for
 * updates.
 */
package com.belratix.dolphin.promotion.model;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.promotion.view.PromotionAdBillboardDriveStar;

import java.util.List;

public class PromotionAdBillboardModel extends DriveModel implements DialogView.Delegate, PostGameDataUpdateDelegate {
    private static PromotionAdBillboardModel instance = null;

    /**
     * First ad in the billboard list; filled by ad() and cleared by popAd and dealloc.
     */
    private PromotionAdBillboard cachedAd;

    public static PromotionAdBillboardModel instance() {
        if(instance == null) {
            instance = new PromotionAdBillboardModel();
        }
        return instance;
    }

    public PromotionAdBillboardModel() {
        // listen to data update callback
        GameController.instance().registerPostGameDataUpdateDelegate("ads", this);
    }

    /**
     * Runs after "ads" data updates, so a newly arrived or removed ad is reflected on screen.
     */
    public void gameDataDidUpdate(String updatedDataName){
        this.refreshView();
        OnBoardExpansion.instance().refreshView();
    }

    public void dealloc() {
        if (cachedAd != null) {
            cachedAd.dealloc();
        }
        cachedAd = null;
        GameController.instance().unregisterPostGameDataUpdateDelegate("ads", this);
    }

    /**
     * Returns true only when shouldShow() holds and the camera ray through the screen point hits
     * this model's drawn view.
     */
    public boolean wasTapped(Point screenPoint){
        // try to intersect
        boolean isIntersect = false;

        if(shouldShow()) {
            float scale = 1.f;
            Point scaledPoint = new Point((int)(screenPoint.x * scale), (int)(screenPoint.y * scale));

            // construct the ray
            Line cameraRay = DriveEngine.currentScene.getCamera().getRay(scaledPoint);
            Vertex intersectionPoint = Vertex.make();

            if (associatedView().intersectsWithRay(cameraRay, intersectionPoint)) {
                // we have intersection
                isIntersect = true;
            }
        }
        return isIntersect;
    }

    // override methods:
    public void dialogDidClose(View dialogView){
        this.refreshView();
        OnBoardExpansion.instance().refreshView();
    }

    // returns current ad, will try to load from game context if needed
    public PromotionAdBillboard ad() {
        // While an ad is cached it keeps being returned, so later edits to the ads dictionary are
        // not seen until popAd or dealloc clears the cache.
        if(cachedAd == null) {
            try {
                StormHashMap ad_dict;
                ad_dict = GameContext.instance().ads;
                if(ad_dict == null)
                    return cachedAd;

                ad_dict = ad_dict.getDictionary("billboard");
                if(ad_dict == null)
                    return cachedAd;

                // Only index 0 is taken; if that element is not a PromotionAdBillboard, the cast
                // throws into the catch below and the cache stays null.
                List ad_dicts = ad_dict.getArray("ads");
                if(ad_dicts != null && !ad_dicts.isEmpty())
                    cachedAd = (PromotionAdBillboard)ad_dicts.get(0);
            } catch (Exception e) {
                // bad data structure: just ignore, no available ad
            }
        }
        return cachedAd;
    }

    /**
     * The cheap checks run first, so ad() only reads the dictionary when every other condition
     * already allows showing.
     */
    public boolean shouldShow() {
        GameActivity gvc = CallCenter.getGameActivity();

        // Any of these activity modes hides the billboard.
        if(gvc.mode == 10
                || gvc.mode == 8
                || gvc.mode == 6
                || gvc.mode == 23
                || gvc.mode == 9)
            return false;

        if(TutorialParser.instance().isUserInTutorial())
            return false;

        if(!GameContext.instance().isCurrentBoardHome())
            return false;

        // is there any ad to show?
        PromotionAdBillboard ad = this.ad();
        if(ad == null)
            return false;

        return true;
    }

    /**
     * Expects ad() to have returned a non-null ad, because cachedAd is used without a check.
     * Removing index 0 matches ad() reading index 0, so the next ad() call advances to the
     * following entry.
     */
    public PromotionAdDialogView popAd(Context context) {
        PromotionAdDialogView dialogView = cachedAd.adDialogView(context);
        try {
            GameContext.instance().ads.getDictionary("billboard").getArray("ads").remove(0);
        } catch (Exception e) {
            // no valid ad dictionary to remove from, just ignore
        }
        cachedAd.dealloc();
        cachedAd = null;
        return dialogView;
    }

    // override methods:
    public DriveStar driveStarInstanceForThisModel(){
        return new PromotionAdBillboardDriveStar(this);
    }
}

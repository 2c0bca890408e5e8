package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * A dialog or floating bubble that can point the tutorial's arrow at itself; subclasses inflate their own
 * layout. While eatTouches is set (the tutorial wants one tap here) it swallows every touch on it.
 */
public class TutorialDialogView extends DialogView {
    protected ImageView tutorialArrowImageView;
    protected boolean eatTouches;

    public TutorialDialogView(Context context) {
        super(context);
    }

    /** Shows the tutorial arrow (tutorial_arrow_image_view when no arrow was bound) and makes it flash. */
    protected void flashTutorialArrow() {
        if (tutorialArrowImageView == null) {
            tutorialArrowImageView = (ImageView) findViewById(R.id.tutorial_arrow_image_view);
        }
        if (tutorialArrowImageView != null) {
            tutorialArrowImageView.setVisibility(View.VISIBLE);
            TutorialParser.flashArrow(tutorialArrowImageView, 11f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return eatTouches || super.onTouchEvent(event);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Shown in a page (a floating view is hidden, not removed). */
    public boolean showing() {
        return getVisibility() == View.VISIBLE && getParent() != null;
    }

    /**
     * Shows the view in the page's floating layer: a full-screen RelativeLayout over the page, made once per
     * page, that lets touches beside its children reach the board. Children place themselves by margins.
     */
    protected void showFloating() {
        Activity page = (Activity) getContext();
        ViewGroup layer = (ViewGroup) page.findViewById(R.id.floating_layer);
        if (layer == null) {
            layer = new RelativeLayout(page);
            layer.setId(R.id.floating_layer);
            page.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (getParent() != layer) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            layer.addView(this);
        }
        setVisibility(View.VISIBLE);
    }

    /** Places the view (width x height dp) centred above the board point, by margins in the floating layer. */
    protected void placeAbove(Vertex point, int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(point);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (screenPoint.x - density * width / 2), (int) (screenPoint.y - density * height), 0, 0);
        setLayoutParams(params);
    }
}

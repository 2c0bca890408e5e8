package com.belratix.dolphin.drive;

/** A game object that may be shown on the board: it lazily owns one DriveStar, made by driveStarInstanceForThisModel(). */
public class DriveModel {
    protected DriveStar associatedView;
    /** When set, the next refreshView() throws the view away and builds a new one. */
    public boolean associatedViewDirty;

    public DriveModel() {
    }

    /** The star that shows this model; subclasses with a view override it. */
    public DriveStar driveStarInstanceForThisModel() {
        return null;
    }

    /** The view of this model, made, put in the scene and refreshed the first time it is asked for. */
    public DriveStar associatedView() {
        if (associatedView == null) {
            DriveStar star = driveStarInstanceForThisModel();
            if (star != null) {
                associatedView = star;
                DriveEngine.currentScene.addStar(star);
                star.refresh();
            }
        }
        return associatedView;
    }

    /** Brings the view up to date with the model (rebuilding it when marked dirty). */
    public void refreshView() {
        if (associatedViewDirty) {
            associatedViewDirty = false;
            clearAssociatedView();
        }
        if (associatedView == null) {
            associatedView();
        } else {
            associatedView.refresh();
        }
    }

    /** Takes the view off the scene and frees it. */
    public void clearAssociatedView() {
        DriveStar star = associatedView;
        associatedView = null;
        if (star != null) {
            star.dealloc();
        }
    }

    public void dealloc() {
        clearAssociatedView();
    }
}

package com.belratix.dolphin.drive;

import android.graphics.Point;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/** The board's scene: the stars on show and the camera, with the conversions between screen pixels and board points. */
public class DriveScene {
    public boolean drawBorder;
    public final DriveCamera camera = new DriveCamera();
    private final ArrayList<DriveStar> stars = new ArrayList<DriveStar>();
    protected float zoomMinRatio = 1;
    protected float maxBoundsModifier;
    protected float minBoundsModifier;

    public static DriveScene instance() {
        return DriveEngine.currentScene;
    }

    public DriveCamera getCamera() {
        return camera;
    }

    public void addStar(DriveStar star) {
        if (!stars.contains(star)) {
            stars.add(star);
        }
    }

    public void removeStar(DriveStar star) {
        stars.remove(star);
    }

    /** The stars on show, for hit tests. */
    public List<DriveStar> stars() {
        return new ArrayList<DriveStar>(stars);
    }

    /** One frame: ticks every star (selfRefresh at its frequency). */
    public void tick() {
        for (DriveStar star : stars()) {
            star.tick();
        }
    }

    /** The board point (on the floor) under a pixel. */
    public Vertex worldPointFromScreenPoint(CGPoint p) {
        return DriveCamera.pointOnPlane(camera.getRay(p.x, p.y), 0);
    }

    /** The point at height y under a pixel, snapped to 1/xDenominator and 1/zDenominator of a cell. */
    public Vertex worldPointFromScreenPoint(CGPoint p, int xDenominator, int zDenominator, int y) {
        Vertex v = DriveCamera.pointOnPlane(camera.getRay(p.x, p.y), y);
        v.snapToGrid(xDenominator, zDenominator);
        return v;
    }

    /** The pixel at which a board point is seen; the inverse of worldPointFromScreenPoint. */
    public CGPoint screenCoordinatesForVertex(Vertex v) {
        return camera.project(v);
    }

    public Line getCameraRay(Point p) {
        return camera.getRay(p);
    }

    public void focusCameraOnPoint(Vertex v) {
        camera.focus.set(v);
    }

    public void setZoomMinByRatio(float ratio) {
        zoomMinRatio = ratio;
    }

    public void setMaxBoundsModifier(float modifier) {
        maxBoundsModifier = modifier;
    }

    public void setMinBoundsModifier(float modifier) {
        minBoundsModifier = modifier;
    }

    /** The renderer stand-in keeps no sorted list, so there is nothing to re-sort. */
    public void dirtyBillboardSort() {
    }

    /** The renderer stand-in draws nothing, so there is nothing to redraw. */
    public void dirtyScene() {
    }
}

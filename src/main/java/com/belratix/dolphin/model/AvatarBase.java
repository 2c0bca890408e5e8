package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

/**
 * A visitor walking on the board. x and z are its position in cells; it walks along a path found by the board's
 * PathFinder, one segment at a time (stepProgress = share of the current segment done), and faces
 * avatarOrientation (0 +z, 1 +x, 2 -z, 3 -x, an index into Item.ROTATION_STRINGS).
 */
public class AvatarBase extends DriveModel {
    public float x;
    public float z;
    public int avatarOrientation;
    public boolean hide;
    /**
     * walking() is its negation; setPath leaves it unchanged.
     */
    public boolean reachedDestination = true;
    public float stepProgress;
    public PathFinder.Path path;
    /** RPG flavours: the avatar's item and the animation it plays. */
    public int itemId;
    public String action;
    /** Index in path.points of the point walked to next. */
    private int nextPoint;

    public AvatarBase() {
    }

    /** Finds a walk from one cell to another; false (and no path) when there is none. */
    public boolean setPath(Vertex from, Vertex to, PathFinder pathFinder) {
        PathFinder.Path found = pathFinder == null ? null : pathFinder.findPath(from, to);
        if (found == null || found.points == null || found.points.isEmpty()) {
            return false;
        }
        path = found;
        // Point 0 is taken as where the avatar stands, so the walk heads for point 1; a one-point
        // path is already done.
        nextPoint = 1;
        stepProgress = 0;
        return true;
    }

    /**
     * Walks the given number of cells along the path (the game loop calls it every frame while walking()),
     * turning to each segment's direction; sets reachedDestination at the end of the path.
     */
    public void advance(float distance) {
        ArrayList<Vertex> points = path == null ? null : path.points;
        // A zero-length segment is reached at once (0 ≤ distance), so the division below never
        // sees 0.
        while (distance > 0 && points != null && nextPoint < points.size()) {
            Vertex target = points.get(nextPoint);
            float dx = target.x - x, dz = target.z - z;
            // Segment length is |dx|+|dz|, so speed is counted along the grid axes.
            float length = Math.abs(dx) + Math.abs(dz);
            turnTowards(dx, dz);
            // Leftover distance carries into the next segment: with 0.3 to go and 0.2 left on this
            // one, 0.1 is walked on the next.
            if (length <= distance) {
                x = target.x;
                z = target.z;
                distance -= length;
                nextPoint++;
                stepProgress = 0;
            } else {
                x += dx * distance / length;
                z += dz * distance / length;
                // Progress is 1 minus what is left of the segment, capped: 0.4 left gives 0.6, 1
                // or more left gives 0.
                stepProgress = 1 - Math.min(1, length - distance);
                distance = 0;
            }
        }
        // Without a path the avatar counts as arrived.
        if (points == null || nextPoint >= points.size()) {
            reachedDestination = true;
        }
    }

    private void turnTowards(float dx, float dz) {
        if (dx != 0 || dz != 0) {
            // A tie goes to the z axis: dx 1, dz -1 faces 2.
            avatarOrientation = Math.abs(dz) >= Math.abs(dx) ? (dz > 0 ? 0 : 2) : (dx > 0 ? 1 : 3);
        }
    }

    /** Faces the middle of the cell. */
    public void turnToCell(Cell cell) {
        if (cell != null) {
            Vertex center = cell.getCenter();
            turnTowards(center.x - x, center.z - z);
        }
    }

    public Board associatedBoard() {
        return GameContext.instance().currentBoard();
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean hide() {
        return hide;
    }

    public boolean walking() {
        return !reachedDestination;
    }

    public boolean isActive() {
        return true;
    }

    /** Decides what to do next; true when the avatar's state changed. */
    public boolean act() {
        return false;
    }

    public boolean processActionAnimation() {
        return false;
    }

    public void randomizeType() {
    }

    /**
     * The walk stops where the avatar stands; x and z are not moved.
     */
    public void reset() {
        path = null;
        reachedDestination = true;
        stepProgress = 0;
    }

    public ArrayList<String> getTextures() {
        return null;
    }

    public boolean isTappable() {
        return false;
    }

    public void tapped() {
    }

    public boolean isPromoter() {
        return false;
    }

    protected void openDoorToEnter(boolean enter) {
    }
}

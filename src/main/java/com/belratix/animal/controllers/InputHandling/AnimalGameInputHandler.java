/*
 * Turns raw touches on the board into taps, drags and pinch zooms. onTouch records where a gesture
 * starts in down and last, and sets its flags on ACTION_DOWN. Each later ACTION_MOVE then rescales
 * the camera, moves the cursor or scrolls through scroll(). ACTION_UP calls tap() only when the
 * finger neither passed the touch slop nor pinched. The gesture fields carry over between calls,
 * so one touch stream must arrive in Android's down, move, up order.
 */
package com.belratix.animal.controllers.InputHandling;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.MicroTappable;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveCamera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.view.MicroTappableBillboardPrimitive;
import com.belratix.dolphin.view.RewardBillboardPrimitive;

import java.util.List;

/**
 * The board's touch handler (given to the GLView). A tap collects the floating reward or bonus under the finger,
 * else taps a tappable visitor, else moves the item being placed there, else goes to SelectionHelper with the cell
 * under it (through the scene's camera). A drag that starts on the item being placed moves it; any other drag
 * scrolls the board; two fingers zoom.
 */
public class AnimalGameInputHandler implements View.OnTouchListener {
    /**
     * The base zoom that the pinch limits are built around; the camera's zoomFactor is scaled by
     * it to get the zoom a pinch starts from.
     */
    private static final float DEFAULT_ZOOM = 250;
    private static GameInputHandler instance;
    /** The touch point being handled, in pixels. */
    public CGPoint currentlyProcessingScreenTouchPoint = new CGPoint(0, 0);
    private CGPoint down;
    private CGPoint last;
    private boolean moved;
    private boolean pinching;
    private boolean draggingItem;
    private float pinchSpacing;
    private float pinchZoom;

    public static GameInputHandler instance() {
        if (instance == null) {
            instance = new GameInputHandler();
        }
        return instance;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed while no game screen or board exists.
        if (CallCenter.getGameActivity() == null || Board.currentBoard() == null) {
            return false;
        }
        CGPoint point = new CGPoint(event.getX(), event.getY());
        currentlyProcessingScreenTouchPoint = point;
        DriveCamera camera = DriveEngine.currentScene.getCamera();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            down = point;
            last = point;
            moved = false;
            pinching = false;
            // Decided once at touch-down: a drag moves the placed item only if it began on that
            // item's footprint.
            draggingItem = isOnAttachedCell(point);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            pinching = true;
            pinchSpacing = spacing(event);
            // Saves the starting finger spacing and zoom, so each move scales from the pinch start
            // instead of compounding frame by frame.
            pinchZoom = camera.zoomFactor() * DEFAULT_ZOOM;
            break;
        case MotionEvent.ACTION_MOVE:
            if (pinching) {
                // The spacing check avoids dividing by zero when both fingers report the same
                // point.
                if (event.getPointerCount() >= 2 && spacing(event) > 0) {
                    float ratio = GameContext.instance().getZoomMinRatio();
                    // A server ratio outside the open range 0 to 1, such as 0 or 1, would make the
                    // limits empty or inverted, so 0.4 is used instead.
                    ratio = ratio > 0 && ratio < 1 ? ratio : 0.4f;
                    // Zoom is inversely proportional to finger spacing: from pinchZoom 250,
                    // spreading from 100 to 200 px gives 125.
                    float zoom = pinchZoom * pinchSpacing / spacing(event);
                    // With ratio 0.4 the zoom is clamped between 100 and 625.
                    camera.setZoom(Math.max(DEFAULT_ZOOM * ratio, Math.min(DEFAULT_ZOOM / ratio, zoom)));
                }
            } else if (moved || Math.hypot(point.x - down.x, point.y - down.y) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                moved = true;
                if (draggingItem) {
                    Cursor.instance().moveCursorTo(point);
                } else {
                    scroll(last, point);
                }
                // Updating last makes each scroll use only the step since the previous event.
                last = point;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Any second finger during the gesture suppresses the tap, even after it lifts,
            // because pinching is cleared only on the next ACTION_DOWN.
            if (!moved && !pinching) {
                tap(point);
            }
            break;
        default:
            break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Distance between the first two pointers; callers use it only after a second pointer is
        // down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static boolean isOnAttachedCell(CGPoint point) {
        Cell cell = Cursor.instance().getAttachedCell();
        if (cell == null) {
            return false;
        }
        Vertex v = DriveEngine.currentScene.worldPointFromScreenPoint(point);
        Vertex corner = cell.getPoint();
        Item item = cell.getItem();
        // The footprint spans the item's size in cells, at least one cell per side, measured from
        // the cell's corner; the far edges are exclusive.
        return v.x >= corner.x && v.z >= corner.z && v.x < corner.x + Math.max(1, item.width / Vertex.SERVER_POINTS_PER_CELL)
                && v.z < corner.z + Math.max(1, item.height / Vertex.SERVER_POINTS_PER_CELL);
    }

    /** Moves the camera so that the board point under from comes under to, keeping the centre on the board. */
    private static void scroll(CGPoint from, CGPoint to) {
        DriveScene scene = DriveEngine.currentScene;
        Vertex focus = scene.getCamera().focus;
        // New focus is focus plus world(from) minus world(to), so the board point under the finger
        // follows it.
        Vertex moved = focus.add(scene.worldPointFromScreenPoint(from).subtract(scene.worldPointFromScreenPoint(to)));
        Board board = Board.currentBoard();
        // Clamps the focus in place to the board's extent in cells on x and z, leaving y
        // unchanged.
        focus.set(Math.max(0, Math.min(board.width / Vertex.SERVER_POINTS_PER_CELL, moved.x)), focus.y, Math.max(0, Math.min(board.height / Vertex.SERVER_POINTS_PER_CELL, moved.z)));
    }

    private void tap(CGPoint point) {
        Line ray = DriveEngine.currentScene.getCamera().getRay(point.x, point.y);
        Vertex hit = Vertex.make();
        InteractiveReward reward = InteractiveReward.instance();
        // Checked in priority order: rewards, then bonuses, then tappable avatars, then the placed
        // item, then the cell; the first hit wins.
        for (Object pile : reward.interactiveRewardDriveStar().billboardList()) {
            RewardBillboardPrimitive billboard = (RewardBillboardPrimitive) pile;
            List<?> pending = reward.interactiveRewardDriveStar().rewardBillboards.getArray(billboard.rewardType.toString());
            // remove returns false once the billboard has left its type's pending list, so it is
            // not collected a second time.
            if (billboard.intersectsWithRay(ray, hit) && pending.remove(billboard)) {
                billboard.dealloc();
                reward.delegate.rewardCollected(billboard.rewardType, billboard.value);
                return;
            }
        }
        for (BillboardPrimitive bonus : MicroTappable.instance().microTappableDriveStar().billboardList()) {
            if (bonus.intersectsWithRay(ray, hit)) {
                MicroTappable.instance().collect((MicroTappableBillboardPrimitive) bonus);
                return;
            }
        }
        for (DriveStar star : DriveEngine.currentScene.stars()) {
            if (star.getModel() instanceof AvatarBase && ((AvatarBase) star.getModel()).isTappable() && star.intersectsWithRay(ray, hit)) {
                SelectionHelper.instance().tappedAvatar((AvatarBase) star.getModel(), point);
                return;
            }
        }
        // While an item is attached, a tap only moves it and never selects a cell.
        if (Cursor.instance().getAttachedCell() != null) {
            Cursor.instance().moveCursorTo(point);
            return;
        }
        Vertex v = DriveEngine.currentScene.worldPointFromScreenPoint(point);
        SelectionHelper.instance().tappedCell(Board.currentBoard().getCell(v), point);
    }
}

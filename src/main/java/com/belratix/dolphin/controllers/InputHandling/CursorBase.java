/*
 * Lets the player drag one board cell to a new spot and then either commit or undo the move.
 * setAttachedCell starts a drag: it records the cell's original point and item id and lifts the
 * cell's billboards to override layer 700. moveCursorTo turns each screen point into a snapped
 * world point, applying per-story snapping, the board limits and the walls.
 * cursorValidAtCurrentPoint and cursorWarningAtCurrentPoint judge the spot the cursor is on.
 * cancelMovingCell restores the recorded state, and doneMovingCellAt commits through
 * BoardManager.moveCell; both end by calling setAttachedCell(null), so a cell must be attached
 * before any of these calls do anything.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.view.CursorDriveStar;
import com.belratix.dolphin.view.FarmDriveStar;
import com.belratix.dolphin.view.GroundAndWallDriveStar;
import com.belratix.dolphin.view.WallDriveStar;

public class CursorBase extends DriveModel {
    /**
     * Created lazily on the first instance() call and returned from then on.
     */
    private static Cursor instance_ = null;
    
    /**
     * Set once moveCursorTo has moved the attached cell, and cleared on attach and on commit.
     */
    public boolean currentlyMoving;
    /**
     * When false, moveCursorTo keeps the cell inside the allowed board; it becomes false as soon
     * as the dragged cell enters the board.
     */
    protected boolean allowedOutside;
    
    protected Cell attachedCell;
    /**
     * The point and item id the cell had when it was attached, used to undo the drag or to move
     * from the right source.
     */
    protected Vertex originalCellPosition;
    /**
     * Last accepted drag point, used as the fallback when a new point cannot be occupied.
     */
    protected Vertex previousPoint;
    public int originalCellItemId;
    
    
    public static Cursor instance() {
        if (instance_ == null) {
            instance_ = new Cursor();
        }
        return instance_;
    }

    
    /**
     * Detaches any current cell and attaches the given one. A non-null cell is accepted only if
     * outside placement is allowed or the board allows its item at its point; otherwise nothing
     * stays attached. The override layer is reapplied and the view refreshed even when the cell is
     * unchanged.
     */
    public void setAttachedCell(Cell cell) {
        Cell oldCell = null;
        
        if (attachedCell != cell) {
            // The old cell is cleared first, so a rejected cell leaves the cursor with nothing
            // attached.
            oldCell = attachedCell;
            attachedCell = null;
            if ((allowedOutside  || cell == null || BoardManager.instance().insideAllowedBoardWithItem(cell.getItem(), cell.getPoint()))) {
                GameController.instance().setSelectedCell(null);
                attachedCell = cell;
                if (attachedCell != null) {
                    // Snapshot taken before any drag so cancel and commit can restore it.
                    originalCellPosition = attachedCell.getPoint();
                    originalCellItemId = attachedCell.itemId;
                }
                currentlyMoving = false;
                this.previousPoint = originalCellPosition;
            }
            // Puts the released cell back on the normal layer before its view is refreshed or
            // dropped.
            setOverrideLayerForCell(oldCell, 0);
            associatedView().refresh();
            if (oldCell != null){
                // A phantom cell loses its view when released; a real cell is redrawn in place.
                if(oldCell.phantom){
                    oldCell.clearAssociatedView();
                }else{
                    oldCell.refreshView();
                }
            }
            
            // Draw order depends on the layers and positions that just changed.
            DriveEngine.currentScene.dirtyBillboardSort();
        }
        if (attachedCell == null) {
            // No cell attached, so the activity is told that no item is moving.
            CallCenter.getGameActivity().setMovingItem(false);
        }
        
        // Layer 700 applies to the newly attached cell; this call does nothing when the cell is
        // null.
        setOverrideLayerForCell(attachedCell, 700);
        
        refreshView();
    }
    
    public Cell getAttachedCell(){
        return attachedCell;
    }
    
    /**
     * Sets the override layer on every non-null billboard of the cell's view, and on the halo for
     * farm views, then refreshes the cell. A null cell is ignored; 0 is the value used to restore
     * normal layering.
     */
    public void setOverrideLayerForCell(Cell cell, int layer) {
        if (cell != null) {
            if (cell.associatedView() != null) {
                BillboardPrimitive[] billboardList= cell.associatedView().billboardList();
                for (int billboardIndex=0; billboardList!=null && billboardIndex<billboardList.length; billboardIndex++){
                    BillboardPrimitive billboard= billboardList[billboardIndex];
                    if (billboard != null) {
                        billboard.overrideLayer = layer;
                    }
                }
                if (cell.associatedView() instanceof FarmDriveStar){
                	((FarmDriveStar)cell.associatedView()).halo().overrideLayer = layer;
                }
            }
            cell.refreshView();
        }
    }
    
    
    
    /**
     * True when nothing is attached. Wall tiles and wall decorations return true early if the wall
     * accepts them, or if wall items are not being placed; otherwise they fall through to the
     * general checks.
     */
    public boolean cursorValidAtCurrentPoint() {    
        boolean value = true;
        
        if (attachedCell != null) {
            if(attachedCell.getItem().isWallTile() || attachedCell.getItem().isWallDecoration()){
                // Assumes wall items are drawn by a GroundAndWallDriveStar; the wall type comes
                // from the item's current orientation.
                GroundAndWallDriveStar wallStar = (GroundAndWallDriveStar) attachedCell.associatedView();
                int wallType = BoardManager.instance().wallTypeForItemRotation(wallStar.getItemOrientation());
                if(WallFeatureManager.instance().canPlaceOnWall(attachedCell.getPoint(), attachedCell.itemId, wallType) || !CallCenter.getGameActivity().isPlacingWallItems()){
                    return true;
                }        			
            }
            if( AppBase.ANIMAL_STORY() ){
                Item item = attachedCell.getItem();
                int denominator = item.getXWorldPointDenominator();
                Vertex cellPoint = attachedCell.getPoint();
                // A denominator of 1 or less means whole cells only, so x = 3.5 fails while x =
                // 3.0 passes; the same rule applies to z.
                if (denominator <= 1) {
                    if( cellPoint.x != (int)cellPoint.x ){
                        return false;
                    }
                }
                denominator = item.getZWorldPointDenominator();
                if (denominator <= 1) {
                    if( cellPoint.z != (int)cellPoint.z ){
                        return false;
                    }
                }
            }
            // Valid if the cell can occupy the point, can update the cell already there, or is a
            // ground tile lying on the board.
            if (BoardManager.instance().canOccupyCell(attachedCell.getPoint(), attachedCell.itemId, attachedCell) ||
                BoardManager.instance().canUpdateCell(Board.currentBoard().getExactCell(attachedCell.getPoint()), attachedCell.itemId) ||
                (CallCenter.getGameActivity().isPlacingGroundTile() && Board.currentBoard().isOnBoard(attachedCell.getPoint(), attachedCell.getItem()))
               ) {
                // Placement is valid; keep value.
            }
            else {
                value = false;
            }
        }

        return value;
    }
    
    /**
     * Only RPG items with maturity above 0 can warn, and they warn when they are not next to a
     * path.
     */
    public boolean cursorWarningAtCurrentPoint() {
        if (AppBase.RPG_STORY() && attachedCell != null && attachedCell.getItem().maturity > 0) { 
            if (Board.currentBoard().isAdjacentToPath(attachedCell, false)) { 
                return false;
            }
            else {
                return true;
            }
        }
        else return false;
    }
    
    public void moveCursorTo(CGPoint screenPoint) {
        if (attachedCell != null) {
            
            Vertex v;
            Item item = attachedCell.getItem();
            
            // These stories take the item's denominators capped at 2, so a denominator of 4 still
            // converts the screen point at 2.
            if(AppBase.ANIMAL_STORY() || AppBase.CREATURE_STORY()){
                int xApproxPoint = item.getXWorldPointDenominator();
                int yApproxPoint = item.getZWorldPointDenominator();
                
                if(xApproxPoint > 2){
                    xApproxPoint = 2;
                }
                if(yApproxPoint > 2){
                    yApproxPoint = 2;
                }
                
                v = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint, xApproxPoint, yApproxPoint, 0);
            }
            else if (AppBase.PET_HOTEL_STORY()) {
                v = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint, 1, 1, 0);
            }
            else {
                v = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
            }
            if (attachedCell != null) {
                currentlyMoving = true;
                
                // Snaps to the default grid first; some stories snap again below to the item's own
                // denominators.
                v.snapToGrid();
                boolean insideBoard = BoardManager.instance().insideAllowedBoardWithItem(item, v);
                // Once the point is inside, the drag can no longer leave the board.
                if (insideBoard) {
                    allowedOutside = false;
                }
                
                if( AppBase.RESTAURANT_STORY() || AppBase.TREASURE_STORY() || AppBase.NIGHTCLUB_STORY() || AppBase.FASHION_STORY() || AppBase.CITY_STORY() || AppBase.RPG_STORY() ) {
                    // Snap to the item's own grid denominators.
                    int xApproxPoint = item.getXWorldPointDenominator();
                    int yApproxPoint = item.getZWorldPointDenominator();
                    v.snapToGrid(xApproxPoint, yApproxPoint);
                }
                // Outside the board, a point with negative x or z is first projected onto the x
                // wall and then onto the z wall; an intersection of -1 means the screen point
                // misses that wall.
                if (!allowedOutside && !insideBoard) {
                    WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
                    if (wallFeature != null) {
                        if (v.x < 0 || v.z < 0) {
                            Wall wallX = wallFeature.wallx();
                            int wallXIntersection = -1;
                            if (wallX != null) {
                                WallDriveStar wallDriveStar = (WallDriveStar) wallX.associatedView();
                                wallXIntersection = wallDriveStar.wallIntersectionAt(screenPoint);
                            }
                            if (-1 != wallXIntersection) {
                                DriveScene.instance().screenCoordinatesForVertex(Vertex.make(wallXIntersection + 0.5f, 0f, 0.5f));
                                v.x = wallXIntersection;
                                v.z = 0;
                            } else {
                                Wall wallZ = wallFeature.wallz();
                                if (wallZ == null) {
                                    // With no z wall, the drag step is dropped and the cell stays
                                    // where it was.
                                    return;
                                }
                                WallDriveStar wallDriveStar = (WallDriveStar) wallZ.associatedView();
                                int wallZIntersection = wallDriveStar.wallIntersectionAt(screenPoint);
                                if (-1 != wallZIntersection) {
                                    DriveScene.instance().screenCoordinatesForVertex(Vertex.make(0.5f, 0f, wallZIntersection + 0.5f));
                                    v.x = 0;
                                    v.z = wallZIntersection;
                                } 
                            }
                            
                        }
                    }
                    // Points the cell cannot occupy fall back to the last accepted point, so the
                    // cell stops at the edge.
                    if (!BoardManager.instance().canOccupyCell(v, attachedCell.itemId, attachedCell)) {
                        v = previousPoint;
                    }
                }
                
                this.previousPoint = v;
                attachedCell.setPoint(v);
                attachedCell.refreshView();
                associatedView().refresh();
                DriveEngine.currentScene.dirtyBillboardSort();
            }
        }
            
    }
    
    /**
     * Restores the snapshot point and item id, then detaches, which also resets the layer.
     */
    public void cancelMovingCell() {
        if (attachedCell != null) {
            attachedCell.setPoint(originalCellPosition);
            attachedCell.setItemId(originalCellItemId);
            attachedCell.refreshView();
            setAttachedCell(null);
            associatedView().refresh();
        }
    }
    
    /**
     * Commits at the cell's current point.
     */
    public void doneMovingCell() {
        if (attachedCell != null) {
            doneMovingCellAt(attachedCell.getPoint());
        }
    }
    
    /**
     * Resets the cell to its original point before calling moveCell, so BoardManager moves it from
     * where it really was.
     */
    public void doneMovingCellAt(Vertex pos) {
        if (attachedCell != null) {
            currentlyMoving = false;
            attachedCell.setPoint(originalCellPosition);
            int newItemId = 0;
            // With NEW_ITEM_MOVE_MODE on, an item swapped during the drag is passed as the new id
            // and the cell keeps the original one. For example, original 5 and current 9 make the
            // cell 5 and pass 9; an unchanged id passes 0.
            if (ConfigManager.instance().boolValue("NEW_ITEM_MOVE_MODE")) {
                int selectedItem = (attachedCell.itemId != originalCellItemId) ? attachedCell.itemId : 0;
                attachedCell.setItemId(originalCellItemId);
                newItemId = selectedItem;
            }
            if (BoardManager.instance().moveCell(attachedCell, pos, newItemId)) {
                Cell newCell = Board.currentBoard().getCell(pos);
                // On success the source and the destination cell are both redrawn, and the
                // placement sound plays.
                if (attachedCell != null && attachedCell != newCell) {
                    attachedCell.refreshView();
                }
                if (newCell != null) {
                    newCell.refreshView();
                }
                AppBase.instance().playSound("plant_decoration");
            }
            else {
                // On failure the cell is only redrawn at its restored original point.
                attachedCell.refreshView();
            }
            setAttachedCell(null);
            associatedView().refresh();
        }
    }
            
    
    public void setAllowedOutside(boolean allowedOutside) {
        this.allowedOutside = allowedOutside;
    }
    
    public boolean getAllowedOutside() {
        return allowedOutside;
    }
    
     /**
      * Supplies the view that draws this cursor.
      */
     @Override
     public DriveStar driveStarInstanceForThisModel() {
         return new CursorDriveStar(this);
     }
}

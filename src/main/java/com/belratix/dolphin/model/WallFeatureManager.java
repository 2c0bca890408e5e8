/*
 * Edits the two walls of the current board: wallType 1 selects the x wall and any other value the
 * z wall. Placing a tile or decoration, selling one and storing one each find the board's
 * WallFeature, change the tile at an offset, log a ChangeEvent stamped with GameContext's current
 * time, and clear and refresh the wall's view so it redraws. Items move to and from storage
 * through BoardManager, and charged placements report experience and quest progress. Screen
 * touches are also mapped to a wall type or to a ground point beside the wall. One shared instance
 * is created on first use.
 */
package com.belratix.dolphin.model;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.WallDriveStar;

import java.util.ArrayList;
import java.util.List;

public class WallFeatureManager
{
    /**
     * Created on the first call to instance() and returned by every later call.
     */
    private static WallFeatureManager instance;
    
    public static WallFeatureManager instance()
    {
        if (instance == null)
        {
            instance = new WallFeatureManager();
        }
        
        return instance;
    }
    
    /**
     * Returns false without changes when the item is missing, is neither a wall tile nor a
     * decoration that canPlaceOnWall accepts at this offset, or can be neither unstored nor
     * bought. Returns true without charging when the same item id is already the tile at this
     * offset. The position is the offset along the chosen wall's axis, so for wallType 1 and
     * offset 3 it is (3,0,0).
     */
    public boolean replaceWallHelper(int itemId, int offset, int wallType)
    {
        Item item = Item.loadById(itemId);
        Vertex position = (wallType == 1) ? Vertex.make(offset, 0, 0) : Vertex.make(0, 0, offset);
        
        // A wall tile passes whatever the position; a decoration must also pass canPlaceOnWall.
        if (item == null || (!item.isWallTile() && !(item.isWallDecoration() && canPlaceOnWall(position, itemId, wallType))))
            return false;
        
        if (!BoardManager.instance().canUnstoreOrBuyItemId(itemId))
            return false;
        
        WallFeature wallFeature = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        // Only this early check tests wallType 2 explicitly; further down, any value other than 1
        // takes the z-wall branch.
        if (wallType == 1)
        {
            if (itemId == wallFeature.wallx().getItemId(offset))
                return true;
        }
        else
        {
            if (wallType == 2 && (itemId == wallFeature.wallz().getItemId(offset)))
                return true;
        }
        // The charged flag returned here is copied into the change event and later decides whether
        // rewards and quest progress are granted.
        boolean charged = BoardManager.instance().unstoreOrBuyItemId(itemId);
        
        Board.currentBoard();
        // Stays 0 when a decoration is placed, so only a replaced tile goes back to storage below.
        int oldTileItemId = 0;
        int oldDecorationItemId;
        Rect rect = new Rect();
        if (wallType == 1)
        {
            ChangeEvent.ReplaceWallx replaceWallxChangeEvent = new ChangeEvent.ReplaceWallx();
            replaceWallxChangeEvent.time = GameContext.instance().now();
            replaceWallxChangeEvent.x = offset;
            replaceWallxChangeEvent.itemId = item.id;
            replaceWallxChangeEvent.charged = charged;
            GameContext.instance().addChangeEvent(replaceWallxChangeEvent);

            // A new tile keeps the decoration already at this offset; the old tile id is kept so
            // it can be stored afterwards.
            if (item.isWallTile())
            {		
                oldTileItemId = wallFeature.wallx().getItemId(offset);
                oldDecorationItemId = wallFeature.wallx().getDecorationItemId(offset);
                wallFeature.wallx().setItem(itemId, oldDecorationItemId, offset);
            }
            else
            {
                // For a decoration, the tile currently at this offset is kept and the new
                // decoration id is set beside it.
                int tileItemId = wallFeature.wallx().getItemId(offset);                
                wallFeature.wallx().tiles();
                wallFeature.wallx().setItem(tileItemId, itemId, offset);                
            }
            // The view is cleared before refreshing so the wall drawing shows the changed tile.
            wallFeature.wallx().clearAssociatedView();
            wallFeature.wallx().refreshView();
            
            // The reward rect is anchored at the offset: (offset, 0) on the x wall, (0, offset) on
            // the z wall.
            rect.x = (float)offset;
            rect.y = (float)0;
        }
        else
        {
            ChangeEvent.ReplaceWallz evt = new ChangeEvent.ReplaceWallz();
            evt.time = GameContext.instance().now();
            evt.z = offset;
            evt.itemId = item.id;
            evt.charged = charged;
            GameContext.instance().addChangeEvent(evt);

            if (item.isWallTile())
            {
                oldTileItemId = wallFeature.wallz().getItemId(offset);
                oldDecorationItemId = wallFeature.wallz().getDecorationItemId(offset);
                wallFeature.wallz().setItem(itemId, oldDecorationItemId, offset);
            }
            else
            {
                int tileItemId = wallFeature.wallz().getItemId(offset);
                wallFeature.wallz().tiles();
                wallFeature.wallz().setItem(tileItemId, itemId, offset);
            }                
            wallFeature.wallz().clearAssociatedView();
            wallFeature.wallz().refreshView();
            
            rect.x = (float)0;
            rect.y = (float)offset;
        }
        
        // Door information is refreshed after every placement, whatever the item type.
        wallFeature.refreshDoorsInfo();
        
        // An id of 0 means no tile was replaced, so nothing is stored.
        if (oldTileItemId != 0)
        {
            BoardManager.instance().storeItem(oldTileItemId);
        }
        
        // The reward rect's size is the item size in cells; an item twice SERVER_POINTS_PER_CELL
        // wide gives a width of 2.
        if (charged)
        {
            if (item != null)
            {
                rect.width = item.width / Vertex.SERVER_POINTS_PER_CELL;
                rect.height = item.height / Vertex.SERVER_POINTS_PER_CELL;
            }
            else
            {
                rect.width = 1;
                rect.height = 1;
            }
            InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, item.experience, rect);
            
            QuestManager.instance().gainItem(item, 1);
            QuestManager.instance().spendCash((int)item.cost,item);
            QuestManager.instance().placeItem(item);
        }
        
        // Runs after every successful placement, charged or not.
        UserAchievement.increaseItemCountRankIfNeeded(true, true);

        return true;
    }
    
    /**
     * Clears and stores every decoration on the given wall whose footprint intersects the
     * footprint the decoration itemId would have at offset. Tile i sits at coordinate i*120, so
     * offset must use the same units, not a tile index. On the z wall a footprint extends
     * backwards from its position: with offset 240 and width 120 the new footprint spans 120 to
     * 240, so a width-120 decoration on tile 2 (idx 240, spanning 120 to 240) intersects it and is
     * stored.
     */
    public void storeOverlappingDecorations(List<Wall.RestaurantWallTile> tiles, int offset, int itemId)
    {
        WallFeature wallFeature = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        // The wall is identified by comparing list references; any list other than the one
        // wallz().tiles() returns is treated as the x wall.
        boolean isWallz = (tiles == wallFeature.wallz().tiles()) ? true : false;
                
        Item decorationItem = Item.loadById(itemId);
        
        if (decorationItem != null)
        {
            int x = isWallz ? offset - decorationItem.width : offset;
            Rect rect1 = new Rect(x, 0, decorationItem.width, decorationItem.height); 
            for (int idx = 0; idx < tiles.size() * 120; idx += 120)
            {
                Wall.RestaurantWallTile tile = tiles.get(idx / 120);
                if (tile.getDecorationItemId() > 0)
                {
                    int existingItemId = tile.getDecorationItemId();
                    Item existingItem = Item.loadById(existingItemId);
                    
                    x = isWallz ? idx - existingItem.width : idx;
                    Rect rect2 = new Rect(x, 0, existingItem.width, existingItem.height); 
                    
                    if (BoardBase.rectIntersectsRect(rect1, rect2))
                    {
                        tile.setDecorationItemId(0);
                        BoardManager.instance().storeItem(existingItemId);
                    }
                }
            }
        }
    }
    
    /**
     * Here offset is a tile index into the wall's tile list. Always returns true, including when
     * the tile has no decoration and nothing happens.
     */
    public boolean sellWallDecoration(int offset, int wallType)
    {
        Board board = Board.currentBoard();
        WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        
        Wall wall = (wallType == 1) ? wallFeature.wallx() : wallFeature.wallz();
        
        Wall.RestaurantWallTile tile = wall.tiles().get(offset);            
        Item item = Item.loadById(tile.getDecorationItemId());
    
        if (item != null)
        {
            ChangeEvent.SellWallDecoration sellWallDecorationEvent = new ChangeEvent.SellWallDecoration();
            sellWallDecorationEvent.time = GameContext.instance().now();
            sellWallDecorationEvent.x = offset;
            sellWallDecorationEvent.wallType = wallType;
            GameContext.instance().addChangeEvent(sellWallDecorationEvent);
            
            Rect rect = new Rect();
            if (wallType == 1)
            {
                rect.x = (float)offset;
                rect.y = (float)0;
            }
            else
            {
                rect.x = (float)0;
                rect.y = (float)offset;
            }
            // Width and height are raised to at least one cell, so a decoration smaller than
            // SERVER_POINTS_PER_CELL still gets a 1 by 1 reward rect.
            rect.width = item.width / Vertex.SERVER_POINTS_PER_CELL;
            if (rect.width == 0)
                rect.width = 1;
            rect.height = item.height / Vertex.SERVER_POINTS_PER_CELL;
            if (rect.height == 0)
                rect.height = 1;    
        
            // The sold decoration is not stored: its selling price is granted as cash and the
            // tile's decoration id is set to 0.
            InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int)item.sellingPrice, rect);

            Wall.RestaurantWallTile wallTile = wall.tiles().get(offset);
            wallTile.setDecorationItemId(0);
            
            wall.clearAssociatedView();
            wall.refreshView();
            
            if (item.isDoor())
                wallFeature.refreshDoorsInfo();
        }
    
        return true;
    }
    
    /**
     * Moves the decoration at tile index offset into storage. Returns false only when that
     * decoration is the wall feature's single remaining door; returns true otherwise, even when
     * the tile held nothing storable.
     */
    public boolean storeWallDecorationAtX(int offset, int wallType)
    {
        Board board = Board.currentBoard();
        WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);        
        
        Wall wall;
        Vertex position;
        if (wallType == 1)
        {
            wall = wallFeature.wallx();
            position = Vertex.make(offset, 0, 0);
        }
        else
        {
            wall = wallFeature.wallz();
            position = Vertex.make(0, 0, offset);
        }
        Item item = Item.loadById(wall.tiles().get(offset).getDecorationItemId());
        
        if (item != null && item.isDoor() && wallFeature.doorCount() == 1)
        {
            // The failure dialog needs the current activity to be an S8Activity.
            S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
            MessageDialogView view = MessageDialogView.getView(activity, R.drawable.header_failure, activity.getString(ResourceHelper.getString("error_last_door_cannot_be_stored")), null, 0, null);
            
            ViewUtil.showOverlay(view);
            
            return false;            
        }
        
        // The tile is cleared and the storage label is shown before storeItem runs, but the change
        // event is logged only when storeItem reports success.
        if (item != null && item.isStorable())
        {
            wall.tiles().get(offset).setDecorationItemId(0);
            wall.clearAssociatedView();
            wall.refreshView();
            
            if (item.isDoor())
                wallFeature.refreshDoorsInfo();
            
            List<Long> list = new ArrayList<Long>();
            list.add(new Long(1));
            // The label receives the value 1 followed by the id of the storage_small drawable.
            list.add(new Long(ResourceHelper.getDrawable("storage_small")));            
            CallCenter.getGameActivity().showAnimatedLabel(list, position);
            
            if (BoardManager.instance().storeItem(item.id))
            {
                ChangeEvent.StoreWallDecoration storeWallDecorationEvent = new ChangeEvent.StoreWallDecoration();
                storeWallDecorationEvent.time = GameContext.instance().now();
                storeWallDecorationEvent.x = offset;
                storeWallDecorationEvent.wallType = wallType;
                GameContext.instance().addChangeEvent(storeWallDecorationEvent);
            }		            
        }

        return true;
    }
    
    /**
     * The boolean result of replaceWallHelper is discarded here and in the z variant below.
     */
    public void replaceWallWithItemIdAtX(int itemId, int x)
    {
        replaceWallHelper(itemId, x, 1);    
    }
    
    public void replaceWallWithItemIdAtZ(int itemId, int z)
    {
        replaceWallHelper(itemId, z, 2);        
    }
    
    /**
     * True only when the item can be unstored or bought, exists, is a wall tile or a decoration
     * whose spot on that wall is free, sits on a valid wall point, and lies on a wall axis (x or z
     * equal to 0). The positions replaceWallHelper builds, such as (offset,0,0), always meet the
     * axis test.
     */
    public boolean canPlaceOnWall(Vertex position, int itemId, int wallType)
    {
        boolean ret = false;
        if (BoardManager.instance().canUnstoreOrBuyItemId(itemId))
        {
            Item item = Item.loadById(itemId);
            WallFeature wallFeature = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);        
            if (item != null && 
                (item.isWallTile() || (item.isWallDecoration() && !wallFeature.isWallDecorationAtPoint(position, wallType))) &&
                 wallFeature.isValidWallPoint(position) &&
                 (position.x == 0.0f || position.z == 0.0f))
                ret = true;
        }
        return ret;
    }
    
    public CGPoint pointForGroundNextToWall(CGPoint point)
    {
        // Check if this was a touch on the wall and if so, return a point next to the wall
        WallFeature wallFeature = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        // wallIntersectionAt returns -1 for no hit, otherwise the wall index touched; the x wall
        // is tested first.
        if (wallFeature != null)
        {
            Wall wallx = wallFeature.wallx();
            WallDriveStar wallView = (WallDriveStar)wallx.associatedView();
            int xind = wallView.wallIntersectionAt(point);
            if (-1 != xind)
            {
                // Centre of the ground cell in front of the touched segment: index 3 on the x wall
                // gives the vertex (3.5, 0, 0.5) projected to screen coordinates.
                point = DriveScene.instance().screenCoordinatesForVertex(Vertex.make((float)xind+0.5f,(float)0,0.5f));
            }
            else
            {
                Wall wallz = wallFeature.wallz();
                wallView = (WallDriveStar)wallz.associatedView();
                int zind = wallView.wallIntersectionAt(point);
                if (-1 != zind)
                {
                    point = DriveScene.instance().screenCoordinatesForVertex(Vertex.make(0.5f,(float)0,(float)zind+0.5f));
                }
            }
        }
        // A touch that hits neither wall is returned unchanged.
        return point;
    }

    /**
     * Returns 2 only when the touch hits the z wall and misses the x wall; a missing wall feature,
     * an x-wall hit and a miss of both walls all give 1, so callers cannot tell a miss from an
     * x-wall hit.
     */
    public int wallTypeForWallIntersection(CGPoint point)
    {
        WallFeature wallFeature = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        if (null == wallFeature)
        {
            return 1;
        }
        Wall wallx = wallFeature.wallx();
        WallDriveStar wallView = (WallDriveStar)wallx.associatedView();
        int xind = wallView.wallIntersectionAt(point);
        if (xind != -1)
        {
            return 1;
        }
        else
        {
            Wall wallz = wallFeature.wallz();
            wallView = (WallDriveStar)wallz.associatedView();
            int zind = wallView.wallIntersectionAt(point);
            if (zind != -1)
                return 2;            
        }
        return 1;
        
    }
}

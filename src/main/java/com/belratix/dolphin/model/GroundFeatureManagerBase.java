/*
 * Places a ground tile item on one cell of the current board's ground feature and reports whether
 * the cell ends up holding it. replaceGround checks the cell, the item and whether it can be taken
 * from storage or bought before changing anything. It then records a ReplaceGround event and swaps
 * the tile, returning the old one to storage. When charged, it also grants experience and credits
 * quests. The shared manager is created lazily.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Ground;
import com.belratix.app.model.GroundFeatureManager;
import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

public class GroundFeatureManagerBase {
    /**
     * Holds a GroundFeatureManager rather than this base type, so instance() hands out that class.
     */
    private static GroundFeatureManager instance;

    public static GroundFeatureManager instance() {
        if (GroundFeatureManagerBase.instance == null) {
            GroundFeatureManagerBase.instance = new GroundFeatureManager();
        }
        return GroundFeatureManagerBase.instance;
    }

    /**
     * Returns false when there is no ground feature, or when the item is missing, off the board,
     * not a ground tile, or unobtainable.
     */
    public boolean replaceGround(final int groundItemId, final Vertex location) {
        final Board board = Board.currentBoard();
        boolean success = false;

        final GroundFeature groundFeature = (GroundFeature) board.boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
        if (groundFeature != null) {
            final Ground ground = groundFeature.ground();
            // Location components are truncated to int cells, so x 3.7 and z 5.2 address cell (3,
            // 5).
            if (ground != null && ground.itemId((int) location.x, (int) location.z) == groundItemId) {
                success = true;
            } else {
                final Item item = Item.loadById(groundItemId);
                if (item != null && board.isOnBoard(location, item)) {
                    final int x = (int) location.x;
                    final int z = (int) location.z;
                    if (item.isGroundTile()) {
                        if (BoardManager.instance().canUnstoreOrBuyItemId(groundItemId)) {
                            final boolean charged = BoardManager.instance().unstoreOrBuyItemId(groundItemId);
                            // The event is recorded even when ground is null; the cell is then
                            // left unchanged, yet success is still reported.
                            final ChangeEvent.ReplaceGround changeEvent = new ChangeEvent.ReplaceGround();
                            changeEvent.time = GameContext.instance().now();
                            changeEvent.x = x;
                            changeEvent.z = z;
                            changeEvent.itemId = item.id;
                            changeEvent.charged = charged;
                            GameContext.instance().addChangeEvent(changeEvent);
                            if (charged) {
                                final Rect rect = new Rect();
                                rect.x = x;
                                rect.y = z;
                                if (item != null) {
                                    // Dividing converts server points to cells, e.g. a width of
                                    // twice SERVER_POINTS_PER_CELL gives 2.0.
                                    rect.width = (float) item.width / Vertex.SERVER_POINTS_PER_CELL;
                                    rect.height = (float) item.height / Vertex.SERVER_POINTS_PER_CELL;
                                } else {
                                    rect.width = 1.0f;
                                    rect.height = 1.0f;
                                }
                                InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, item.experience, rect);
                            }
                            if (ground != null) {
                                final int oldId = ground.itemId(x, z);
                                // An old id of zero or less counts as an empty cell, so nothing is
                                // returned to storage.
                                if (oldId > 0) {
                                    BoardManager.instance().storeItem(oldId, 1);
                                }
                                ground.setItemId(groundItemId, x, z);
                                ground.clearAssociatedView();
                                ground.refreshView();
                            }
                            // Quest progress is credited only when a charge was reported, like the
                            // experience reward.
                            if (charged) {
                                QuestManager.instance().gainItem(item, 1);
                                QuestManager.instance().spendCash((int) item.cost, item);
                                QuestManager.instance().placeItem(item);
                            }
                            success = true;
                        }
                    }
                }
            }
        }

        return success;
    }
}

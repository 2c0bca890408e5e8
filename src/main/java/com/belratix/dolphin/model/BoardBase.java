package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A board (the player's shop or a visited neighbour's): its cells, its bought expansions and its features
 * (walls, ground). width, height and cell positions are in server points (120 a cell); lookups take cells.
 */
public class BoardBase extends DriveModel {
    public int width;
    public int height;
    public String background;
    public int weather;
    /** Bought expansions: expansionId -> UserExpansion. */
    public StormHashMap userExpansions = new StormHashMap();
    /** The live list of cells; callers add to it directly. */
    protected ArrayList<Cell> cells = new ArrayList<Cell>();
    /**
     * One feature per type; adding another of the same type replaces it.
     */
    private final EnumMap<BoardFeature.FeatureType, BoardFeature> features = new EnumMap<BoardFeature.FeatureType, BoardFeature>(BoardFeature.FeatureType.class);
    /** Ground tiles marked by the server (bit 1 = watered), keyed by tile. */
    private final HashMap<String, Integer> groundFlags = new HashMap<String, Integer>();

    public BoardBase() {
    }

    public static boolean rectContainsRect(Rect outer, Rect inner) {
        return outer.contains(inner);
    }

    public static boolean rectIntersectsRect(Rect a, Rect b) {
        return a.intersects(b);
    }

    public static boolean rectAdjacentRect(Rect a, Rect b) {
        return a.adjacent(b);
    }

    /** The footprint of an item with its corner at the given cell point, in server points (at least one cell). */
    private static Rect footprint(Vertex point, Item item) {
        // At 120 points a cell, the point (2.5, 1) gives (300, 120); items smaller than a cell
        // take a whole cell.
        return new Rect(Math.round(point.x * Vertex.SERVER_POINTS_PER_CELL), Math.round(point.z * Vertex.SERVER_POINTS_PER_CELL), Math.max(item.width, 120), Math.max(item.height, 120));
    }

    private static Rect footprint(Cell cell) {
        return footprint(cell.getPoint(), cell.getItem());
    }

    public void addBoardFeature(BoardFeature feature, BoardFeature.FeatureType type) {
        feature.board = this;
        features.put(type, feature);
    }

    public BoardFeature boardFeatureForType(BoardFeature.FeatureType type) {
        return features.get(type);
    }

    public ArrayList<Cell> getCells() {
        return cells;
    }

    /** Reads the server's cells: "x,z,itemId,secondaryItemId,state,startTime,flags" records joined by ';'. */
    public void setSerializedCells(String serializedCells) {
        // Cleared first, so a null string leaves the board with no cells.
        cells.clear();
        if (serializedCells == null) {
            return;
        }
        for (String record : serializedCells.split(";")) {
            String[] parts = record.trim().split(",");
            // Records with fewer than 3 fields, such as the empty one after a trailing ';', are
            // skipped. Missing fields are 0 and fields past the seventh are ignored. A field that
            // is not an integer throws NumberFormatException, and the cells read so far stay.
            if (parts.length < 3) {
                continue;
            }
            int[] v = new int[7];
            for (int i = 0; i < parts.length && i < 7; i++) {
                v[i] = Integer.parseInt(parts[i].trim());
            }
            cells.add(new Cell(v[0], v[1], v[2], v[3], v[4], v[5], v[6]));
        }
    }

    /** The cell whose footprint covers the given cell point, or null. */
    public Cell getCell(Vertex point) {
        float px = point.x * Vertex.SERVER_POINTS_PER_CELL, pz = point.z * Vertex.SERVER_POINTS_PER_CELL;
        for (Cell cell : cells) {
            Rect r = footprint(cell);
            // Right and bottom edges are open, so a shared edge belongs to the next cell; with
            // overlaps the first cell in the list wins.
            if (px >= r.x && px < r.x + r.width && pz >= r.y && pz < r.y + r.height) {
                return cell;
            }
        }
        return null;
    }

    /** The cell whose corner is exactly at the given cell point, or null. */
    public Cell getExactCell(Vertex point) {
        // Rounding to a whole server point absorbs float error from the conversion.
        int px = Math.round(point.x * Vertex.SERVER_POINTS_PER_CELL), pz = Math.round(point.z * Vertex.SERVER_POINTS_PER_CELL);
        for (Cell cell : cells) {
            if (cell.x == px && cell.z == pz) {
                return cell;
            }
        }
        return null;
    }

    /** The cell an action with the item at that point works on: the one under the point, else one the item would overlap. */
    public Cell targetCellAtPoint(Vertex point, int itemId) {
        Cell cell = getCell(point);
        Item item = Item.loadById(itemId);
        // Only when nothing lies under the point; then the first overlapping cell in list order is
        // taken.
        if (cell == null && item != null) {
            Rect area = footprint(point, item);
            for (Cell other : cells) {
                if (rectIntersectsRect(area, footprint(other))) {
                    return other;
                }
            }
        }
        return cell;
    }

    public Cell firstCellWithItemId(int itemId) {
        for (Cell cell : cells) {
            if (cell.itemId == itemId) {
                return cell;
            }
        }
        return null;
    }

    public UserExpansion userExpansion(int expansionId) {
        // Keyed by the expansion id as a string.
        return userExpansions == null ? null : (UserExpansion) userExpansions.get(String.valueOf(expansionId));
    }

    /** The bought expansion still under construction, or null. */
    public UserExpansion incompleteUserExpansion() {
        if (userExpansions != null) {
            for (Object value : userExpansions.values()) {
                UserExpansion userExpansion = (UserExpansion) value;
                if (!userExpansion.isComplete()) {
                    return userExpansion;
                }
            }
        }
        return null;
    }

    /** The usable area in server points: the board grown by every finished expansion. */
    public Rect boundingBox() {
        // Finished expansions only grow the box: board 0..1200 with an expansion at x -240, width
        // 240, gives x -240, width 1440.
        Rect box = new Rect(0, 0, width, height);
        if (userExpansions != null) {
            for (Object value : userExpansions.values()) {
                UserExpansion userExpansion = (UserExpansion) value;
                Expansion expansion = userExpansion.expansion();
                if (expansion != null && userExpansion.isComplete()) {
                    float right = Math.max(box.x + box.width, expansion.x + expansion.width);
                    float bottom = Math.max(box.y + box.height, expansion.z + expansion.height);
                    box.x = Math.min(box.x, expansion.x);
                    box.y = Math.min(box.y, expansion.z);
                    box.width = right - box.x;
                    box.height = bottom - box.y;
                }
            }
        }
        return box;
    }

    /** The item's footprint at the point lies inside the usable area and on no unbought or unfinished expansion. */
    public boolean isOnBoard(Vertex point, Item item) {
        Rect area = footprint(point, item);
        if (!rectContainsRect(boundingBox(), area)) {
            return false;
        }
        StormHashMap expansions = GameContext.instance().expansions;
        if (expansions != null) {
            for (Object value : expansions.values()) {
                Expansion expansion = (Expansion) value;
                UserExpansion userExpansion = userExpansion(expansion.id);
                // Even inside the box, an unbought or unfinished expansion blocks placement.
                if ((userExpansion == null || !userExpansion.isComplete()) && rectIntersectsRect(area, expansion.rect())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A road cell borders the cell (with includeCorners, touching it at a corner is enough). */
    public boolean isAdjacentToPath(Cell cell, boolean includeCorners) {
        Rect area = footprint(cell);
        for (Cell other : cells) {
            if (other != cell && other.isRoad()) {
                Rect road = footprint(other);
                if (rectAdjacentRect(area, road)) {
                    return true;
                }
                // A corner touch means both an x edge and a y edge meet.
                if (includeCorners && (road.x == area.x + area.width || road.x + road.width == area.x)
                        && (road.y == area.y + area.height || road.y + road.height == area.y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Recomputes which road (and river) tiles join each road (river) cell, for their auto-tiled textures. */
    public void updateRoadCells() {
        HashSet<String> roads = new HashSet<String>();
        HashSet<String> rivers = new HashSet<String>();
        for (Cell cell : cells) {
            Item item = cell.getItem();
            if (item != null && (item.isRoad() || item.isRiver())) {
                (item.isRoad() ? roads : rivers).add(cell.x / 120 + "," + cell.z / 120);
            }
        }
        for (Cell cell : cells) {
            int gx = cell.x / 120, gz = cell.z / 120;
            cell.roadNeighbors = neighbors(roads, gx, gz);
            cell.riverNeighbors = neighbors(rivers, gx, gz);
        }
    }

    private static int neighbors(HashSet<String> tiles, int x, int z) {
        // Bits: 1 for z-1, 2 for x+1, 4 for z+1, 8 for x-1. Roads on both z sides give 5.
        return (tiles.contains(x + "," + (z - 1)) ? 1 : 0) | (tiles.contains((x + 1) + "," + z) ? 2 : 0)
                | (tiles.contains(x + "," + (z + 1)) ? 4 : 0) | (tiles.contains((x - 1) + "," + z) ? 8 : 0);
    }

    /** Marks a ground tile watered (the server's water mask, in cells). */
    public void setGroundFlags(int x, int z) {
        String key = x + "," + z;
        Integer old = groundFlags.get(key);
        // Other bits of the tile are kept; only bit 1 is set.
        groundFlags.put(key, (old == null ? 0 : old) | 1);
    }

    /** Switching between home and a visited board: every cell's view is rebuilt for the new mode. */
    public void setCellsToBoardType(CurrentBoardType boardType) {
        for (Cell cell : cells) {
            // This only marks the views dirty; they are rebuilt when next refreshed.
            cell.associatedViewDirty = true;
        }
    }

    /** Builds the views of the board again (e.g. after the GL context was lost). */
    public void reconstructScene() {
        for (Cell cell : cells) {
            cell.associatedViewDirty = true;
            cell.refreshView();
        }
        for (BoardFeature feature : features.values()) {
            feature.clearAssociatedView();
            feature.refreshView();
        }
    }

    /** How many of each (unrotated) item stand on the board. */
    public HashMap<Integer, Integer> itemCounts() {
        HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (Cell cell : cells) {
            // Rotated variants are counted under their unrotated id.
            int id = cell.getItem().getUnrotatedItemId();
            Integer old = counts.get(id);
            counts.put(id, old == null ? 1 : old + 1);
        }
        return counts;
    }

    public boolean isValidWallPoint(Vertex point) {
        return false;
    }

    public void setupPathfinder() {
    }

    public PathFinder pathFinder() {
        return null;
    }

    @Override
    public void dealloc() {
        for (Cell cell : cells) {
            cell.clearAssociatedView();
        }
        super.dealloc();
    }
}

package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Random;

/**
 * The two walls of a shop board: wall x runs along x at z = 0, wall z along z at x = 0 (offsets in cells).
 * Doors are decorations on them; visitors come in and leave through the tile in front of a door.
 */
public class WallFeature extends BoardFeature {
    private static final Random random = new Random();
    private final Wall wallx = new Wall();
    private final Wall wallz = new Wall();
    /** Doors found by the last refreshDoorsInfo(); null until the walls are scanned again. */
    private ArrayList<Wall.RestaurantDoor> doors;

    public Wall wallx() {
        return wallx;
    }

    public Wall wallz() {
        return wallz;
    }

    /** Reads wall x from the server: "itemId,decorationItemId" per tile, tiles joined by ';'. */
    public void setSerializedWallx(String serialized) {
        readWall(wallx, serialized);
    }

    public void setSerializedWallz(String serialized) {
        readWall(wallz, serialized);
    }

    private void readWall(Wall wall, String serialized) {
        wall.tiles().clear();
        if (serialized != null && serialized.trim().length() > 0) {
            String[] records = serialized.split(";");
            for (int i = 0; i < records.length; i++) {
                String[] parts = records[i].trim().split(",");
                // Record i becomes tile i. A record without ',' has no decoration. A blank or
                // non-numeric field throws NumberFormatException and keeps only the tiles read
                // before it.
                wall.setItem(Integer.parseInt(parts[0].trim()), parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0, i);
            }
        }
        // Drops the cached doors so that the next doorCount() or findARandomUsableDoor() scans the
        // new tiles. Edits made straight through Wall.setItem() are not seen until
        // refreshDoorsInfo() runs.
        doors = null;
    }

    /** A point on one of the walls: x = 0 along wall z, or z = 0 along wall x. */
    public boolean isValidWallPoint(Vertex point) {
        return (point.x == 0 && point.z >= 0 && point.z < wallz.getWidth()) || (point.z == 0 && point.x >= 0 && point.x < wallx.getWidth());
    }

    /** Some decoration of the wall (1 = x, 2 = z) already covers the tile at the point. */
    public boolean isWallDecorationAtPoint(Vertex point, int wallType) {
        Wall wall = wallType == 1 ? wallx : wallz;
        int offset = (int) (wallType == 1 ? point.x : point.z);
        // The scan starts at tile 0 because a wide decoration placed before the point can still
        // reach it. It covers width / 120 tiles, at least 1. For example, width 360 at tile 2
        // covers tiles 2 to 4, so offset 4 gives 2 + 3 > 4, which is true.
        for (int i = 0; i <= offset && i < wall.getWidth(); i++) {
            Item decoration = Item.loadById(wall.getDecorationItemId(i));
            if (decoration != null && i + Math.max(1, decoration.width / 120) > offset) {
                return true;
            }
        }
        return false;
    }

    /** Scans both walls for doors again. */
    public void refreshDoorsInfo() {
        // Always builds a new list, with the doors of wall x first and then those of wall z.
        doors = new ArrayList<Wall.RestaurantDoor>();
        addDoors(wallx, 1);
        addDoors(wallz, 2);
    }

    private void addDoors(Wall wall, int wallType) {
        for (int i = 0; i < wall.getWidth(); i++) {
            Item decoration = Item.loadById(wall.getDecorationItemId(i));
            if (decoration != null && decoration.isDoor()) {
                doors.add(new Wall.RestaurantDoor(wallType, i));
            }
        }
    }

    public int doorCount() {
        if (doors == null) {
            refreshDoorsInfo();
        }
        return doors.size();
    }

    /** The board tile in front of the door, where visitors appear and leave. */
    public Vertex locationForDoor(Wall.RestaurantDoor door) {
        // Any wallType other than 1 is placed on wall z.
        return door.wallType == 1 ? Vertex.make(door.offset, 0, 0) : Vertex.make(0, 0, door.offset);
    }

    /** A random door whose tile in front is on the board and free, or null. */
    public Wall.RestaurantDoor findARandomUsableDoor() {
        ArrayList<Wall.RestaurantDoor> usable = new ArrayList<Wall.RestaurantDoor>();
        if (doors == null) {
            refreshDoorsInfo();
        }
        for (Wall.RestaurantDoor door : doors) {
            Vertex location = locationForDoor(door);
            Rect tile = new Rect(location.x * Vertex.SERVER_POINTS_PER_CELL, location.z * Vertex.SERVER_POINTS_PER_CELL, Vertex.SERVER_POINTS_PER_CELL, Vertex.SERVER_POINTS_PER_CELL);
            // With no board, every door counts. Otherwise the door's one-cell rect in server
            // points must lie inside the board and its cell must be empty. A door at x offset 3
            // tests the rect (3 * SERVER_POINTS_PER_CELL, 0, one cell, one cell).
            if (board == null || (BoardBase.rectContainsRect(board.boundingBox(), tile) && board.getCell(location) == null)) {
                usable.add(door);
            }
        }
        // Returns null when no door qualifies, including when there are no doors.
        return usable.isEmpty() ? null : usable.get(random.nextInt(usable.size()));
    }

    /** The feature is shown by its two walls. */
    @Override
    public void refreshView() {
        wallx.refreshView();
        wallz.refreshView();
    }

    @Override
    public void clearAssociatedView() {
        wallx.clearAssociatedView();
        wallz.clearAssociatedView();
    }
}

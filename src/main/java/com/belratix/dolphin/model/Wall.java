package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.WallDriveStar;

import java.util.ArrayList;
import java.util.List;

/** One wall of the shop (along x or along z), one tile a cell: each tile has a wall item and maybe a decoration. */
public class Wall extends DriveModel {
    /** A wall tile: its wall item, the decoration hung on it (0 = none) and whether a door there stands open. */
    public static class RestaurantWallTile {
        public int itemId;
        public int decorationItemId;
        public boolean openDoor;

        public int getDecorationItemId() {
            return decorationItemId;
        }

        public void setDecorationItemId(int decorationItemId) {
            this.decorationItemId = decorationItemId;
        }

        public void setOpenDoor(boolean openDoor) {
            this.openDoor = openDoor;
        }
    }

    /** A door in a wall: which wall (1 = x, 2 = z) and at which tile. */
    public static class RestaurantDoor {
        public final int wallType;
        public final int offset;

        public RestaurantDoor(int wallType, int offset) {
            this.wallType = wallType;
            this.offset = offset;
        }
    }

    private final ArrayList<RestaurantWallTile> tiles = new ArrayList<RestaurantWallTile>();

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new WallDriveStar(this);
    }

    public int getWidth() {
        return tiles.size();
    }

    /** Lengthens the wall with empty tiles to the given number of tiles. */
    public void addExpandedWalls(int newWidth) {
        // Only lengthens. A smaller width leaves the wall as it is.
        while (tiles.size() < newWidth) {
            tiles.add(new RestaurantWallTile());
        }
    }

    public void setItem(int tileItemId, int decorationItemId, int offset) {
        // Grows the wall first, so any offset from 0 up can be written: offset 5 on a 3-tile wall
        // adds tiles 3, 4 and 5, with 3 and 4 left empty (item 0, no decoration). A negative
        // offset adds nothing and tiles.get() throws.
        addExpandedWalls(offset + 1);
        RestaurantWallTile tile = tiles.get(offset);
        tile.itemId = tileItemId;
        tile.decorationItemId = decorationItemId;
    }

    public RestaurantWallTile getWallTile(int offset) {
        // An offset outside the wall gives null instead of throwing. The getters below turn that
        // null into 0.
        return offset >= 0 && offset < tiles.size() ? tiles.get(offset) : null;
    }

    public int getItemId(int offset) {
        RestaurantWallTile tile = getWallTile(offset);
        return tile == null ? 0 : tile.itemId;
    }

    public int getDecorationItemId(int offset) {
        RestaurantWallTile tile = getWallTile(offset);
        return tile == null ? 0 : tile.decorationItemId;
    }

    /** The live list of tiles. */
    public List<RestaurantWallTile> tiles() {
        // Changes to this list change the wall itself; readWall() relies on that to clear it.
        return tiles;
    }
}

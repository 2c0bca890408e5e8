package com.belratix.app.model;

import com.belratix.app.view.GroundDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

import java.util.HashMap;

/** The floor of a board: one ground-tile item per cell (0 = no tile), by cell position. */
public class Ground extends DriveModel {
    private final HashMap<String, Integer> tiles = new HashMap<String, Integer>();

    public int itemId(int x, int z) {
        Integer itemId = tiles.get(x + "," + z);
        return itemId == null ? 0 : itemId;
    }

    public void setItemId(int itemId, int x, int z) {
        tiles.put(x + "," + z, itemId);
    }

    /** Reads "x,z,itemId" records joined by ';' (cells), over the tiles already there. */
    public void addSerializedTiles(String serialized) {
        if (serialized != null) {
            for (String record : serialized.split(";")) {
                String[] parts = record.trim().split(",");
                if (parts.length >= 3) {
                    setItemId(Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
                }
            }
        }
    }

    /** Lays the board's base floor (the tile at 0,0) on the empty cells of a newly bought expansion block. */
    public void addGroundBlock(int width, int height, int x, int z, int expansionId) {
        int floor = itemId(0, 0);
        for (int i = x; i < x + width; i++) {
            for (int j = z; j < z + height; j++) {
                if (floor != 0 && itemId(i, j) == 0) {
                    setItemId(floor, i, j);
                }
            }
        }
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new GroundDriveStar(this);
    }
}

package com.belratix.dolphin.model;

import com.belratix.app.model.Ground;

/** Holds the floor of a board; there is none until the server sends ground tiles. */
public class GroundFeature extends BoardFeature {
    private Ground ground;

    public Ground ground() {
        return ground;
    }

    /** The board's ground tiles: "x,z,itemId" records (cells) joined by ';'. */
    public void setSerializedGroundTiles(String serialized) {
        addTiles(serialized);
    }

    /** Tiles of bought expansion blocks, in the same form (either string may come first). */
    public void setSerializedBlockExpandedGroundTiles(String serialized) {
        addTiles(serialized);
    }

    private void addTiles(String serialized) {
        if (ground == null) {
            ground = new Ground();
        }
        ground.addSerializedTiles(serialized);
    }

    /** The feature is shown by its ground. */
    @Override
    public void refreshView() {
        if (ground != null) {
            ground.refreshView();
        }
    }

    @Override
    public void clearAssociatedView() {
        if (ground != null) {
            ground.clearAssociatedView();
        }
    }
}

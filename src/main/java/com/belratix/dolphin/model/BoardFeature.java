package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;

/** A layer a board carries besides its cells (its walls, its ground), registered by type. */
public class BoardFeature extends DriveModel {
    public enum FeatureType {
        WALL_FEATURE_TYPE, GROUND_FEATURE_TYPE
    }

    /** The board the feature was added to. */
    protected BoardBase board;
}

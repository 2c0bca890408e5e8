package com.belratix.app.model;

import com.belratix.dolphin.model.GroundFeatureManagerBase;

/** The app's ground-tile manager; all the rules are in GroundFeatureManagerBase. */
public class GroundFeatureManager extends GroundFeatureManagerBase {
}

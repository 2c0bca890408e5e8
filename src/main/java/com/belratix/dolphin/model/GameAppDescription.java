package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** Another game offered for cross-promotion (GameContext.availableGameApps). */
public class GameAppDescription extends ModelObject {
}

package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** The player's progress on a collection (GameContext.userEnsembleMastery). */
public class UserEnsembleMastery extends ModelObject {
}

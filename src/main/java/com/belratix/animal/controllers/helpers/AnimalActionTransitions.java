package com.belratix.animal.controllers.helpers;

import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;

/** The animal games' mode/action mapping: that of ActionTransitionsBase. */
public class AnimalActionTransitions extends ActionTransitionsBase {
}

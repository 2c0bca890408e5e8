/*
 * Action transitions that add nothing to AnimalActionTransitions.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.animal.controllers.helpers.AnimalActionTransitions;

public class ActionTransitions extends AnimalActionTransitions {

}

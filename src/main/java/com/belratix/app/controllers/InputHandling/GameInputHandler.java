/*
 * Input handler that adds nothing to AnimalGameInputHandler.
 */
package com.belratix.app.controllers.InputHandling;

import com.belratix.animal.controllers.InputHandling.AnimalGameInputHandler;

public class GameInputHandler extends AnimalGameInputHandler {

	
}

/*
 * Cursor type that adds nothing to AnimalCursor.
 */
package com.belratix.app.controllers.InputHandling;

import com.belratix.animal.controllers.InputHandling.AnimalCursor;

public class Cursor extends AnimalCursor {

}

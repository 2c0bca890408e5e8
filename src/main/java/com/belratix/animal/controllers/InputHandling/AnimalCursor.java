package com.belratix.animal.controllers.InputHandling;

import com.belratix.dolphin.controllers.InputHandling.CursorBase;

/** The animal games' cursor: CursorBase already snaps items to their own grid in these games. */
public class AnimalCursor extends CursorBase {
}

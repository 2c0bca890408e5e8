package com.belratix.animal.controllers.helpers;

import com.belratix.dolphin.controllers.helpers.ActionQueueBase;

/** The animal games' action queue: ActionQueueBase already times their actions (buying animals, cross-bred babies). */
public class AnimalActionQueue extends ActionQueueBase {
}

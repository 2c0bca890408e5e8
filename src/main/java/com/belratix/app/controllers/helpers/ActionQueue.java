/*
 * Action queue that adds nothing to AnimalActionQueue.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.animal.controllers.helpers.AnimalActionQueue;

public class ActionQueue extends AnimalActionQueue {

}

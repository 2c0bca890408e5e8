/*
 * Tutorial parser that adds nothing to AnimalTutorialParser.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.animal.controllers.helpers.AnimalTutorialParser;

public class TutorialParser extends AnimalTutorialParser {

}

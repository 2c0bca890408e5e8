/*
 * Empty subclass exposing AnimalGameConstants' inherited members under the app model package.
 */
package com.belratix.app.model;

import com.belratix.animal.model.AnimalGameConstants;

public class AppConstants extends AnimalGameConstants {

}

/*
 * Declares a one-method contract for objects that configure themselves from a model.
 */
package com.belratix.base.view;

public interface Setupable {
    void setup(Object model);
}

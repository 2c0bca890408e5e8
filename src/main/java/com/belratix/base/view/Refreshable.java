/*
 * Declares a single refresh method taking nothing and returning nothing.
 */
package com.belratix.base.view;

public interface Refreshable {
    void refresh();
}

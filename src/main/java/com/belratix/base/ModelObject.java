package com.belratix.base;

/** Base of the plain data objects the server's data is read into. */
public class ModelObject {
    public ModelObject() {
    }
}

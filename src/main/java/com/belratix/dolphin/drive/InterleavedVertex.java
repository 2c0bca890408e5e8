package com.belratix.dolphin.drive;

/** One corner of a model's triangle: position and texture coordinates. */
public class InterleavedVertex {
    public float x;
    public float y;
    public float z;
    public float u;
    public float v;
}

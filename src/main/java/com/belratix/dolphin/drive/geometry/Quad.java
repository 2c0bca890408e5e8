package com.belratix.dolphin.drive.geometry;

/** Four corners of a textured quad, in the order of the index list {0,1,2, 0,2,3}, with their texture coordinates. */
public class Quad {
    public final Vertex[] vertex = { Vertex.make(), Vertex.make(), Vertex.make(), Vertex.make() };
    public final float[] u = new float[4];
    public final float[] v = new float[4];
}

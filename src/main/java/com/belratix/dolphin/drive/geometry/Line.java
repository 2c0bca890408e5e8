package com.belratix.dolphin.drive.geometry;

/** A ray from start through end, as a tap on the screen casts it into the scene. */
public class Line {
    public final Vertex start;
    public final Vertex end;

    public Line(Vertex start, Vertex end) {
        this.start = start;
        this.end = end;
    }
}

/*
 * A mutable point whose arithmetic methods return new vertices and leave this one unchanged,
 * whereas the set, normalize and snap methods change it in place. Server coordinates become board
 * units by dividing by the points per cell. Equality compares the three coordinates exactly.
 */
package com.belratix.dolphin.drive.geometry;

/** A point of the 3D board: one cell is 1 unit, the server counts 120 points a cell. */
public class Vertex {
    public static final float SERVER_POINTS_PER_CELL = 120.0f;

    public float x;
    public float y;
    public float z;

    public Vertex(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vertex make() {
        return new Vertex(0, 0, 0);
    }

    public static Vertex make(float x, float y, float z) {
        return new Vertex(x, y, z);
    }

    public static Vertex make(Vertex v) {
        return new Vertex(v.x, v.y, v.z);
    }

    /**
     * For example, server point (240, 60) becomes (2, 0, 0.5); y is always 0 here.
     */
    public static Vertex serverPointToVertex(int x, int z) {
        return new Vertex(x / SERVER_POINTS_PER_CELL, 0, z / SERVER_POINTS_PER_CELL);
    }

    public void set(Vertex v) {
        set(v.x, v.y, v.z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Returns this, so one expression can both fill a vertex and pass it on.
     */
    public Vertex setAndReturn(float x, float y, float z) {
        set(x, y, z);
        return this;
    }

    /**
     * Unlike serverPointToVertex, this scales y as well.
     */
    public void setWithServerPoint(float x, float y, float z) {
        set(x / SERVER_POINTS_PER_CELL, y / SERVER_POINTS_PER_CELL, z / SERVER_POINTS_PER_CELL);
    }

    public Vertex add(Vertex v) {
        return new Vertex(x + v.x, y + v.y, z + v.z);
    }

    public Vertex subtract(Vertex v) {
        return new Vertex(x - v.x, y - v.y, z - v.z);
    }

    public Vertex subtract(float s) {
        return new Vertex(x - s, y - s, z - s);
    }

    public Vertex multiply(Vertex v) {
        return new Vertex(x * v.x, y * v.y, z * v.z);
    }

    public Vertex multiply(float s) {
        return new Vertex(x * s, y * s, z * s);
    }

    /**
     * A zero vector keeps its value instead of dividing by zero.
     */
    public void normalize() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length > 0) {
            set(x / length, y / length, z / length);
        }
    }

    /** Moves the point to the corner of its cell. */
    public void snapToGrid() {
        snapToGrid(1, 1);
    }

    /** Moves the point to the corner of its 1/xDenominator by 1/zDenominator part of a cell. */
    public void snapToGrid(int xDenominator, int zDenominator) {
        // Denominators below 1 count as 1, which keeps the divisions below from dividing by zero.
        int dx = Math.max(1, xDenominator);
        int dz = Math.max(1, zDenominator);
        // Floor, not truncation, so negatives move down: x = -0.3 with denominator 2 gives
        // floor(-0.6)/2 = -0.5, while 1.7 gives 1.5. y is left as is.
        x = (float) Math.floor(x * dx) / dx;
        z = (float) Math.floor(z * dz) / dz;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vertex)) {
            return false;
        }
        Vertex v = (Vertex) o;
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Float.floatToIntBits(x) + Float.floatToIntBits(y)) + Float.floatToIntBits(z);
    }
}

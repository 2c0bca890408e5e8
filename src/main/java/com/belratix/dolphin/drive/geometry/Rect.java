package com.belratix.dolphin.drive.geometry;

/** An axis-aligned rectangle on the board, in server points. */
public class Rect {
    public float x;
    public float y;
    public float width;
    public float height;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** True when r lies wholly inside, edges included. */
    public boolean contains(Rect r) {
        return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
    }

    /** True when the two overlap; rectangles that only touch do not. */
    public boolean intersects(Rect r) {
        return x < r.x + r.width && r.x < x + width && y < r.y + r.height && r.y < y + height;
    }

    /** True when the two share a piece of an edge without overlapping. */
    public boolean adjacent(Rect r) {
        boolean overlapX = x < r.x + r.width && r.x < x + width;
        boolean overlapY = y < r.y + r.height && r.y < y + height;
        boolean touchX = x + width == r.x || r.x + r.width == x;
        boolean touchY = y + height == r.y || r.y + r.height == y;
        return (touchX && overlapY) || (touchY && overlapX);
    }
}

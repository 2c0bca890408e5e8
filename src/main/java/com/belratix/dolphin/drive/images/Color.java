package com.belratix.dolphin.drive.images;

/** A colour with 0..255 components. */
public class Color {
    public int r;
    public int g;
    public int b;
    public int a;

    public Color(int r, int g, int b, int a) {
        set(r, g, b, a);
    }

    public void set(Color c) {
        set(c.r, c.g, c.b, c.a);
    }

    public void set(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** The colour a share t of the way from this one to another. */
    public Color lerp(Color to, float t) {
        return new Color(mix(r, to.r, t), mix(g, to.g, t), mix(b, to.b, t), mix(a, to.a, t));
    }

    private static int mix(int from, int to, float t) {
        return Math.max(0, Math.min(255, Math.round(from + (to - from) * t)));
    }
}

package com.belratix.dolphin.drive;

import android.graphics.Point;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The scene's camera: an orthographic view of the board from the +x/+z side, looking down at cameraSlope
 * (rise per unit of ground). The screen centre shows focus; zoom sets the pixels per cell.
 */
public class DriveCamera {
    static final float DEFAULT_ZOOM = 250;
    static final float PIXELS_PER_CELL = 48;
    private static final float R2 = (float) Math.sqrt(0.5);

    public float cameraSlope = 1;
    /** The board point shown at the centre of the screen. */
    public final Vertex focus = Vertex.make();
    private float zoom = DEFAULT_ZOOM;
    private float farPlaneModifier = 100;

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /** The stand-in has no animation: the zoom is reached at once. */
    public void setAnimateToZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setFarPlaneModifier(float modifier) {
        farPlaneModifier = modifier;
    }

    /** 1 at the default zoom, larger when zoomed out. */
    public float zoomFactor() {
        return zoom / DEFAULT_ZOOM;
    }

    private float pixelsPerCell() {
        return PIXELS_PER_CELL * ScreenMetrics.density / zoomFactor();
    }

    /** Screen right, screen up and towards the camera, as board directions. */
    private Vertex[] axes() {
        float n = (float) Math.sqrt(1 + cameraSlope * cameraSlope);
        return new Vertex[] { Vertex.make(R2, 0, -R2), Vertex.make(-cameraSlope * R2 / n, 1 / n, -cameraSlope * R2 / n),
                Vertex.make(R2 / n, cameraSlope / n, R2 / n) };
    }

    /** The pixel at which a board point is seen. */
    public CGPoint project(Vertex v) {
        Vertex[] a = axes();
        Vertex rel = v.subtract(focus);
        float ppc = pixelsPerCell();
        return new CGPoint(ScreenMetrics.orientedWidth() / 2f + ppc * dot(rel, a[0]), ScreenMetrics.orientedHeight() / 2f - ppc * dot(rel, a[1]));
    }

    /** The line of sight through a pixel, from the camera side to the far side of the board. */
    public Line getRay(float px, float py) {
        Vertex[] a = axes();
        float ppc = pixelsPerCell();
        Vertex p = focus.add(a[0].multiply((px - ScreenMetrics.orientedWidth() / 2f) / ppc))
                .add(a[1].multiply((ScreenMetrics.orientedHeight() / 2f - py) / ppc));
        Vertex depth = a[2].multiply(farPlaneModifier);
        return new Line(p.add(depth), p.subtract(depth));
    }

    public Line getRay(Point p) {
        return getRay(p.x, p.y);
    }

    /** Where a line crosses the horizontal plane at height y. */
    public static Vertex pointOnPlane(Line line, float y) {
        float dy = line.end.y - line.start.y;
        return dy == 0 ? Vertex.make(line.start) : Model3D.pointOnLine(line, (y - line.start.y) / dy);
    }

    /** Corners (order 0,1,2 / 0,2,3) and texture coordinates of a size.x by size.y quad facing the camera, turned by angle degrees; negative width flips it. */
    public void cameraFacingQuad(CGPoint size, Vertex centre, float angle, Quad out) {
        Vertex[] a = axes();
        double r = Math.toRadians(angle);
        float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
        float[] lx = { -1, 1, 1, -1 }, ly = { -1, -1, 1, 1 };
        for (int i = 0; i < 4; i++) {
            float x = lx[i] * size.x / 2, y = ly[i] * size.y / 2;
            out.vertex[i].set(centre.add(a[0].multiply(x * cos - y * sin)).add(a[1].multiply(x * sin + y * cos)));
            out.u[i] = lx[i] < 0 ? 0 : 1;
            out.v[i] = ly[i] < 0 ? 1 : 0;
        }
    }

    private static float dot(Vertex a, Vertex b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}

package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

/** A textured quad standing on its position + offset and facing the camera; sorted by layer and priority. */
public class BillboardPrimitive extends Primitive {
    public float width = 1;
    public float height = 1;
    public int layer;
    /** Layer used instead of layer while not 0 (e.g. an item being dragged). */
    public int overrideLayer;
    public int priority;
    public boolean horizontalFlip;
    /** Same size on screen whatever the zoom. */
    public boolean constantSize;
    public Color color = new Color(255, 255, 255, 255);

    public BillboardPrimitive(DriveStar owner) {
        setOwner(owner);
    }

    public void setLayer(int layer) {
        this.layer = layer;
        DriveEngine.currentScene.dirtyBillboardSort();
    }

    public void setScale(Vertex v) {
        scale = Vertex.make(v);
    }

    /** The middle of the quad: it stands on position + offset. */
    public Vertex billboardCenter() {
        return Vertex.make(position.x + offset.x, position.y + offset.y + height * scale.y / 2, position.z + offset.z);
    }

    /** True when the billboard is shown and the ray passes through its quad; the hit point goes into intersection. */
    public boolean intersectsWithRay(Line ray, Vertex intersection) {
        if (hidden || "empty".equals(textureFile) || scale.x == 0 || scale.y == 0) {
            return false;
        }
        Quad q = new Quad();
        DriveEngine.currentScene.camera.cameraFacingQuad(new CGPoint(width * scale.x, height * scale.y), billboardCenter(), 0, q);
        Vertex[] c = q.vertex;
        float t = Model3D.intersectTriangle(ray, c[0], c[1], c[2]);
        if (t < 0) {
            t = Model3D.intersectTriangle(ray, c[0], c[2], c[3]);
        }
        if (t < 0) {
            return false;
        }
        intersection.set(Model3D.pointOnLine(ray, t));
        return true;
    }

    @Override
    public BillboardPrimitive deepCopy() {
        BillboardPrimitive b = (BillboardPrimitive) super.deepCopy();
        b.color = new Color(color.r, color.g, color.b, color.a);
        return b;
    }
}

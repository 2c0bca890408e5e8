package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

/** A 3-D model (from an .obj file or a triangle list) placed on the board. */
public class ModelPrimitive extends Primitive {
    protected Model3D model = new Model3D();
    protected float textureScale = 1;

    /** The model of an .obj file; a file that cannot be read leaves it empty. */
    public ModelPrimitive(String objFile) {
        model.loadWithFileName(objFile);
    }

    /** A model made of the first count vertices, three per triangle. */
    public ModelPrimitive(InterleavedVertex[] vertices, int count, String name) {
        model = new Model3D(vertices, count);
    }

    public void setScale(float s) {
        scale = Vertex.make(s, s, s);
    }

    public void setTextureScale(float s) {
        textureScale = s;
    }

    public Model3D model3D() {
        return model;
    }
}

/*
 * Holds 3-D models that are sorted along with the billboards. Each one carries the models it
 * draws, its texture scale, a blend mode and an RGB colour whose alpha is set apart.
 */
package com.belratix.dolphin.drive;

import java.util.ArrayList;

/** A 3-D model sorted with the billboards (scenery of the background scene), with texture scale, colour and blending. */
public class Billboard3DPrimitive extends BillboardPrimitive {
    public GLStateManager.BlendMode blendMode = GLStateManager.BlendMode.BlendNone;
    protected ArrayList<Model3D> models = new ArrayList<Model3D>();
    protected float textureScaleX = 1;
    protected float textureScaleY = 1;

    public Billboard3DPrimitive(DriveStar owner) {
        super(owner);
    }

    public void addModel(Model3D model) {
        models.add(model);
    }

    public void setTextureScaleX(float s) {
        textureScaleX = s;
    }

    public void setTextureScaleY(float s) {
        textureScaleY = s;
    }

    public void setColor(int r, int g, int b) {
        // Keeps the current alpha, so colour and transparency can be changed separately.
        color.set(r, g, b, color.a);
    }

    public void setAlpha(short alpha) {
        color.a = alpha;
    }

    @Override
    public Billboard3DPrimitive deepCopy() {
        Billboard3DPrimitive b = (Billboard3DPrimitive) super.deepCopy();
        // The copy gets its own list, so adding models to it leaves the original untouched, but
        // the Model3D objects in it are shared.
        b.models = new ArrayList<Model3D>(models);
        return b;
    }
}

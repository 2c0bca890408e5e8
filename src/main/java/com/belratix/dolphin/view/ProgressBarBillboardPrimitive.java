package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

import java.util.ArrayList;

/**
 * A progress bar drawn as stacked texture layers; the progress layer is cut to the progress (inside the margins,
 * fractions of the bar's size) and its texture scrolls at (scrollU, scrollV) per second.
 */
public class ProgressBarBillboardPrimitive extends BillboardPrimitive {
    /** One layer: texture, whether it is the fill, and its scroll speed. */
    static class Layer {
        final String texture;
        final boolean isProgressLayer;
        final float scrollU, scrollV;

        Layer(String texture, boolean isProgressLayer, float scrollU, float scrollV) {
            this.texture = texture;
            this.isProgressLayer = isProgressLayer;
            this.scrollU = scrollU;
            this.scrollV = scrollV;
        }
    }

    final ArrayList<Layer> layers = new ArrayList<Layer>();
    float marginLeft, marginTop, marginRight, marginBottom;
    /** 0..1: the fill layer covers this share of the room inside the margins. */
    float progress;

    public ProgressBarBillboardPrimitive(DriveStar owner, float width, float height) {
        super(owner);
        this.width = width;
        this.height = height;
    }

    public void setProgressLayerMargins(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    public void addLayerWithTexture(String texture, boolean isProgressLayer, float scrollU, float scrollV) {
        layers.add(new Layer(texture, isProgressLayer, scrollU, scrollV));
        if (textureFile == null) {
            setTextureFile(texture);
        }
    }

    /** Progress 0..1 (clamped). */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
    }
}

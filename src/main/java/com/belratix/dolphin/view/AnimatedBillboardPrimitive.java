/*
 * Binds a BillboardAnimation to a billboard and applies it on each draw call. animate stores the
 * animation, lets it record the billboard's present offset and size as its starting point, and
 * then calls the animationStarted hook. draw updates the animation, then moves the offset and size
 * from start towards target by its progress, and clears it once it has ended.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/** A billboard driven by a BillboardAnimation: each frame takes the animation's texture and moves/sizes towards its targets. */
public class AnimatedBillboardPrimitive extends BillboardPrimitive {
    private BillboardAnimation animation;

    public AnimatedBillboardPrimitive(DriveStar owner) {
        super(owner);
    }

    public void animate(BillboardAnimation a) {
        setAnimation(a);
        a.startWith(this);
        animationStarted();
    }

    public BillboardAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(BillboardAnimation a) {
        animation = a;
    }

    public void animationStarted() {
    }

    public void animationEnded() {
    }

    /** One frame: applies the animation's present state, and ends it when it is over. */
    @Override
    public void draw() {
        // Works on a local copy, so every step below uses the same animation object even after the
        // field is cleared at the end.
        BillboardAnimation a = animation;
        if (a == null) {
            return;
        }
        a.update();
        String texture = a.texture();
        // setTextureFile is called only when the texture actually changes, not on every frame.
        if (texture != null && !texture.equals(textureFile)) {
            setTextureFile(texture);
        }
        float t = (float) a.interpolate;
        // Only x is tested, so a numeric x means the whole offset is interpolated. Example: start
        // width 10, target 30 and t 0.25 give 10 + 20 × 0.25 = 15.
        if (!Float.isNaN(a.targetOffset.x)) {
            Vertex from = a.startOffset;
            setOffset(from.add(a.targetOffset.subtract(from).multiply(t)));
        }
        if (!Float.isNaN(a.targetWidth)) {
            width = a.startWidth + (a.targetWidth - a.startWidth) * t;
        }
        if (!Float.isNaN(a.targetHeight)) {
            height = a.startHeight + (a.targetHeight - a.startHeight) * t;
        }
        if (a.hasEnded()) {
            setAnimation(null);
            animationEnded();
        }
    }
}

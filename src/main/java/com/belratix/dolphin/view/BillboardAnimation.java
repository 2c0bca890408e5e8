package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Timing of a billboard animation: a cycle of duration ms starting at startTime (Long.MAX_VALUE while stopped),
 * interpolate = progress 0..1 of the current cycle. At 1 the billboard reaches the target offset/size (NaN = keep).
 */
public class BillboardAnimation {
    public boolean repeat;
    public double duration;
    public double interpolate;
    public long startTime = Long.MAX_VALUE;
    public final Vertex targetOffset = Vertex.make(Float.NaN, Float.NaN, Float.NaN);
    public float targetWidth = Float.NaN;
    public float targetHeight = Float.NaN;
    Vertex startOffset = Vertex.make();
    float startWidth;
    float startHeight;

    /** The texture to show now; null keeps the billboard's. */
    public String texture() {
        return null;
    }

    /** Whether a repeating animation pauses a random time (up to one cycle) between cycles. */
    public boolean shouldHaveRandomDelay() {
        return false;
    }

    /** Starts from the billboard's present offset and size. */
    public void startWith(BillboardPrimitive billboard) {
        startOffset = Vertex.make(billboard.getOffset());
        startWidth = billboard.width;
        startHeight = billboard.height;
        startTime = System.currentTimeMillis();
        interpolate = 0;
    }

    /** Recomputes interpolate for the present time. */
    public void update() {
        if (startTime == Long.MAX_VALUE) {
            return;
        }
        long now = System.currentTimeMillis();
        double t = duration > 0 ? (now - startTime) / duration : 1;
        if (repeat && t >= 1) {
            startTime += (long) (Math.floor(t) * duration);
            if (shouldHaveRandomDelay()) {
                startTime += (long) (Math.random() * duration);
            }
            t = (now - startTime) / duration;
        }
        interpolate = Math.max(0, Math.min(1, t));
    }

    public boolean hasEnded() {
        return !repeat && startTime != Long.MAX_VALUE && System.currentTimeMillis() - startTime >= duration;
    }

    /** Starts the animation unless it is running. */
    public void start() {
        if (startTime == Long.MAX_VALUE) {
            startTime = System.currentTimeMillis();
            interpolate = 0;
        }
    }

    public void stop() {
        startTime = Long.MAX_VALUE;
        interpolate = 0;
    }
}

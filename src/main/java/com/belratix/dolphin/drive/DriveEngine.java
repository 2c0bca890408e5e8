package com.belratix.dolphin.drive;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.belratix.dolphin.particleSys.ParticleSystem;

import java.util.ArrayList;

/** The engine: the current scene and the per-frame work (frame-rate samples, particle throttle, star ticks, drawing). */
public class DriveEngine {
    public static DriveScene currentScene = new DriveScene();
    /** Where models are read from; set by the GLView. */
    public static AssetManager assets;
    private static long lastFrameMillis;

    /**
     * One frame: records its rate on the game loop's clock (the rate throttles the particles), ticks the scene and draws
     * each shown star's shown primitives (their GL calls go to the renderer stand-in; particles and billboard animations
     * advance as they draw).
     */
    public static void drawFrame() {
        long now = SystemClock.uptimeMillis();
        if (lastFrameMillis != 0 && now > lastFrameMillis) {
            float fps = 1000f / (now - lastFrameMillis);
            FpsTracker.instance.addSample(fps);
            ParticleSystem.instance.updateGlobalParticleThrottle(fps);
        }
        lastFrameMillis = now;
        currentScene.tick();
        for (DriveStar star : currentScene.stars()) {
            if (star.isHidden()) {
                continue;
            }
            for (Primitive primitive : new ArrayList<Primitive>(star.primitives)) {
                if (!primitive.isHidden()) {
                    primitive.draw();
                }
            }
        }
    }

    /** The frame as the screen shows it: the renderer stand-in draws nothing, so a cleared picture of the screen's size. */
    public static Bitmap takeScreenShotGivenOrientation(int orientation) {
        return Bitmap.createBitmap(ScreenMetrics.orientedWidth(), ScreenMetrics.orientedHeight(), Bitmap.Config.ARGB_8888);
    }
}

package com.belratix.dolphin.drive;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

/** The engine: the current scene and the per-frame work (frame-rate samples, star ticks). */
public class DriveEngine {
    public static DriveScene currentScene = new DriveScene();
    /** Where models are read from; set by the GLView. */
    public static AssetManager assets;
    private static long lastFrameNanos;

    /** One frame: records its rate and ticks the scene. */
    public static void drawFrame() {
        long now = System.nanoTime();
        if (lastFrameNanos != 0 && now > lastFrameNanos) {
            FpsTracker.instance.addSample(1e9f / (now - lastFrameNanos));
        }
        lastFrameNanos = now;
        currentScene.tick();
    }

    /** The frame as the screen shows it: the renderer stand-in draws nothing, so a cleared picture of the screen's size. */
    public static Bitmap takeScreenShotGivenOrientation(int orientation) {
        return Bitmap.createBitmap(ScreenMetrics.orientedWidth(), ScreenMetrics.orientedHeight(), Bitmap.Config.ARGB_8888);
    }
}

package com.belratix.base.controllers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belratix.base.controllers.helpers.GameLoopTimerSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game loop: on the UI thread, updateRate frames a second; each frame runs the timers that are due, then the
 * game's frame work (gameLoop). Timers are kept by name; several may share one.
 */
public class RootGameController {
    private static final float MAX_FRAME_SECONDS = 0.25f;
    private final List<GameLoopTimerSelector> timers = new CopyOnWriteArrayList<GameLoopTimerSelector>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        public void run() {
            runFrame();
        }
    };
    private int frameMillis = 1000 / 30;
    private long lastFrame;

    /** A dialog's main button was pressed (MessageDialogView); nothing to do here. */
    public void mainDialogButtonClicked() {
    }

    public void addGameLoopTimerSelector(GameLoopTimerSelector selector) {
        addGameLoopTimerSelector(selector, false);
    }

    /** Adds the timer; with replaceExisting the timers of the same name go first. */
    public void addGameLoopTimerSelector(GameLoopTimerSelector selector, boolean replaceExisting) {
        if (replaceExisting) {
            removeGameLoopTimerSelector(selector.name());
        }
        selector.start(SystemClock.uptimeMillis());
        timers.add(selector);
    }

    public void removeGameLoopTimerSelector(String name) {
        for (GameLoopTimerSelector selector : timers) {
            if (selector.name().equals(name)) {
                timers.remove(selector);
            }
        }
    }

    /** (Re)starts the frames. */
    public void setupGameLoopTimer() {
        handler.removeCallbacks(frame);
        lastFrame = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public void setUpdateRate(int fps) {
        frameMillis = 1000 / Math.max(1, fps);
    }

    /** The game's work of one frame, seconds after the last one. */
    protected void gameLoop(float seconds) {
    }

    private void runFrame() {
        long now = SystemClock.uptimeMillis();
        handler.postDelayed(frame, frameMillis);
        for (GameLoopTimerSelector selector : timers) {
            if (timers.contains(selector) && !selector.fireIfDue(now)) {
                timers.remove(selector);
            }
        }
        float seconds = Math.min(MAX_FRAME_SECONDS, (now - lastFrame) / 1000f);
        lastFrame = now;
        gameLoop(seconds);
    }
}

package com.belratix.base.controllers.helpers;

/**
 * A named timer of the game loop: it first runs delay seconds after it is added, then every interval seconds
 * while it repeats; with no interval (or no repeat) it runs once.
 */
public class GameLoopTimerSelector {
    private final String name;
    private final Runnable runnable;
    private final long delayMillis;
    private final long intervalMillis;
    private final boolean repeats;
    private long due;

    public GameLoopTimerSelector(String name, Runnable runnable, double delay, double interval, boolean repeats) {
        this.name = name;
        this.runnable = runnable;
        this.delayMillis = Math.round(delay * 1000);
        this.intervalMillis = Math.round(interval * 1000);
        this.repeats = repeats;
    }

    public static GameLoopTimerSelector timerSelector(String name, Runnable runnable, double delay, double interval, boolean repeats) {
        return new GameLoopTimerSelector(name, runnable, delay, interval, repeats);
    }

    /** Runs once, delay seconds after it is added. */
    public static GameLoopTimerSelector timerSelectorWithNoParams(String name, Runnable runnable, double delay, boolean repeats) {
        return new GameLoopTimerSelector(name, runnable, delay, 0, repeats);
    }

    public String name() {
        return name;
    }

    /** Starts the wait for the first run; now is the loop's clock in ms. */
    public void start(long now) {
        due = now + delayMillis;
    }

    /** Runs the timer when it is due; false once it has run for the last time. */
    public boolean fireIfDue(long now) {
        if (now < due) {
            return true;
        }
        boolean again = repeats && intervalMillis > 0;
        due = now + intervalMillis;
        runnable.run();
        return again;
    }
}

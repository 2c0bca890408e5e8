/*
 * Keeps running totals in one shared instance, so every statistic comes from the count, sum and
 * sum of squares without storing samples. All methods are synchronized, so a sample and a read
 * from different threads see consistent totals.
 */
package com.belratix.dolphin.drive;

/** Statistics of the frame rates seen: average, standard deviation, lowest, highest and sample count. */
public class FpsTracker {
    public static final FpsTracker instance = new FpsTracker();

    private int count;
    private double sum;
    private double sumOfSquares;
    private float lowest;
    private float highest;

    public synchronized void addSample(float fps) {
        // The first sample sets both extremes, because they start at 0.
        lowest = count == 0 ? fps : Math.min(lowest, fps);
        highest = count == 0 ? fps : Math.max(highest, fps);
        count++;
        sum += fps;
        sumOfSquares += (double) fps * fps;
    }

    public synchronized float average() {
        return count == 0 ? 0 : (float) (sum / count);
    }

    public synchronized float standardDeviation() {
        if (count == 0) {
            return 0;
        }
        double mean = sum / count;
        // This is the mean of the squares minus the squared mean, floored at 0 against rounding.
        // For samples 30 and 50: 3400/2 - 1600 = 100, so the result is 10.
        return (float) Math.sqrt(Math.max(0, sumOfSquares / count - mean * mean));
    }

    public synchronized float lowest() {
        return lowest;
    }

    public synchronized float highest() {
        return highest;
    }

    public synchronized int sampleCount() {
        return count;
    }
}

package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Shortest walks over the board's cells: a grid of blocked/free cells searched breadth-first, 4-connected. */
public class PathFinder {
    /** A walk: the cells from start to target, both included. */
    public static class Path {
        public ArrayList<Vertex> points;

        public Path(ArrayList<Vertex> points) {
            this.points = points;
        }
    }

    private static final int[][] STEPS = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } };
    private int width;
    private int height;
    private boolean[] blocked = new boolean[0];

    /** A width by height grid, every cell free. */
    public void createMap(int width, int height) {
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        blocked = new boolean[this.width * this.height];
    }

    /** Marks a cell blocked or free; cells off the grid are ignored. */
    public void setMap(int x, int z, boolean isBlocked) {
        if (inside(x, z)) {
            blocked[z * width + x] = isBlocked;
        }
    }

    private boolean inside(int x, int z) {
        return x >= 0 && z >= 0 && x < width && z < height;
    }

    /**
     * The shortest walk from one cell to another through free cells (the start may be blocked), or null when
     * there is none or either end is off the grid.
     */
    public Path findPath(Vertex from, Vertex to) {
        int sx = (int) Math.floor(from.x), sz = (int) Math.floor(from.z);
        int tx = (int) Math.floor(to.x), tz = (int) Math.floor(to.z);
        if (!inside(sx, sz) || !inside(tx, tz) || (blocked[tz * width + tx] && (sx != tx || sz != tz))) {
            return null;
        }
        int[] cameFrom = new int[width * height];
        Arrays.fill(cameFrom, -1);
        int start = sz * width + sx, target = tz * width + tx;
        cameFrom[start] = start;
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        queue.add(start);
        while (!queue.isEmpty() && cameFrom[target] < 0) {
            int cell = queue.poll();
            for (int[] step : STEPS) {
                int x = cell % width + step[0], z = cell / width + step[1], next = z * width + x;
                if (inside(x, z) && !blocked[next] && cameFrom[next] < 0) {
                    cameFrom[next] = cell;
                    queue.add(next);
                }
            }
        }
        if (cameFrom[target] < 0) {
            return null;
        }
        ArrayList<Vertex> points = new ArrayList<Vertex>();
        for (int cell = target; ; cell = cameFrom[cell]) {
            points.add(Vertex.make(cell % width, 0, cell / width));
            if (cell == start) {
                break;
            }
        }
        Collections.reverse(points);
        return new Path(points);
    }
}

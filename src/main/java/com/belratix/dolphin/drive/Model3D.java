package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/** The triangles of a 3-D model, loaded from an .obj asset or given as a list, and the ray test against them. */
public class Model3D {
    /** Triangle corners, three per triangle. */
    protected final ArrayList<Vertex> corners = new ArrayList<Vertex>();

    public Model3D() {
    }

    Model3D(InterleavedVertex[] vertices, int count) {
        for (int i = 0; i < count; i++) {
            corners.add(Vertex.make(vertices[i].x, vertices[i].y, vertices[i].z));
        }
    }

    /** Reads the "v" and "f" lines of an .obj asset; a missing or unreadable file leaves the model empty. */
    public void loadWithFileName(String fileName) {
        corners.clear();
        if (DriveEngine.assets == null || fileName == null) {
            return;
        }
        ArrayList<Vertex> points = new ArrayList<Vertex>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(DriveEngine.assets.open(fileName)));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String[] w = line.trim().split("\\s+");
                    if (w[0].equals("v")) {
                        points.add(Vertex.make(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3])));
                    } else if (w[0].equals("f")) {
                        for (int i = 2; i + 1 < w.length; i++) { // a polygon as a fan of triangles
                            corners.add(points.get(Integer.parseInt(w[1].split("/")[0]) - 1));
                            corners.add(points.get(Integer.parseInt(w[i].split("/")[0]) - 1));
                            corners.add(points.get(Integer.parseInt(w[i + 1].split("/")[0]) - 1));
                        }
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            corners.clear();
        }
    }

    /** True when the ray hits a triangle of the model placed at position; the nearest hit goes into intersection. */
    public boolean intersectedLine(Line ray, Vertex position, Vertex intersection) {
        float best = -1;
        for (int i = 0; i + 2 < corners.size(); i += 3) {
            float t = intersectTriangle(ray, corners.get(i).add(position), corners.get(i + 1).add(position), corners.get(i + 2).add(position));
            if (t >= 0 && (best < 0 || t < best)) {
                best = t;
            }
        }
        if (best < 0) {
            return false;
        }
        intersection.set(pointOnLine(ray, best));
        return true;
    }

    /** Where along the ray (0 = start, 1 = end) it crosses triangle abc (its edges included), or -1 when it misses (Moller-Trumbore). */
    static float intersectTriangle(Line ray, Vertex a, Vertex b, Vertex c) {
        Vertex d = ray.end.subtract(ray.start), e1 = b.subtract(a), e2 = c.subtract(a);
        Vertex p = cross(d, e2);
        float det = dot(e1, p);
        if (Math.abs(det) < 1e-9f) {
            return -1;
        }
        Vertex s = ray.start.subtract(a);
        float u = dot(s, p) / det;
        Vertex q = cross(s, e1);
        float v = dot(d, q) / det;
        float t = dot(e2, q) / det;
        float edge = 1e-5f; // rounding must not let a ray on an edge (a billboard's diagonal) fall between its two triangles
        return u < -edge || v < -edge || u + v > 1 + edge || t < 0 || t > 1 ? -1 : t;
    }

    static Vertex pointOnLine(Line ray, float t) {
        return ray.start.add(ray.end.subtract(ray.start).multiply(t));
    }

    private static Vertex cross(Vertex a, Vertex b) {
        return Vertex.make(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    private static float dot(Vertex a, Vertex b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}

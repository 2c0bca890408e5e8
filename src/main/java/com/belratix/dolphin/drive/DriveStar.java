package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

/**
 * A node of the scene that shows one DriveModel: it has a board position, owns the primitives it draws,
 * is refreshed when its model changes and ticked (selfRefresh) every few frames.
 */
public class DriveStar {
    protected DriveModel model;
    protected Vertex position = Vertex.make();
    protected boolean hidden;
    /** Primitives owned by this star (added by their constructors / setOwner, removed by ownerRelease). */
    protected final ArrayList<Primitive> primitives = new ArrayList<Primitive>();
    private int refreshFrequency;
    private int ticks;

    /** Stores the model; never refreshes (subclasses do, once their fields are set). */
    public DriveStar(DriveModel model) {
        this.model = model;
    }

    public DriveModel getModel() {
        return model;
    }

    public void setPosition(Vertex v) {
        position = Vertex.make(v);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Re-reads the model's state. */
    public void refresh() {
    }

    /** Periodic tick, every refreshFrequency frames. */
    public void selfRefresh() {
    }

    /** Makes the scene call selfRefresh() every n-th frame; 0 = never. */
    public void setRefreshFrequency(int frames) {
        refreshFrequency = frames;
    }

    /** One frame of the scene. */
    void tick() {
        if (refreshFrequency > 0 && ++ticks % refreshFrequency == 0) {
            selfRefresh();
        }
    }

    /** Frees the primitives this star owns and takes it off the scene. */
    public void dealloc() {
        for (Primitive p : new ArrayList<Primitive>(primitives)) {
            p.dealloc();
        }
        primitives.clear();
        DriveEngine.currentScene.removeStar(this);
    }

    /** The billboards of this star that the scene sorts and hit-tests (never null; entries may be). */
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[0];
    }

    /** Puts this star's visible billboards in out and returns their number. */
    public int billboardList(BillboardPrimitive[] out) {
        return 0;
    }

    /** Called when the GL context dropped a billboard's texture. */
    public void billboardClearedByGLRefresh(BillboardPrimitive billboard) {
    }

    /** True when the ray hits one of this star's shown billboards; the hit point goes into intersection. */
    public boolean intersectsWithRay(Line ray, Vertex intersection) {
        if (hidden) {
            return false;
        }
        for (BillboardPrimitive b : billboardList()) {
            if (b != null && b.intersectsWithRay(ray, intersection)) {
                return true;
            }
        }
        return false;
    }
}

package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

/** Something a DriveStar draws: its place (position + offset), scale, texture and visibility. */
public abstract class Primitive implements Cloneable {
    public DriveStar owner;
    protected Vertex position = Vertex.make();
    protected Vertex offset = Vertex.make();
    protected Vertex scale = Vertex.make(1, 1, 1);
    protected String textureFile;
    protected int texKey;
    protected boolean hidden;

    /** Gives this primitive to a star, which frees it with itself. */
    public void setOwner(DriveStar star) {
        ownerRelease();
        owner = star;
        if (star != null) {
            star.primitives.add(this);
        }
    }

    public void ownerRelease() {
        if (owner != null) {
            owner.primitives.remove(this);
        }
        owner = null;
    }

    public Vertex getPosition() {
        return position;
    }

    public void setPosition(Vertex v) {
        position = Vertex.make(v);
    }

    public Vertex getOffset() {
        return offset;
    }

    public void setOffset(Vertex v) {
        offset = Vertex.make(v);
    }

    public String getTextureFile() {
        return textureFile;
    }

    /** Names the texture to show; "empty" shows nothing. */
    public void setTextureFile(String file) {
        textureFile = file;
        texKey = TextureManager.instance.texKeyForTexFile(file);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Drawing is done by the renderer stand-in, which draws nothing. */
    public void draw() {
    }

    public void dealloc() {
        ownerRelease();
        hidden = true;
    }

    /** An independent copy with the same owner. */
    public Primitive deepCopy() {
        try {
            Primitive p = (Primitive) clone();
            p.position = Vertex.make(position);
            p.offset = Vertex.make(offset);
            p.scale = Vertex.make(scale);
            p.owner = null;
            p.setOwner(owner);
            return p;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

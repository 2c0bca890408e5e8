package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

import java.util.List;

/**
 * The view of a visitor: one billboard standing where the avatar is, playing the frames of its present action
 * and direction (avatar.getTextures()), one frame every stateRefreshModulo() ticks.
 */
public class AvatarDriveStarBase extends DriveStar {
    protected AvatarBase avatar;
    protected FarmBillboardPrimitive avatarBillboard;
    private List<String> frames;
    private int frame;
    private int ticks;

    public AvatarDriveStarBase(AvatarBase avatar) {
        super(avatar);
        this.avatar = avatar;
        setRefreshFrequency(1);
    }

    public FarmBillboardPrimitive avatarBillboard() {
        if (avatarBillboard == null) {
            avatarBillboard = new FarmBillboardPrimitive(this);
            avatarBillboard.setModelIsAvatar();
            avatarBillboard.setLayer(100);
        }
        return avatarBillboard;
    }

    /** Whether the animation stops on its last frame instead of looping. */
    public boolean holdLastFrame() {
        return false;
    }

    /** Ticks between two frames. */
    public int stateRefreshModulo() {
        return 4;
    }

    /** Restarts the animation from the first frame of the avatar's present textures. */
    public void forceAvatarUpdate() {
        frames = null;
        refresh();
    }

    /** Places the billboard on the avatar and shows its present frame. */
    @Override
    public void refresh() {
        setPosition(Vertex.make(avatar.x, 0, avatar.z));
        FarmBillboardPrimitive b = avatarBillboard();
        b.setPosition(position);
        setHidden(avatar.hide());
        b.setHidden(isHidden());
        List<String> textures = avatar.getTextures();
        if (textures != frames) {
            frames = textures;
            frame = 0;
            ticks = 0;
        }
        if (frames != null && !frames.isEmpty()) {
            b.setTextureFile(frames.get(Math.min(frame, frames.size() - 1)));
        }
    }

    /** Every tick: follows the walking avatar; every stateRefreshModulo() ticks: the next frame. */
    @Override
    public void selfRefresh() {
        if (frames != null && !frames.isEmpty() && ++ticks % Math.max(1, stateRefreshModulo()) == 0) {
            if (frame < frames.size() - 1) {
                frame++;
            } else if (!holdLastFrame()) {
                frame = 0;
            }
        }
        refresh();
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[] { avatarBillboard };
    }

    @Override
    public int billboardList(BillboardPrimitive[] out) {
        return FarmDriveStar.addShown(billboardList(), out, 0);
    }
}

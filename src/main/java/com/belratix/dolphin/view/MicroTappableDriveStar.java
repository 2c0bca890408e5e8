package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

/** The view of MicroTappable: the random bonuses lying on the board until tapped (MicroTappable.collect pays them). */
public class MicroTappableDriveStar extends DriveStar {
    private final ArrayList<MicroTappableBillboardPrimitive> bonuses = new ArrayList<MicroTappableBillboardPrimitive>();

    public MicroTappableDriveStar(DriveModel model) {
        super(model);
    }

    /** Lays a bonus of the reward at index rewardIndex in the middle of cell (x, z). */
    public void addMicroTappableBillboard(int rewardIndex, int x, int z) {
        MicroTappableBillboardPrimitive bonus = new MicroTappableBillboardPrimitive(this);
        bonus.rewardIndex = rewardIndex;
        bonus.width = 0.75f;
        bonus.height = 0.75f;
        bonus.setLayer(1000);
        bonus.setTextureFile("microtappable.s8i");
        bonus.setPosition(Vertex.make(x, 0, z));
        bonus.setOffset(Vertex.make(0.5f, 0, 0.5f));
        bonuses.add(bonus);
    }

    /** Takes a paid bonus off the board. */
    public void collect(MicroTappableBillboardPrimitive bonus) {
        bonuses.remove(bonus);
        bonus.dealloc();
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return bonuses.toArray(new BillboardPrimitive[bonuses.size()]);
    }

    @Override
    public int billboardList(BillboardPrimitive[] out) {
        return FarmDriveStar.addShown(billboardList(), out, 0);
    }
}

package com.belratix.dolphin.view;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

import java.util.List;

/**
 * The view of a board cell: the item's billboard, a status icon (ready, feed...), a selection halo and a particle
 * effect. Subclasses choose the item's texture; the hooks updateStatus/WaterState/Color are theirs to call.
 */
public class FarmDriveStar extends DriveStar {
    protected FarmBillboardPrimitive billboard;
    protected FarmBillboardPrimitive statusBillboard;
    protected FarmBillboardPrimitive halo;
    protected ParticleEmittersBillboardPrimitive particle;

    public FarmDriveStar(DriveModel model) {
        super(model);
    }

    public Cell cell() {
        return (Cell) model;
    }

    public StormHashMap itemView() {
        StormHashMap view = cell().getItem().itemView;
        // EMPTY_MAP makes lookups on a missing view return null instead of throwing.
        // cell().getItem() must not be null.
        return view == null ? StormHashMap.EMPTY_MAP : view;
    }

    /** The item's sprite, laid out from its view. */
    public FarmBillboardPrimitive billboard() {
        if (billboard == null) {
            billboard = new FarmBillboardPrimitive(this);
            billboard.setupWithView(itemView(), false);
            billboard.priority = 1;
            billboard.setLayer(100);
        }
        return billboard;
    }

    /** The icon above the item (hidden until a state shows it). */
    public FarmBillboardPrimitive statusBillboard() {
        if (statusBillboard == null) {
            statusBillboard = new FarmBillboardPrimitive(this);
            StormHashMap status = itemView().getDictionary("status");
            if (status != null) {
                statusBillboard.setOffset(Vertex.make(status.getFloat("offsetX"), 0, status.getFloat("offsetZ")));
            }
            statusBillboard.priority = 2;
            statusBillboard.setLayer(100);
            // Stays hidden until showStatusIcon() makes it visible.
            statusBillboard.setHidden(true);
        }
        return statusBillboard;
    }

    /** The selection outline. */
    public FarmBillboardPrimitive halo() {
        if (halo == null) {
            halo = new FarmBillboardPrimitive(this);
            halo.setupWithView(itemView(), true);
            // Shows no outline until updateHaloState() finds the cell selected.
            halo.setTextureFile("empty");
            halo.setLayer(100);
        }
        return halo;
    }

    /** The outline texture for the frame the item shows (withered items have their own). */
    public String haloTexture() {
        StormHashMap view = itemView();
        if (cell().isDead() && view.get("witheredHaloTexture") != null) {
            return view.getString("witheredHaloTexture");
        }
        // frame() clamps the frame id, so a frame past the list uses the last texture.
        return frame(view.getArray("haloTextures"), cell().frameId());
    }

    /** Status icons are hidden while the player edits the board (modes 6, 8, 9, 10, 23) and on a neighbour's board. */
    public boolean showStatus() {
        int mode = gameMode();
        // With no game activity the mode is 0, which hides nothing. The home-board check still
        // applies.
        return mode != 6 && mode != 8 && mode != 9 && mode != 10 && mode != 23 && GameContext.instance().isCurrentBoardHome();
    }

    /** Shows the "ready" icon while the item can be harvested. */
    public boolean checkCanHarvest() {
        if (!cell().canHarvest()) {
            return false;
        }
        showStatusIcon(GameContext.instance().driveStarData.getDictionary("factoryReady"));
        return true;
    }

    /** Lays out the status billboard from a driveStarData entry (texture, width, height) and shows it. */
    protected void showStatusIcon(StormHashMap data) {
        BillboardPrimitive status = statusBillboard();
        // With null data the icon keeps its earlier size and texture but is still shown.
        if (data != null) {
            status.width = data.getFloat("width");
            status.height = data.getFloat("height");
            status.setTextureFile(data.getString("texture"));
        }
        status.setHidden(false);
    }

    /** Water drops are hidden in the edit modes. */
    public boolean showWater() {
        int mode = gameMode();
        // Unlike showStatus(), this ignores mode 23 and the board being a neighbour's.
        return mode != 10 && mode != 8 && mode != 6 && mode != 9;
    }

    public void updateWaterState() {
    }

    public void updateStatus() {
        if (checkCanHarvest()) {
            // The order matters: checkCanHarvest() has just unhidden the icon, so the icon is
            // hidden again here when status should not show.
            statusBillboard().setHidden(!showStatus());
        } else if (statusBillboard != null) {
            statusBillboard.setHidden(true);
        }
    }

    /** Outlines the cell while it is selected or carried by the cursor. */
    public void updateHaloState() {
        Cell cell = cell();
        if (GameController.instance().selectedCell == cell || Cursor.instance().getAttachedCell() == cell) {
            // The halo is laid out again each time it becomes visible, so it picks up the current
            // view and frame.
            halo().setupWithView(itemView(), true);
            halo().setTextureFile(haloTexture());
        } else if (halo != null) {
            halo.setTextureFile("empty");
        }
    }

    /** Queued items are tinted green until their action is done. */
    public void updateColor() {
        Color color = billboard().color;
        if (cell().queued) {
            // RGBA from 0 to 255. An alpha of 200 also makes queued items slightly see-through.
            color.set(150, 255, 150, 200);
        } else {
            color.set(255, 255, 255, 255);
        }
    }

    /** Plays a particle effect (a file of GameContext.particleSystemSchemes) over the item; null stops it. */
    public void showParticle(String schemeFile, int cycles, float cycleDelay) {
        // Only one effect exists at a time. The old one is deallocated before a new one starts or
        // when schemeFile is null.
        if (particle != null) {
            particle.dealloc();
            particle = null;
        }
        if (schemeFile != null) {
            particle = new ParticleEmittersBillboardPrimitive(this);
            particle.setPosition(position);
            particle.setOffset(cell().getItem().getOffset());
            particle.width = 0;
            particle.height = 0;
            particle.setLayer(1000);
            particle.setSchemeFile(schemeFile, cycles, cycleDelay);
        }
    }

    public void setParticleFile(String schemeFile) {
        showParticle(schemeFile, -1, 0);
    }

    /** Follows the cell: the star and its billboards stand on the cell's corner. */
    @Override
    public void refresh() {
        Cell cell = cell();
        // A cell-less model hides the star and skips the layout.
        setHidden(cell == null);
        if (cell == null) {
            return;
        }
        setPosition(cell.getPoint());
        // Only billboard primitives follow the cell. Other primitives keep their own position.
        for (Primitive p : primitives) {
            if (p instanceof BillboardPrimitive) {
                p.setPosition(position);
            }
        }
        updateHaloState();
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[] { billboard, statusBillboard, halo, particle };
    }

    /** The shown billboards of billboardList(). */
    @Override
    public int billboardList(BillboardPrimitive[] out) {
        return addShown(billboardList(), out, 0);
    }

    @Override
    public void dealloc() {
        // Only the references are cleared here. The lazy getters would build new billboards if
        // called afterwards.
        billboard = statusBillboard = halo = null;
        particle = null;
        super.dealloc();
    }

    /** The entry of textures for a frame, clamped to the list; "empty" when there is none. */
    static String frame(List<?> textures, int frame) {
        if (textures == null || textures.isEmpty()) {
            return "empty";
        }
        // Clamps the index to the list. With 3 textures, frame 5 uses index 2 and frame -1 uses
        // index 0.
        return String.valueOf(textures.get(Math.max(0, Math.min(frame, textures.size() - 1))));
    }

    /** Appends the shown billboards of list to out from count on; returns the new count. */
    static int addShown(BillboardPrimitive[] list, BillboardPrimitive[] out, int count) {
        for (BillboardPrimitive b : list) {
            // Skips nulls and hidden billboards. Billboards beyond out.length are dropped without
            // notice, and the count stops at out.length.
            if (b != null && !b.isHidden() && count < out.length) {
                out[count++] = b;
            }
        }
        return count;
    }

    static int gameMode() {
        GameActivity activity = CallCenter.getGameActivity();
        return activity == null ? 0 : activity.mode;
    }
}

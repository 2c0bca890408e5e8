package com.belratix.dolphin.model;

import com.belratix.animal.model.AnimalCell;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * One item placed on a board. x and z are the corner of its footprint in server points (120 a cell); times are
 * GameContext.now() seconds. Flag bits: 1 watered, 2 finished early (fertilized), 8 just added,
 * 0x100 constructable under construction, 0x200 in preparation (state = current stage).
 */
public class CellBase extends DriveModel {
    public int x;
    public int z;
    public int itemId;
    public int secondaryItemId;
    public int state;
    public int flags;
    protected int startTime;
    /** A preview cell that is not on the board. */
    public boolean phantom;
    /** An action of the action queue waits on this cell. */
    public boolean queued;
    /**
     * -1 matches no frame index, since frameId never returns less than 0.
     */
    protected int lastFrameId = -1;
    /** Bit masks of the road / river cells next to this one (1 -z, 2 +x, 4 +z, 8 -x), chosen by BoardBase. */
    protected int roadNeighbors;
    protected int riverNeighbors;

    public CellBase(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags) {
        this.x = x;
        this.z = z;
        this.itemId = itemId;
        this.secondaryItemId = secondaryItemId;
        this.state = state;
        this.startTime = startTime;
        this.flags = flags;
    }

    public CellBase(int x, int z, int itemId, int startTime, int flags) {
        this(x, z, itemId, 0, 0, startTime, flags);
    }

    public CellBase(int x, int z, int itemId, int startTime) {
        this(x, z, itemId, 0, 0, startTime, 0);
    }

    public CellBase(Vertex point, int itemId) {
        // Uses the same rounding as BoardManagerBase.serverPoint, so a cell built from a point
        // matches the events sent for it.
        this(Math.round(point.x * Vertex.SERVER_POINTS_PER_CELL), Math.round(point.z * Vertex.SERVER_POINTS_PER_CELL), itemId, 0, 0, 0, 0);
    }

    /** A preview cell at the grid point under the given point. */
    public static Cell cellSnappedToGrid(Vertex point, int itemId) {
        Vertex snapped = Vertex.make(point);
        snapped.snapToGrid();
        return new Cell(snapped, itemId);
    }

    public Item getItem() {
        return Item.loadById(itemId);
    }

    public Item getSecondaryItem() {
        return Item.loadById(secondaryItemId);
    }

    /** The item whose timing runs on this cell: the contract of a factory, else the cell's own item. */
    private Item timedItem() {
        // An id of a contract that Item.loadById does not find falls back to the cell's own item.
        Item secondary = secondaryItemId != 0 ? getSecondaryItem() : null;
        return secondary != null ? secondary : getItem();
    }

    /** The corner of the footprint, in cells. */
    public Vertex getPoint() {
        return Vertex.make(x / Vertex.SERVER_POINTS_PER_CELL, 0, z / Vertex.SERVER_POINTS_PER_CELL);
    }

    public void setPoint(Vertex point) {
        x = Math.round(point.x * Vertex.SERVER_POINTS_PER_CELL);
        z = Math.round(point.z * Vertex.SERVER_POINTS_PER_CELL);
    }

    public Vertex getCenter() {
        Item item = getItem();
        return Vertex.make((x + item.width / 2.0f) / Vertex.SERVER_POINTS_PER_CELL, 0, (z + item.height / 2.0f) / Vertex.SERVER_POINTS_PER_CELL);
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public boolean flagIsSet(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isWatered() {
        return (flags & 1) != 0;
    }

    public boolean isBeingAdded() {
        return (flags & 8) != 0;
    }

    public boolean isUnderConstruction() {
        return (flags & 0x100) != 0;
    }

    public boolean isInPreparation() {
        return (flags & 0x200) != 0;
    }

    /** Index of the preparation stage reached, -1 when the cell is not being prepared. */
    public int currentPreparationStage() {
        return isInPreparation() ? state : -1;
    }

    /** A new item with a build time starts in the future: it is being built until then. */
    public boolean isBeingBuilt() {
        return startTime > GameContext.instance().now();
    }

    /** Withered: the item (or the contract running on it) was left past maturity + lifespan. */
    public boolean isDead() {
        Item item = timedItem();
        // A cell never withers when it has no lifespan, a stopped timer (0) or the fertilized bit.
        // For example, with start 1000, maturity 600 and lifespan 300, it withers from 1900.
        return item.lifespan > 0 && startTime > 0 && (flags & 2) == 0
                && GameContext.instance().now() >= startTime + item.maturity + item.lifespan;
    }

    /** Ripe by time (or finished early) and not withered. */
    public boolean canHarvest() {
        Item item = getItem();
        if (item.maturity <= 0) {
            // An item with no maturity is ready only when watered.
            return isWatered();
        }
        // Ripeness is judged by the cell's own item even while a contract runs. Contracts use
        // canHarvestContract.
        return (flags & 2) != 0 || (startTime > 0 && GameContext.instance().now() >= startTime + item.maturity && !isDead());
    }

    public boolean canHarvestContract() {
        Item contract = secondaryItemId != 0 ? getSecondaryItem() : null;
        return contract != null && !isDead()
                && ((flags & 2) != 0 || (startTime > 0 && GameContext.instance().now() >= startTime + contract.maturity));
    }

    public boolean canClearContract() {
        return secondaryItemId != 0 && isDead();
    }

    /** Share of the growing time that has passed, 0..1. */
    public float percentCompleted() {
        int maturity = timedItem().maturity;
        if ((flags & 2) != 0 || maturity <= 0) {
            return 1;
        }
        if (startTime <= 0) {
            return 0;
        }
        // This is negative while the cell is still being built (startTime after now), so it is
        // clamped to 0. For example, start 1000, maturity 600 and now 1300 give 0.5.
        float done = (GameContext.instance().now() - startTime) / (float) maturity;
        return Math.max(0, Math.min(1, done));
    }

    public int secondsToMaturity() {
        if ((flags & 2) != 0 || startTime <= 0) {
            return 0;
        }
        // 0 once ripe, so it is never negative.
        return Math.max(0, startTime + timedItem().maturity - GameContext.instance().now());
    }

    /** Favor points to finish now: one a started hour still to wait, at least one. */
    public int getFertilizeCost() {
        // While being built, the cost is based on the time until the build ends. Otherwise it is
        // based on the time until maturity.
        int wait = isBeingBuilt() ? startTime - GameContext.instance().now() : secondsToMaturity();
        // Rounds up to whole hours, with 1 at least. For example, 3601 seconds give 2, and 0
        // seconds give 1.
        return Math.max(1, (wait + 3599) / 3600);
    }

    public boolean isRoad() {
        return getItem().isRoad();
    }

    public boolean isWaterable() {
        return getItem().canWater() && !isWatered();
    }

    public boolean canFertilize() {
        return !canHarvest() && getItem().maturity > 0;
    }

    public boolean canTransitionToItemId(int targetItemId) {
        return false;
    }

    public boolean canMove() {
        return true;
    }

    public boolean canClean() {
        return false;
    }

    public int cleanedItemId() {
        return 0;
    }

    public boolean canShowMarket() {
        return false;
    }

    public boolean canShowActions() {
        return !isBeingAdded();
    }

    public int income() {
        return getItem().income;
    }

    public int harvestExperience() {
        return getItem().harvestExperience;
    }

    public boolean hasMaxAnimals() {
        return false;
    }

    /** Texture frame of the item's growth, from percentCompleted(). */
    public int frameId() {
        Item item = getItem();
        List<?> textures = item.itemView == null ? null : item.itemView.getArray("textures");
        int frames = textures == null ? 1 : Math.max(1, textures.size());
        // The result is truncated. For example, with 4 frames, 0.5 gives frame 1, and the last
        // frame (3) is reached only at 1.0.
        return (int) ((frames - 1) * percentCompleted());
    }

    /** Plays a particle effect of the given file over the cell's view for a while. */
    public void showEventParticle(String particleFileName) {
        if (this instanceof AnimalCell) {
            ((AnimalCell) this).showParticle(particleFileName);
        }
    }
}

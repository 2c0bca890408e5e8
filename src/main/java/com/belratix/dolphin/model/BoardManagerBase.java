package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.HashMap;

/**
 * The rules of every action on the board: placing (buying), moving, selling, storage, harvests, preparation
 * stages, contracts, speed-ups with gems, neighbour help, breeding slots and expansions. Each action checks, queues
 * its ChangeEvent, changes the model, charges or pays the player (coins = UserInfo.cash, gems = favorAmount) and
 * hands out rewards through InteractiveReward. Points are in cells; Cell.x/z in server points (120 a cell).
 * Storage (GameContext.storedItems) is keyed by the unrotated item id.
 */
public class BoardManagerBase {

    private static GameContext context() {
        return GameContext.instance();
    }

    private static Board board() {
        return context().board;
    }

    /** The footprint of an item with its corner at x, z (server points), at least one cell, as BoardBase counts it. */
    private static Rect footprint(float x, float z, Item item) {
        // Items smaller than a cell are counted as one full cell (120 server points), so that no
        // two items can share a cell.
        return new Rect(x, z, Math.max(item.width, 120), Math.max(item.height, 120));
    }

    private static int serverPoint(float cells) {
        // Rounds to whole server points. For example, 2.5 cells become 300, the same value the
        // CellBase(Vertex) constructor stores.
        return Math.round(cells * Vertex.SERVER_POINTS_PER_CELL);
    }

    private static boolean canAfford(Item item) {
        UserInfo userInfo = context().userInfo;
        // Both currencies must cover the price. An item with no gem price needs only coins.
        return userInfo.cash >= item.cost && userInfo.favorAmount >= item.favorCost;
    }

    private static void charge(Item item) {
        UserInfo userInfo = context().userInfo;
        userInfo.cash -= item.cost;
        userInfo.totalSpentCash += item.cost;
        userInfo.favorAmount -= item.favorCost;
        userInfo.totalSpentFavorPoints += item.favorCost;
    }

    private static void queue(ChangeEvent event) {
        event.time = context().now();
        context().addChangeEvent(event);
    }

    private static void reward(InteractiveReward.RewardType type, long amount, Cell cell) {
        // The amount is narrowed to int here. Payouts are handed to InteractiveReward instead of
        // being added to UserInfo directly.
        InteractiveReward.instance().addReward(type, (int) amount, cell);
    }

    /** A new item starts in its first preparation stage, under construction, or being built for buildMaturity. */
    private static void startItem(Cell cell, Item item, int now) {
        // state is the preparation stage index, so a new or replaced item restarts at stage 0.
        cell.state = 0;
        if (item.preparationStages != null && !item.preparationStages.isEmpty()) {
            cell.flags |= 0x200;
            // A start time of 0 keeps the growth timer stopped: canHarvest, isDead and
            // percentCompleted all treat startTime <= 0 as not started. prepareCell or
            // buildConstructable starts it later.
            cell.setStartTime(0);
        } else if (item.isConstructable()) {
            cell.flags |= 0x100;
            cell.setStartTime(0);
        } else {
            // A start time in the future makes isBeingBuilt true until then, and maturity counts
            // from that moment. For example, with now = 1000 and buildMaturity = 300, the cell is
            // being built until 1300.
            cell.setStartTime(item.buildMaturity > 0 ? now + item.buildMaturity : now);
        }
    }

    // ---- placement

    /** The item fits with its corner at point: on the usable board and over no cell but ignore. */
    public boolean canOccupyCell(Vertex point, int itemId, Cell ignore) {
        Item item = Item.loadById(itemId);
        Board board = board();
        if (item == null || point == null || board == null || !board.isOnBoard(point, item)) {
            return false;
        }
        // The candidate footprint uses the same rounding as the AddCell event, so the check and
        // the stored cell agree.
        Rect area = footprint(serverPoint(point.x), serverPoint(point.z), item);
        for (Cell cell : board.getCells()) {
            Item other = cell.getItem();
            // ignore lets a moving or replaced cell leave out its own current footprint. Phantom
            // cells in the list count like any other cell.
            if (cell != ignore && other != null && footprint(cell.x, cell.z, other).intersects(area)) {
                return false;
            }
        }
        return true;
    }

    public boolean canAddCell(Vertex point, int itemId) {
        return canAddCell(point, itemId, null);
    }

    /** The player can pay for the item and it fits at point (replacedCell may be under it). */
    public boolean canAddCell(Vertex point, int itemId, Cell replacedCell) {
        Item item = Item.loadById(itemId);
        return item != null && canAfford(item) && canOccupyCell(point, itemId, replacedCell);
    }

    /** Buys the item and puts it on the board at point; null when it cannot be added there. */
    public Cell addCell(Vertex point, int itemId) {
        // The checks are repeated here, so a caller's earlier canAddCell result can never place an
        // unaffordable or overlapping item.
        if (!canAddCell(point, itemId, null)) {
            return null;
        }
        Item item = Item.loadById(itemId);
        int now = context().now();
        ChangeEvent.AddCell event = new ChangeEvent.AddCell();
        event.x = serverPoint(point.x);
        event.z = serverPoint(point.z);
        event.itemId = itemId;
        // queue stamps event.time. The cell is built from event.x and event.z, so the model and
        // the server get the same rounded corner.
        queue(event);

        Cell cell = new Cell(event.x, event.z, itemId, now);
        // Bit 8 (just added) hides the cell's actions, through canShowActions, for as long as it
        // stays set.
        cell.flags |= 8;
        startItem(cell, item, now);
        board().getCells().add(cell);
        charge(item);
        reward(InteractiveReward.RewardType.Experience, item.addToWorldExperience(), cell);
        QuestManager.instance().gainItem(item, 1);
        QuestManager.instance().spendCash((int) item.cost, item);
        UserAchievement.increaseItemCountRankIfNeeded(true, true);
        cellAdded(cell, now);
        return cell;
    }

    /** Bookkeeping once a cell has joined the board (at time now): its view appears and quests count the placement. */
    public void cellAdded(Cell cell, int now) {
        cell.refreshView();
        QuestManager.instance().placeItem(cell.getItem());
    }

    /** The cell can turn into the item (e.g. a plot into a crop) and the player can pay for it. */
    public boolean canUpdateCell(Cell cell, int itemId) {
        Item item = Item.loadById(itemId);
        return cell != null && item != null && cell.canTransitionToItemId(itemId) && canAfford(item);
    }

    /** Turns the cell into the item, bought: sent as an AddCell on the occupied spot. */
    public boolean updateCell(Cell cell, int itemId) {
        if (!canUpdateCell(cell, itemId)) {
            return false;
        }
        Item item = Item.loadById(itemId);
        int now = context().now();
        ChangeEvent.AddCell event = new ChangeEvent.AddCell();
        event.x = cell.x;
        event.z = cell.z;
        event.itemId = itemId;
        queue(event);

        cell.setItemId(itemId);
        // Replacing the item drops any running contract, which no longer belongs to it.
        cell.secondaryItemId = 0;
        // Clears the watered, fertilized, construction and preparation bits (0x303) but keeps bit
        // 8 and any others, so startItem can set fresh state.
        cell.flags &= ~0x303;
        startItem(cell, item, now);
        charge(item);
        reward(InteractiveReward.RewardType.Experience, item.addToWorldExperience(), cell);
        QuestManager.instance().gainItem(item, 1);
        QuestManager.instance().spendCash((int) item.cost, item);
        cellAdded(cell, now);
        return true;
    }

    /** Moves the cell to newPoint, turned into newItemId (its rotated variant) unless that is 0. */
    public boolean moveCell(Cell cell, Vertex newPoint, int newItemId) {
        // With newItemId 0 the cell keeps its item. The overlap check below uses the chosen id, so
        // a rotated footprint is tested.
        int itemId = newItemId != 0 ? newItemId : cell.itemId;
        int x = serverPoint(newPoint.x), z = serverPoint(newPoint.z);
        // A move to the same spot with the same item is refused, so no empty MoveCell event is
        // sent.
        if (!cell.canMove() || (x == cell.x && z == cell.z && itemId == cell.itemId) || !canOccupyCell(newPoint, itemId, cell)) {
            return false;
        }
        ChangeEvent.MoveCell event = new ChangeEvent.MoveCell();
        // The event carries the old corner, read before setPoint changes it. That old corner is
        // how the cell is identified on the other side.
        event.x = cell.x;
        event.z = cell.z;
        event.newX = x;
        event.newZ = z;
        event.itemId = itemId;
        queue(event);

        cell.setPoint(newPoint);
        cell.setItemId(itemId);
        return true;
    }

    /** Sells the cell: it leaves the board and its selling price is paid out as a coin reward. */
    public boolean sellCell(Cell cell) {
        Board board = board();
        if (cell == null || !board.getCells().contains(cell)) {
            return false;
        }
        ChangeEvent.SellCell event = new ChangeEvent.SellCell();
        event.x = cell.x;
        event.z = cell.z;
        queue(event);

        board.getCells().remove(cell);
        cell.clearAssociatedView();
        // The price is read from the cell's current item after the cell is removed, since getItem
        // only looks up itemId.
        reward(InteractiveReward.RewardType.Cash, cell.getItem().sellingPrice, cell);
        return true;
    }

    // ---- storage

    private static String storageKey(int itemId) {
        Item item = Item.loadById(itemId);
        // Rotated variants of an item share one stack. An id that Item.loadById does not find is
        // used as it stands.
        return String.valueOf(item != null ? item.getUnrotatedItemId() : itemId);
    }

    private static void takeFromStorage(int itemId, int count) {
        HashMap<String, UserItem> stored = context().storedItems();
        String key = storageKey(itemId);
        UserItem userItem = stored.get(key);
        if (userItem != null) {
            userItem.count -= count;
            // An entry whose count reaches 0 or below is removed, so numberOfItemsInStorage then
            // reads 0. A missing entry is left alone.
            if (userItem.count <= 0) {
                stored.remove(key);
            }
        }
    }

    public int numberOfItemsInStorage(int itemId) {
        UserItem userItem = context().storedItems().get(storageKey(itemId));
        return userItem == null ? 0 : userItem.count;
    }

    public boolean hasStoredItemId(int itemId) {
        return numberOfItemsInStorage(itemId) > 0;
    }

    public boolean storeItem(Item item) {
        return storeItem(item.id);
    }

    public boolean storeItem(int itemId) {
        return storeItem(itemId, 1);
    }

    /** Adds count of the item to storage (no event: the action that stores it tells the server). */
    public boolean storeItem(int itemId, int count) {
        Item item = Item.loadById(itemId);
        if (item == null || count <= 0) {
            return false;
        }
        HashMap<String, UserItem> stored = context().storedItems();
        UserItem userItem = stored.get(storageKey(itemId));
        if (userItem == null) {
            userItem = new UserItem();
            // A new stack always records the unrotated id, whichever variant was stored first.
            userItem.itemId = item.getUnrotatedItemId();
            stored.put(storageKey(itemId), userItem);
        }
        userItem.count += count;
        return true;
    }

    /** Stores a gift: the stack remembers who sent it. */
    public boolean storeItem(int itemId, int count, String giftName) {
        if (!storeItem(itemId, count)) {
            return false;
        }
        if (giftName != null && giftName.length() > 0) {
            // The entry exists because storeItem just succeeded. A later gift overwrites the name
            // on the whole stack.
            context().storedItems().get(storageKey(itemId)).giftName = giftName;
        }
        return true;
    }

    /** Takes the cell off the board into storage; not while it is still being prepared or constructed. */
    public boolean storeCell(Cell cell) {
        Board board = board();
        if (cell == null || !board.getCells().contains(cell) || !cell.getItem().isStorable()
                || cell.isInPreparation() || cell.isUnderConstruction()) {
            return false;
        }
        ChangeEvent.StoreCell event = new ChangeEvent.StoreCell();
        event.x = cell.x;
        event.z = cell.z;
        queue(event);

        board.getCells().remove(cell);
        cell.clearAssociatedView();
        // The cell's possibly rotated id goes onto the unrotated stack.
        storeItem(cell.itemId);
        return true;
    }

    public boolean canUnstore(Vertex point, int itemId) {
        return hasStoredItemId(itemId) && canOccupyCell(point, itemId, null);
    }

    /** Puts one stored item on the board at point, free; null when it cannot go there. */
    public Cell unstore(Vertex point, int itemId) {
        if (!canUnstore(point, itemId)) {
            return null;
        }
        int now = context().now();
        ChangeEvent.UnstoreCell event = new ChangeEvent.UnstoreCell();
        event.x = serverPoint(point.x);
        event.z = serverPoint(point.z);
        event.itemId = itemId;
        queue(event);

        takeFromStorage(itemId, 1);
        // An unstored cell starts with flags 0 and a start time of now. It is neither charged nor
        // given experience, and startItem is not run.
        Cell cell = new Cell(event.x, event.z, itemId, now);
        board().getCells().add(cell);
        cellAdded(cell, now);
        return cell;
    }

    public boolean canUnstoreOrBuyItemId(int itemId) {
        Item item = Item.loadById(itemId);
        return hasStoredItemId(itemId) || (item != null && canAfford(item));
    }

    /** Takes the item from storage if there is one, else buys it; returns whether the player was charged. */
    public boolean unstoreOrBuyItemId(int itemId) {
        if (hasStoredItemId(itemId)) {
            takeFromStorage(itemId, 1);
            return false;
        }
        charge(Item.loadById(itemId));
        return true;
    }

    // ---- growing, harvests and contracts

    public boolean canHarvestCell(Cell cell) {
        return cell != null && !cell.phantom && !cell.isBeingBuilt() && !cell.isUnderConstruction()
                && !cell.isInPreparation() && cell.canHarvest();
    }

    public boolean harvestCell(Cell cell) {
        return harvestCell(cell, false);
    }

    /**
     * Collects a ready cell (its income as coins, its harvest experience) and restarts it; a withered cell is only
     * restarted. didLevelUp: the player has just gone up a level (nothing more is paid for it here).
     */
    public boolean harvestCell(Cell cell, boolean didLevelUp) {
        boolean ready = canHarvestCell(cell);
        // A cell that is not ready may still be harvested only if it has no contract and has
        // withered. Withered contracts go through clearContractCell instead.
        if (!ready && (cell == null || cell.secondaryItemId != 0 || !cell.isDead())) {
            return false;
        }
        ChangeEvent.HarvestCell event = new ChangeEvent.HarvestCell();
        event.x = cell.x;
        event.z = cell.z;
        queue(event);

        if (ready) {
            reward(InteractiveReward.RewardType.Cash, cell.income(), cell);
            reward(InteractiveReward.RewardType.Experience, cell.harvestExperience(), cell);
        }
        // Clears the watered and fertilized bits, so the next cycle must ripen on its own.
        cell.flags &= ~3;
        // The next cycle is timed from the event's own timestamp.
        cell.setStartTime(event.time);
        cell.refreshView();
        return true;
    }

    /** Starts a contract (bought with the contract item's price) on an idle factory cell. */
    public boolean startContractCell(Cell cell, int itemId) {
        Item contract = Item.loadById(itemId);
        // A secondaryItemId other than 0 means a contract is already running on the factory.
        if (cell == null || contract == null || !cell.getItem().isFactory() || cell.secondaryItemId != 0
                || cell.isBeingBuilt() || cell.isUnderConstruction() || cell.isInPreparation() || !canAfford(contract)) {
            return false;
        }
        ChangeEvent.StartContract event = new ChangeEvent.StartContract();
        event.x = cell.x;
        event.z = cell.z;
        event.itemId = itemId;
        queue(event);

        cell.secondaryItemId = itemId;
        cell.flags &= ~3;
        // From now on, the contract's maturity and lifespan are what time the cell (see
        // timedItem).
        cell.setStartTime(event.time);
        charge(contract);
        reward(InteractiveReward.RewardType.Experience, contract.experience, cell);
        QuestManager.instance().startContract(contract);
        QuestManager.instance().spendCash((int) contract.cost, contract);
        cell.refreshView();
        return true;
    }

    /** The factory cell goes idle again. */
    private static void resetContract(Cell cell) {
        cell.secondaryItemId = 0;
        cell.flags &= ~3;
        // A start time of 0 stops the timer, so the idle factory can neither ripen nor wither.
        cell.setStartTime(0);
        cell.refreshView();
    }

    private static void endContract(Cell cell) {
        ChangeEvent.ClearContract event = new ChangeEvent.ClearContract();
        event.x = cell.x;
        event.z = cell.z;
        queue(event);
        resetContract(cell);
    }

    /** Collects a finished contract: the contract item's income as coins and its harvest experience. */
    public boolean harvestContractCell(Cell cell) {
        if (cell == null || !cell.canHarvestContract()) {
            return false;
        }
        Item contract = cell.getSecondaryItem();
        ChangeEvent.HarvestCell event = new ChangeEvent.HarvestCell();
        event.x = cell.x;
        event.z = cell.z;
        queue(event);

        reward(InteractiveReward.RewardType.Cash, contract.income, cell);
        reward(InteractiveReward.RewardType.Experience, contract.harvestExperience, cell);
        resetContract(cell);
        return true;
    }

    /** Clears a withered contract off its factory. */
    public boolean clearContractCell(Cell cell) {
        if (cell == null || !cell.canClearContract()) {
            return false;
        }
        endContract(cell);
        return true;
    }

    /** Stops the running contract, without refund. */
    public void cancelContract(Cell cell) {
        if (cell != null && cell.secondaryItemId != 0) {
            endContract(cell);
        }
    }

    /**
     * Does the next preparation stage: each pays the item's preparationExperience, the last one the rest of its
     * experience (so the stages pay it all) and ends the preparation (the item then starts working).
     */
    public boolean prepareCell(Cell cell) {
        if (cell == null || !cell.isInPreparation()) {
            return false;
        }
        Item item = cell.getItem();
        ChangeEvent.PrepareCell event = new ChangeEvent.PrepareCell();
        event.x = cell.x;
        event.z = cell.z;
        queue(event);

        int stages = item.preparationStages == null ? 0 : item.preparationStages.size();
        int experience = item.preparationExperience();
        // state counts the stages already done. The last stage is reached when it equals the
        // number of stages.
        cell.state++;
        if (cell.state >= stages) {
            cell.flags &= ~0x200;
            cell.state = 0;
            // Ending preparation starts the growth timer at the event time.
            cell.setStartTime(event.time);
            // The last stage pays the rest of the experience. For example, with 3 stages, 10 a
            // stage and 50 in all, the stages pay 10, 10 and then 50 - 2*10 = 30.
            experience = item.experience - (stages - 1) * experience;
        }
        reward(InteractiveReward.RewardType.Experience, experience, cell);
        cell.refreshView();
        return true;
    }

    /** Finishes with gems (getFertilizeCost) what the cell is waiting for: its building, contract or growth. */
    public boolean fertilizeCell(Cell cell) {
        if (cell == null || cell.phantom || cell.isUnderConstruction() || cell.isInPreparation()) {
            return false;
        }
        boolean building = cell.isBeingBuilt();
        // For a contract, it counts as growing while not yet collectable and not withered. For the
        // cell's own item, it counts as growing while the timer runs and the item is not ripe.
        boolean growing = cell.secondaryItemId != 0 ? !cell.canHarvestContract() && !cell.isDead()
                : cell.getItem().maturity > 0 && cell.getStartTime() > 0 && !cell.canHarvest();
        // The cost is read before anything changes, while the remaining wait is still the real
        // one.
        int cost = cell.getFertilizeCost();
        UserInfo userInfo = context().userInfo;
        if (!(building || growing) || userInfo.favorAmount < cost) {
            return false;
        }
        ChangeEvent.FertilizeCell event = new ChangeEvent.FertilizeCell();
        event.x = cell.x;
        event.z = cell.z;
        queue(event);

        userInfo.adjustFavorAmount(cost);
        if (building) {
            // A start time of now ends isBeingBuilt at once, and maturity counts from here.
            cell.setStartTime(event.time);
        } else {
            // Bit 2 makes canHarvest or canHarvestContract true right away, and isDead ignores the
            // cell from then on.
            cell.flags |= 2;
        }
        QuestManager.instance().fertilizeItem(cell.getItem());
        cell.refreshView();
        return true;
    }

    /** Helps a neighbour: waters their cell with one of the waterings they allow, for a karma point. */
    public boolean waterCell(Cell cell) {
        ProfileInfo neighbour = context().foreignProfileInfo;
        if (cell == null || neighbour == null || neighbour.water <= 0 || !cell.isWaterable()) {
            return false;
        }
        ChangeEvent.WaterCell event = new ChangeEvent.WaterCell();
        event.x = cell.x;
        event.z = cell.z;
        queue(event);

        // Only the local copy of the neighbour's watering allowance is lowered.
        neighbour.water--;
        cell.flags |= 1;
        reward(InteractiveReward.RewardType.Karma, 1, cell);
        cell.refreshView();
        return true;
    }

    // ---- constructables

    /** The parts the constructable still lacks beyond what is in storage: partItemId -> {"quantity": n}. */
    public StormHashMap missingParts(int constructableId) {
        StormHashMap missing = new StormHashMap();
        Item item = Item.loadById(constructableId);
        if (item != null) {
            StormHashMap parts = item.parts();
            for (String id : parts.keySet()) {
                // Part keys are item ids written as strings. For example, if 5 are needed and 3
                // are stored, 2 are missing. Parts fully covered by storage are left out.
                int lacking = parts.getDictionary(id).getInt("quantity") - numberOfItemsInStorage(Integer.parseInt(id));
                if (lacking > 0) {
                    StormHashMap part = new StormHashMap();
                    part.put("quantity", lacking);
                    missing.put(id, part);
                }
            }
        }
        return missing;
    }

    /**
     * Uses the stored parts to finish the constructable on the cell (or to upgrade the cell into the constructable
     * it leads to); pays that item's experience.
     */
    public boolean buildConstructable(Cell cell) {
        if (cell == null) {
            return false;
        }
        // A cell under construction is finished as its own item. Any other cell is upgraded into
        // the item it leads to, and a null upgrade means there is nothing to build.
        Item target = cell.isUnderConstruction() ? cell.getItem() : cell.getItem().upgradedItem();
        if (target == null || !missingParts(target.id).isEmpty()) {
            return false;
        }
        ChangeEvent.BuildConstructable event = new ChangeEvent.BuildConstructable();
        event.x = cell.x;
        event.z = cell.z;
        queue(event);

        StormHashMap parts = target.parts();
        for (String id : parts.keySet()) {
            // Each part's stored count goes down by exactly the quantity the target needs.
            // missingParts has just shown that all of it is there.
            takeFromStorage(Integer.parseInt(id), parts.getDictionary(id).getInt("quantity"));
        }
        cell.flags &= ~0x100;
        cell.setItemId(target.id);
        // As with a new item, a build time moves the start into the future.
        cell.setStartTime(target.buildMaturity > 0 ? event.time + target.buildMaturity : event.time);
        reward(InteractiveReward.RewardType.Experience, target.experience, cell);
        QuestManager.instance().gainItem(target, 1);
        return true;
    }

    // ---- breeding slots and expansions

    /** Buys one more breeding slot for favorCost gems (AnimalBoardManager adds the coin price). */
    public boolean unlockSlot(int favorCost) {
        GameContext gc = context();
        UserInfo userInfo = gc.userInfo;
        if (favorCost < 0 || userInfo.favorAmount < favorCost) {
            return false;
        }
        ChangeEvent.UnlockSlot event = new ChangeEvent.UnlockSlot();
        // The slot number counts the free slots too. For example, with 2 bought and 3 free, the
        // new slot is number 6.
        event.slot = userInfo.slotsUnlocked + 1 + gc.appConstants.numberOfFreeBreedingSlots;
        // A price of 0 gems is sent as a slot that was not bought with gems.
        event.withFavor = favorCost > 0;
        queue(event);

        userInfo.adjustFavorAmount(favorCost);
        userInfo.slotsUnlocked++;
        return true;
    }

    /** Buys an expansion with coins or (isFavor) gems; it needs enough neighbours. Null when it cannot be bought. */
    public UserExpansion addExpansion(int expansionId, boolean isFavor) {
        GameContext gc = context();
        Expansion expansion = gc.expansions == null ? null : (Expansion) gc.expansions.get(String.valueOf(expansionId));
        Board board = board();
        UserInfo userInfo = gc.userInfo;
        // An expansion can be bought only once, and only when the player has at least as many
        // neighbours as it needs (groupSize).
        if (expansion == null || board.userExpansion(expansionId) != null || userInfo.groupSize < expansion.groupSize
                || (isFavor ? userInfo.favorAmount < expansion.favorCost : userInfo.cash < expansion.cost)) {
            return null;
        }
        ChangeEvent.AddExpansion event = new ChangeEvent.AddExpansion();
        event.expansionId = expansionId;
        event.withFavor = isFavor;
        queue(event);

        if (isFavor) {
            userInfo.adjustFavorAmount(expansion.favorCost);
        } else {
            userInfo.cash -= expansion.cost;
            userInfo.totalSpentCash += expansion.cost;
        }
        UserExpansion userExpansion = new UserExpansion();
        userExpansion.expansionId = expansionId;
        userExpansion.startTime = event.time;
        // The map is created on first use, so a board that has never had an expansion still
        // accepts one.
        if (board.userExpansions == null) {
            board.userExpansions = new StormHashMap();
        }
        board.userExpansions.put(String.valueOf(expansionId), userExpansion);
        return userExpansion;
    }

    /** Finishes with gems an expansion under construction. */
    public boolean fertilizeExpansion(int expansionId) {
        UserExpansion userExpansion = board().userExpansion(expansionId);
        UserInfo userInfo = context().userInfo;
        if (userExpansion == null || userExpansion.isComplete() || userInfo.favorAmount < userExpansion.getFertilizeCost()) {
            return false;
        }
        ChangeEvent.FertilizeExpansion event = new ChangeEvent.FertilizeExpansion();
        event.expansionId = expansionId;
        queue(event);
        userInfo.adjustFavorAmount(userExpansion.getFertilizeCost());
        userExpansion.flags |= 2;
        return true;
    }

    private static Board shownBoard() {
        Board board = Board.currentBoard();
        // Board.currentBoard() is used when it is set. Otherwise the context's board is used.
        return board != null ? board : board();
    }

    /** The area items may stand on: the board with its finished expansions (server points). */
    public Rect allowedBoundingBox() {
        Board board = shownBoard();
        // An empty Rect when there is no board at all.
        return board == null ? new Rect() : board.boundingBox();
    }

    /** The whole land, every expansion included, bought or not (server points). */
    public Rect expansionBoundingBox() {
        Rect box = allowedBoundingBox();
        StormHashMap expansions = context().expansions;
        if (expansions != null) {
            for (Object value : expansions.values()) {
                Rect r = ((Expansion) value).rect();
                // right and bottom must be taken before x and y move. For example, with box x 0,
                // width 100 and r x -50, width 60: right is 100, x becomes -50 and width becomes
                // 150.
                float right = Math.max(box.x + box.width, r.x + r.width), bottom = Math.max(box.y + box.height, r.y + r.height);
                box.x = Math.min(box.x, r.x);
                box.y = Math.min(box.y, r.y);
                box.width = right - box.x;
                box.height = bottom - box.y;
            }
        }
        return box;
    }

    public boolean insideAllowedBoardWithItem(Item item, Vertex point) {
        return item != null && point != null
                && allowedBoundingBox().contains(footprint(serverPoint(point.x), serverPoint(point.z), item));
    }

    // ---- walls

    /** Orientation 0 (and 2) hangs on wall x (type 1), 1 (and 3) on wall z (type 2). */
    public int wallTypeForItemRotation(int rotation) {
        // Rotations 0 and 2 give wall type 1, rotations 1 and 3 give wall type 2.
        return rotation % 2 == 0 ? 1 : 2;
    }

    public int getItemRotationForWallType(int wallType) {
        // Any wall type other than 2 maps to rotation 0.
        return wallType == 2 ? 1 : 0;
    }
}

/*
 * Extends the shared board with zoo-specific state: a lazily built path-finding grid, lists of
 * road, store and animal cells, a lazily counted number of animal cells, and four rating scores.
 * Loading new serialized cells drops the path finder and marks the attraction count stale, so the
 * next pathFinder() call rebuilds the grid and lists and the next numberOfAttractions() call
 * recounts. updateZooRatingScores tallies cells and expansions and compares them with the
 * ZooRating that getClosestRating picks for the home player's or visited player's level.
 * validPathsAroundCell and itemCounts are read-only scans of the cells.
 */
package com.belratix.animal.model;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.OnBoardExpansion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AnimalBoard extends BoardBase {

    public static Board currentBoard() {
        return GameContext.instance().currentBoard();
    }

    /**
     * Null until pathFinder() or setupPathfinder() builds it; setSerializedCells sets it back to
     * null so the grid is rebuilt for the new cells.
     */
    protected PathFinder pathFinder;

    private int numberOfDoors;
    /**
     * A negative value marks the count stale. It starts at 0, which numberOfAttractions() accepts
     * as a real count, so no recount happens until resetAttractionCounts or setSerializedCells
     * sets it to -1.
     */
    private int numberOfAttractions;
    protected OnBoardExpansion onBoardExpansion;
    public ArrayList<Cell> allRoads;
    /**
     * Unlike allRoads, this and allAnimals stay null until the first setupPathfinder call replaces
     * them.
     */
    public ArrayList<Cell> allStores;
    public ArrayList<Cell> allAnimals;
    public Land land;
    protected boolean isReady;
    /**
     * All four scores are set by updateZooRatingScores and lie at or below 100.
     */
    protected float animalRatingScore;
    protected float attractionsRatingScore;
    protected float nurseryRatingScore;
    protected float zooSizeRatingScore;

    public AnimalBoard() {
        land = new Land();
        onBoardExpansion = OnBoardExpansion.instance();
        allRoads = new ArrayList<Cell>();
    }

    /**
     * After the base class replaces the cells, the path finder is discarded and the attraction
     * count marked stale, so both are derived again from the new cells on next use.
     */
    @Override
    public void setSerializedCells(String serializedCells) {
        super.setSerializedCells(serializedCells);
        if (pathFinder != null) {
            pathFinder = null;
        }
        resetAttractionCounts();
    }

    public Land getLand() {
        return land;
    }

    /**
     * Recounts door items over every cell on each call, storing the total in the field as well as
     * returning it.
     */
    protected int numberOfDoors() {
        numberOfDoors = 0;
        for (Cell cell : cells) {
            Item item = cell.getItem();
            if (item.isDoor())
                numberOfDoors++;
        }

        return numberOfDoors;
    }

    /**
     * Counts animal cells only; cells with a null item are skipped.
     */
    protected void refreshAttractionCounts() {
        numberOfAttractions = 0;
        for (Cell cell : cells) {
            Item item = cell.getItem();
            if (item != null && item.isAnimal())
                numberOfAttractions++;
        }
    }

    public void resetAttractionCounts() {
        numberOfAttractions = -1;
    }

    public int numberOfAttractions() {
        if (numberOfAttractions < 0) {
            refreshAttractionCounts();
        }
        return numberOfAttractions;
    }

    /**
     * Grid size is the bounding box divided by 120 and truncated, so a 1000 by 600 box gives an 8
     * by 5 grid. Door and road positions are set to false; every other position, including ones
     * with no cell, is set to true. The same pass refills allRoads and collects shop and animal
     * cells.
     */
    @Override
    public void setupPathfinder() {
        pathFinder = new PathFinder();
        Rect boundingBox = boundingBox();
        int boardWidth = (int)boundingBox.width / 120;
        int boardHeight = (int)boundingBox.height / 120;

        pathFinder.createMap(boardWidth, boardHeight);
        allRoads.clear();
        // avoid duplicates
        HashSet<Cell> storesSet = new HashSet<Cell>();
        HashSet<Cell> animalsSet = new HashSet<Cell>();
        for (int i = 0; i < boardWidth; i++) {
            for (int j = 0; j < boardHeight; j++) {
                // Grid indices are used directly as the x and z of the lookup vertex.
                Cell cell = getCell(Vertex.make(i, 0.0f, j));
                if (cell != null) {
                    if (cell.getItem().isDoor() || (cell.getItem().isRoad())) {
                        pathFinder.setMap(i, j, false);
                        if (cell.getItem().isRoad()) {
                            allRoads.add(cell);
                        }
                    } else {
                        if (cell.getItem().isShop()) {
                            storesSet.add(cell);
                        } else if (cell.getItem().isAnimal()) {
                            animalsSet.add(cell);
                        }
                        pathFinder.setMap(i, j, true);
                    }
                } else {
                    pathFinder.setMap(i, j, true);
                }
            }
        }

        // Built from hash sets, so the order of allStores and allAnimals is unspecified.
        allStores = new ArrayList<Cell>(storesSet);
        allAnimals = new ArrayList<Cell>(animalsSet);
        // Runs only after allRoads, allStores and allAnimals hold the new values.
        GameController.instance().resetAvatars();
    }

    @Override
    public PathFinder pathFinder() {
        if (pathFinder == null)
            setupPathfinder();

        return pathFinder;
    }

    /**
     * The land's view link is cleared before the base class tears down the board.
     */
    @Override
    public void dealloc() {
        if (land != null)
            land.clearAssociatedView();

        super.dealloc();
    }

    /**
     * Looks up the rating keyed by the exact level; if there is none, picks the largest key not
     * above the level, with 1 as the floor. With keys 1, 5 and 10, level 7 gives 5 and level 0
     * gives 1. Returns null when zooRatings is null or the chosen key has no entry.
     */
    public ZooRating getClosestRating(int level) {
        GameContext gameContext = GameContext.instance();
        ZooRating zoo = null;
        if(gameContext.zooRatings != null) {
            zoo = (ZooRating) gameContext.zooRatings.get(String.valueOf(level));
        }
        if (zoo == null) {
            int closest = 1;

            if(gameContext.zooRatings != null) {
                for (String key : gameContext.zooRatings.keySet()) {
                    int val = Integer.valueOf(key);
                    if (level >= val) {
                        closest = Math.max(closest, val);
                    }
                }
            }

            zoo = null;
            if(gameContext.zooRatings != null) {
                zoo = (ZooRating) gameContext.zooRatings.get(String.valueOf(closest));
            }
        }

        return zoo;
    }

    /**
     * Each animal cell counts once toward variety and adds its animals beyond two to the nursery
     * count, so a habitat with 5 animals adds 3; every other item adds its happiness to the
     * attraction count. Each score is count over target times 100, capped at 100: 3 animals
     * against a variety of 12 gives 25.
     */
    public void updateZooRatingScores() {
        int animalCount = 0;
        int nurseryCount = 0;
        int attractionCount = 0;
        int expansionCount;

        for (Cell cell : cells) {
            Item item = cell.getItem();
            if (item != null) {
                if (item.isAnimal()) {
                    int animals = cell.numberOfAnimals();
                    animalCount++;
                    nurseryCount += animals > 2 ? animals - 2 : 0;
                } else {
                    attractionCount += item.happiness;
                }
            }
        }

        // An expansion still in progress is not counted toward zoo size.
        expansionCount = userExpansions == null ? 0 : userExpansions.size();
        if (this.incompleteUserExpansion() != null)
            expansionCount -= 1;

        // Scores stay at 100 when no rating is found or a target is zero or less.
        animalRatingScore = 100.0f;
        nurseryRatingScore = 100.0f;
        attractionsRatingScore = 100.0f;
        zooSizeRatingScore = 100.0f;

        ZooRating zoo;
        GameContext gameContext = GameContext.instance();
        // The home board is rated by the player's own level, a visited board by that profile's
        // level.
        if(gameContext.isCurrentBoardHome()) {
            zoo = getClosestRating(gameContext.userInfo.getLevel());
        }
        else {
            zoo = getClosestRating(gameContext.foreignProfileInfo.level);
        }

        if (zoo != null) {
            if (zoo.animalVariety > 0) {
                animalRatingScore = ((float) animalCount) / zoo.animalVariety;
                animalRatingScore = Math.min(animalRatingScore * 100.0f, 100.0f);
            }
            if (zoo.nursery > 0) {
                nurseryRatingScore = ((float) nurseryCount) / zoo.nursery;
                nurseryRatingScore = Math.min(nurseryRatingScore * 100.0f, 100.0f);
            }
            if (zoo.attractions > 0) {
                attractionsRatingScore = ((float) attractionCount) / zoo.attractions;
                attractionsRatingScore = Math.min(attractionsRatingScore * 100.0f, 100.0f);
            }
            if (zoo.zooSize > 0) {
                zooSizeRatingScore = ((float) expansionCount) / zoo.zooSize;
                zooSizeRatingScore = Math.min(zooSizeRatingScore * 100.0f, 100.0f);
            }
        }
    }

    /**
     * Returns road cells, other than the given cell and not marked pathInUse, whose footprint
     * rectangle Board.rectAdjacentRect reports as adjacent to the given cell's footprint.
     */
    public List<Cell> validPathsAroundCell(Cell cell) {
        List<Cell> cellList = new ArrayList<Cell>();
        Item item = cell.getItem();
        Rect rectA = new Rect(cell.x, cell.z, item.width, item.height);

        for (Cell cellB : this.getCells()) {
            if (cell != cellB && cellB.isRoad() && !cellB.pathInUse) {
                item = cellB.getItem();
                Rect rectB = new Rect(cellB.x, cellB.z, item.width, item.height);
                if (Board.rectAdjacentRect(rectA, rectB)) {
                    cellList.add(cellB);
                }
            }
        }
        return cellList;
    }

    /**
     * Counts finished items by unrotated id, skipping cells under construction and ids that
     * Item.loadById does not return. An animal cell adds its UserAnimal count, or 1 without a
     * record, so two habitats of one animal whose record holds 3 give 6.
     */
    @Override
    public HashMap<Integer, Integer> itemCounts() {
        HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();

        for (Cell cell : cells) {
            if (cell.isUnderConstruction() == false) {
                int itemdId = cell.getItem().getUnrotatedItemId();
                int numItem = 1;
                Item item = Item.loadById(cell.getItem().getUnrotatedItemId());
                if(item != null) {
                    if(item.isAnimal()) {
                        UserAnimal ua = UserAnimal.loadById(cell.getItem().getUnrotatedItemId());
                        if (ua != null)
                            numItem = ua.count;
                    }

                    if(result.get(itemdId) != null)
                        numItem += result.get(itemdId);

                    result.put(itemdId, numItem);
                }
            }
        }

        return result;
    }
}

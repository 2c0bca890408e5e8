/*
 * Simulates one zoo visitor on the board. Entering draws a random number of stores and animals,
 * queues them, and places the avatar on an entrance road. Each act() call then advances a state
 * machine: walk to the next queued attraction, cycle through timed stand, ponder, kneel or camera
 * poses there, and finally walk back to the entrance and hide. The look comes from the
 * "avatarTextures" list, and per-pose frame names are built for each orientation. Avatars share
 * the static Random, GameController's randomAvatarTypes list and each road Cell's pathInUse flag.
 */
package com.belratix.animal.model;

import com.belratix.animal.view.AnimalAvatarDriveStar;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.AvatarDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AnimalAvatar extends AvatarBase {
    /**
     * Fresh comes before the first act(); Walking heads to an attraction; TakingPicture, Ponder,
     * Kneel and VisitingAttraction happen there; Leaving starts the exit; WalkingOut heads to the
     * entrance; Out ends the visit.
     */
    public enum AvatarState {
        Fresh, Walking, VisitingAttraction, TakingPicture, Ponder, Kneel, Leaving, WalkingOut, OnDoorToLeave, Out,
    }

    /**
     * One generator shared by every avatar, so draws from different avatars interleave.
     */
    private static Random random = new Random();

    /**
     * Used as a stack: visitNextAttraction pops from the end, so the last cell added is visited
     * first.
     */
    protected ArrayList<Cell> attractionsToVisit;
    /**
     * Stamped on arrival and not reset by pose changes, so time spent posing counts toward
     * timeAtAttraction.
     */
    protected int timeAvatarReachedAttraction;
    protected int timeAvatarStartAction;

    /**
     * These flags are cleared per attraction and set only when one pose leads into another; the
     * pose picked on arrival sets none of them.
     */
    protected boolean hasKneel;
    protected boolean hasPonder;
    protected boolean hasTakenPicture;

    public String avatarType;
    /**
     * A negative x means no entrance road has been chosen yet; entrancePosition() resolves it on
     * first use.
     */
    protected Vertex entrancePosition;
    public AvatarState state;
    protected Cell destination = null;
    /**
     * The road cell this avatar has marked pathInUse; it changes only through setPathUsed so the
     * flag follows the avatar.
     */
    protected Cell pathUsed;

    protected StormHashMap texturesDictionary;

    /**
     * Requires Board.currentBoard() to have at least one road; with none it returns before
     * choosing a type or building the queue.
     */
    public void enterZoo() {
        entrancePosition = Vertex.make(-1.0f, 0.0f, -1.0f);

        if (Board.currentBoard().allRoads.size() == 0)
            return;

        pickRandomAvatarType();

        ArrayList<Cell> remainingStores = new ArrayList<>(Board.currentBoard().allStores);
        ArrayList<Cell> remainingAnimals = new ArrayList<>(Board.currentBoard().allAnimals);

        // The sign is a coin flip and the size is drawn from 0 to max-1, so a target of 5 with max
        // 3 gives 3 to 7 animals. Random.nextInt throws IllegalArgumentException if the max is not
        // positive.
        int deviation = (random.nextBoolean() ? 1 : -1) * random.nextInt(GameContext.instance().appConstants.maxDeviationOfNumOfAnimalsToSee);
        int animalsLeft = GameContext.instance().appConstants.numberOfAnimalsToSee + deviation;

        deviation = (random.nextBoolean() ? 1 : -1) * random.nextInt(GameContext.instance().appConstants.maxDeviationOfNumOfStoresToVisit);
        int storesLeft = GameContext.instance().appConstants.numberOfStoresToVisit + deviation;

        boolean visitedStore = false;
        attractionsToVisit = new ArrayList<>();

        // A store is picked only if the previous pick was not a store and a coin flip passes, or
        // no animals remain. Otherwise an animal is tried, and the loop breaks if none can be.
        // With animalsLeft 0 and storesLeft 2 right after a store, the remaining stores are
        // dropped. Counts go down even if pickNextAttraction finds nothing usable.
        while (storesLeft > 0 || animalsLeft > 0) {
            if (!remainingStores.isEmpty() && storesLeft > 0 && (remainingAnimals.isEmpty() || !visitedStore && random.nextBoolean())) {
                pickNextAttraction(remainingStores);
                storesLeft--;
                visitedStore = true;
            } else {
                visitedStore = false;

                if (!remainingAnimals.isEmpty() && animalsLeft > 0) {
                    pickNextAttraction(remainingAnimals);
                    animalsLeft--;
                } else {
                    break;
                }
            }
        }
        // entrancePosition was just reset to x -1, so this call picks a random road as the
        // entrance.
        x = entrancePosition().x;
        z = entrancePosition().z;
        avatarOrientation = 2;
        state = AvatarState.Fresh;
        // Moves straight out of Fresh so the avatar starts toward its first attraction, or toward
        // Leaving if none is reachable.
        act();
    }

    /**
     * z outranks x, and differences up to 0.5 are ignored. Target (3,0,0) from (0,0,0) gives 1,
     * and equal points leave the orientation unchanged.
     */
    protected void setAvatarOrientationTargetPosition(Vertex target, Vertex current) {
        if (target.z - current.z > 0.5)
            avatarOrientation = 0;
        else if (target.x - current.x > 0.5)
            avatarOrientation = 1;
        else if (current.z - target.z > 0.5)
            avatarOrientation = 2;
        else if (current.x - target.x > 0.5)
            avatarOrientation = 3;
    }

    /**
     * validPathsAroundCell only decides whether to search. The result is the first road, in board
     * order, whose Manhattan offset from the attraction is distance*120; distance 2 needs
     * |dx|+|dz| == 240.
     */
    protected Cell pickPathCell(Cell attraction, int distance) {
        List<Cell> validRoadCells = Board.currentBoard().validPathsAroundCell(attraction);
        if (!validRoadCells.isEmpty()) {
            for (Cell cell : Board.currentBoard().getCells()) {
                if (cell.isRoad()) {
                    if (Math.abs(cell.x - attraction.x) + Math.abs(cell.z - attraction.z) == (distance * 120)) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Places the avatar at a road near one attraction with a one-item queue. If no road is at that
     * distance, nothing about the avatar changes.
     */
    public void spawnAroundAttraction(Cell attraction, int distance) {
        Cell spawnAtPath;

        if ((spawnAtPath = pickPathCell(attraction, distance)) != null) {
            pickRandomAvatarType();
            attractionsToVisit = new ArrayList<>();
            attractionsToVisit.add(attraction);

            entrancePosition = spawnAtPath.getPoint();
            Vertex attractionPosition = attraction.getPoint();
            setAvatarOrientationTargetPosition(attractionPosition, entrancePosition());

            x = entrancePosition().x;
            z = entrancePosition().z;
            state = AvatarState.Fresh;
            act();
        }
    }

    /**
     * Any exception is swallowed, and a null or empty list leaves avatarType and its textures
     * unchanged.
     */
    @Override
    public void randomizeType() {
        try {
            List<?> avatarTypes = GameContext.instance().driveStarData.getArray("avatarTextures");
            if (avatarTypes != null && avatarTypes.size() > 0) {
                avatarType = (String)avatarTypes.get((int)(Math.random()*avatarTypes.size()));
                createTexturesDictionary();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The index goes into the shared randomAvatarTypes list when isHighEndDevice() is 0, even if
     * the texture list was empty.
     */
    protected void pickAvatarType(int num) {
        ArrayList<String> avatarTypes = (ArrayList<String>)GameContext.instance().driveStarData.getArray("avatarTextures");
        if (avatarTypes != null && !avatarTypes.isEmpty()) {
            if (num > avatarTypes.size())
                num = 0;

            avatarType = avatarTypes.get(num);
            createTexturesDictionary();
        }

        ArrayList<Integer> randomAvatarTypes = GameController.instance().randomAvatarTypes;

        if (GameContext.instance().isHighEndDevice() == 0 && !randomAvatarTypes.contains(num))
            randomAvatarTypes.add(num);
    }

    /**
     * Once three indices are recorded and the device flag is not 1, num % 3 picks one of them, so
     * num 7 reuses the second. With the flag at 0 this code never grows the list past three.
     */
    protected void pickRandomAvatarType() {
        ArrayList<Integer> randomAvatarTypes = GameController.instance().randomAvatarTypes;
        int num = random.nextInt((GameContext.instance().driveStarData.getArray("avatarTextures")).size());

        if (randomAvatarTypes.size() >= 3 && GameContext.instance().isHighEndDevice() != 1) {
            int avatarType = randomAvatarTypes.get(num % 3);
            pickAvatarType(avatarType);
        } else {
            pickAvatarType(num);
        }
    }

    /**
     * Each draw removes the cell, so skipped cells are lost to later picks too and nothing is
     * queued twice. If all remaining cells are under construction, in preparation or being added,
     * nothing is added.
     */
    protected void pickNextAttraction(ArrayList<Cell> attractions) {
        while (!attractions.isEmpty()) {
            int attractionItr = random.nextInt(attractions.size());
            Cell attraction = attractions.remove(attractionItr);
            if (!attraction.isUnderConstruction() && !attraction.isInPreparation() && !attraction.isBeingAdded()) {
                attractionsToVisit.add(attraction);
                break;
            }
        }
    }

    /**
     * Releasing pathUsed clears its pathInUse flag, which would otherwise stay set after the
     * avatar is gone.
     */
    protected void leaveZoo() {
        attractionsToVisit = null;
        state = AvatarState.Out;
        this.hide = true;

        destination = null;
        setPathUsed(null);

        refreshView();
        clearAssociatedView();
    }

    @Override
    public boolean walking() {
        return state == AvatarState.Walking || state == AvatarState.WalkingOut;
    }

    @Override
    public boolean isActive() {
        return state != AvatarState.Out;
    }


    /**
     * Ground-plane position with y fixed at 0, used as the start of path searches.
     */
    protected Vertex point() {
        return Vertex.make(x, 0.0f, z);
    }

    /**
     * Returns true only after a timed transition at an attraction. The Fresh, Leaving and
     * WalkingOut branches can change state yet still return false.
     */
    @Override
    public boolean act() {
        // If no attraction is reachable, state becomes Leaving, the avatar stays hidden, and the
        // next call starts the exit.
        if (state == AvatarState.Fresh) {
            visitNextAttraction();
            if (state != AvatarState.Leaving) {
                this.hide = false;
                refreshView();
            }
        } else if (state == AvatarState.VisitingAttraction) {
            // Arrival at time 100 with timeAtAttraction 30 moves on once now is 130 or more.
            if (GameContext.instance().now() - timeAvatarReachedAttraction >= GameContext.instance().appConstants.timeAtAttraction) {
                visitNextAttraction();
                return true;
            }
        } else if (state == AvatarState.Ponder) {
            if (GameContext.instance().now() - timeAvatarStartAction >= GameContext.instance().appConstants.timeForAvatarAction) {
                // Draw 2, or a draw whose pose flag is already set, ends posing in
                // VisitingAttraction. So each pose change has at most a two-in-three chance of
                // another pose.
                int num = random.nextInt(3);
                if (!hasKneel && (num == 0)) {
                    state = AvatarState.Kneel;
                    hasKneel = true;
                } else if (!hasTakenPicture && (num == 1)) {
                    state = AvatarState.TakingPicture;
                    hasTakenPicture = true;
                } else
                    state = AvatarState.VisitingAttraction;

                timeAvatarStartAction = GameContext.instance().now();
                return true;
            }
        } else if (state == AvatarState.Kneel) {
            if (GameContext.instance().now() - timeAvatarStartAction >= GameContext.instance().appConstants.timeForAvatarAction) {
                int num = random.nextInt(3);
                if (!hasPonder && (num == 0)) {
                    state = AvatarState.Ponder;
                    hasPonder = true;
                } else if (!hasTakenPicture && (num == 1)) {
                    state = AvatarState.TakingPicture;
                        hasTakenPicture = true;
                } else {
                    state = AvatarState.VisitingAttraction;
                }

                timeAvatarStartAction = GameContext.instance().now();
                return true;
            }
        } else if (state == AvatarState.TakingPicture) {
            if (GameContext.instance().now() - timeAvatarStartAction >= GameContext.instance().appConstants.timeForAvatarAction) {
                int num = random.nextInt(3);
                if (!hasPonder && (num == 0)) {
                    state = AvatarState.Ponder;
                    hasPonder = true;
                } else if (!hasKneel && (num == 1)) {
                    state = AvatarState.Kneel;
                    hasKneel = true;
                } else
                    state = AvatarState.VisitingAttraction;

                timeAvatarStartAction = GameContext.instance().now();
                return true;
            }
        } else if (state == AvatarState.Walking) {
            // The pose on arrival is chosen evenly from the three, and both timers start now so
            // pose and visit durations share a start.
            if (reachedDestination) {
                turnToCell(destination);
                destination = null;

                int num = random.nextInt(3);

                if (num == 0)
                    state = AvatarState.TakingPicture;
                else if (num == 1)
                    state = AvatarState.Ponder;
                else
                    state = AvatarState.Kneel;

                timeAvatarStartAction = GameContext.instance().now();
                timeAvatarReachedAttraction = GameContext.instance().now();
                return true;
            }
        } else if (state == AvatarState.Leaving) {
            // With no path back to the entrance the avatar leaves at once; otherwise step progress
            // restarts for the walk out.
            if (!setPath(point(), entrancePosition(), Board.currentBoard().pathFinder())) {
                leaveZoo();
            } else {
                reachedDestination = false;
                stepProgress = 0.0f;
                state = AvatarState.WalkingOut;
            }
        } else if (state == AvatarState.WalkingOut) {
            if (reachedDestination)
                leaveZoo();
        }
        return false;
    }

    /**
     * Requires attractionsToVisit to be non-null, as enterZoo and spawnAroundAttraction set it.
     * Unreachable attractions are popped and dropped until one accepts a path.
     */
    protected void visitNextAttraction() {
        setPathUsed(null);
        hasTakenPicture = false;
        hasKneel = false;
        hasPonder = false;

        while (attractionsToVisit.size() > 0) {
            destination = attractionsToVisit.remove(attractionsToVisit.size() - 1);

            if (walkToAttraction(destination)) {
                return;
            }
        }
        destination = null;
        state = AvatarState.Leaving;
    }

    @Override
    public boolean processActionAnimation() {
        return false;
    }

    @Override
    public void reset() {
        leaveZoo();
    }

    /**
     * Needs avatarType set first. Walk, for example, yields six names per orientation, frames 0000
     * to 0005 in "<type>_walk_<orientation>_0003.s8i" form; Locale.ENGLISH keeps the digits ASCII.
     */
    protected void createTexturesDictionary() {
        StormHashMap framesDictionary = new StormHashMap();
        framesDictionary.put("walk", 6);
        framesDictionary.put("stand", 1);
        framesDictionary.put("ponder", 3);
        framesDictionary.put("kneel", 4);
        framesDictionary.put("camera", 4);

        texturesDictionary = new StormHashMap();

        for (String actionName : framesDictionary.keySet()) {
            StormHashMap orientationsDictionary = new StormHashMap();

            for (String orientationName : Item.ROTATION_STRINGS) {
                int frameCount = framesDictionary.getInt(actionName);

                ArrayList<String> framesArray = new ArrayList<>();

                for (int i = 0; i < frameCount; i++) {
                    String textureString = String.format(Locale.ENGLISH, "%s_%s_%s_%04d.s8i", avatarType, actionName, orientationName, i);
                    framesArray.add(textureString);
                }

                orientationsDictionary.put(orientationName, framesArray);
            }

            texturesDictionary.put(actionName, orientationsDictionary);
        }
    }

    @Override
    public ArrayList<String> getTextures() {
        // Null until createTexturesDictionary has run, which happens only once a type has been
        // chosen.
        if (texturesDictionary == null)
            return null;

        String key = texturesActionKeyForCurrentState();
        StormHashMap actionDictionary = texturesDictionary.getDictionary(key);
        int orientation = avatarOrientation;
        ArrayList<String> actionTextures;

        // orientations 0 and 3 reuse the textures of orientations 1 and 2
        if (orientation == 1 || orientation == 2)
            actionTextures = (ArrayList<String>)actionDictionary.get(Item.ROTATION_STRINGS[orientation]);
        else if (orientation == 0)
            actionTextures = (ArrayList<String>)actionDictionary.get(Item.ROTATION_STRINGS[1]);
        else
            actionTextures = (ArrayList<String>)actionDictionary.get(Item.ROTATION_STRINGS[2]);

        return actionTextures;
    }

    /**
     * States without a pose of their own, such as Fresh, VisitingAttraction, Leaving and Out, use
     * the single "stand" frame.
     */
    protected String texturesActionKeyForCurrentState() {
        String key;

        switch (state) {
            case Walking:
            case WalkingOut:
                key = "walk";
                break;
            case TakingPicture:
                key = "camera";
                break;
            case Ponder:
                key = "ponder";
                break;
            case Kneel:
                key = "kneel";
                break;
            default:
                key = "stand";
                break;
        }

        return key;
    }


    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new AnimalAvatarDriveStar(this);
    }

    /**
     * Road cells around the attraction are tried in random order, each removed once tried. The
     * first with a path is reserved via setPathUsed. On failure it returns false and leaves state
     * as it was, with stepProgress already reset.
     */
    protected boolean walkToAttraction(Cell attraction) {
        stepProgress = 0.0f;

        List<Cell> validRoadCells = Board.currentBoard().validPathsAroundCell(attraction);
        int randRoadItr;
        Cell cell;

        boolean result = false;

        while (validRoadCells.size() > 0) {
            randRoadItr = random.nextInt(validRoadCells.size());
            cell = validRoadCells.remove(randRoadItr);

            if (setPath(point(), cell.getPoint(), Board.currentBoard().pathFinder())) {
                destination = attraction;
                turnToCell(attraction);
                reachedDestination = false;
                state = AvatarState.Walking;
                setPathUsed(cell);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Passing the current cell does nothing. Otherwise the old cell is released before the new one
     * is flagged, so one avatar holds at most one cell.
     */
    protected void setPathUsed(Cell newPathUsed) {
        if (newPathUsed != pathUsed) {
            if (pathUsed != null)
                pathUsed.pathInUse = false;

            pathUsed = newPathUsed;
            if (pathUsed != null)
                pathUsed.pathInUse = true;
        }

        return;
    }


    /**
     * Builds up to eight standing offsets around an attraction width/120 cells wide and returns
     * free road cells at those offsets. Cells already in use go into the caller's list instead.
     */
    protected ArrayList<Cell> findValidPathCells(Cell attraction, ArrayList<Cell> pathCellsReservedByOtherAnimals) {
        Vertex validStandingPositions[] = new Vertex[8];

        int width = attraction.getItem().width / 120;

        int nearZ[] = {-1, width};
        int farZ[] = {0, (width - 1)};

        int validStandingI = 0;

        // Width 1 yields offsets (-1,0) twice, (0,-1), (0,1) and (1,0) twice. The two spare slots
        // stay null, and a road cell is added once per offset it matches. From width 3 on, offsets
        // past the eighth are dropped.
        for (int nextX = -1; nextX <= width; nextX++) {
            int constructingZ[];
            if (nextX >= 0 && nextX <= (width-1))
                constructingZ = nearZ;
            else
                constructingZ = farZ;

            for (int i = 0; i < 2 && validStandingI < 8; i++, validStandingI++)
                validStandingPositions[validStandingI] = Vertex.make((float)nextX, 0.0f, constructingZ[i]);
        }

        ArrayList<Cell> validRoadCells = new ArrayList<>();

        for (Cell cell : Board.currentBoard().getCells()) {
            Vertex cellPosition, attractionPosition;

            if (cell.isRoad()) {
                cellPosition = cell.getPoint();
                attractionPosition = attraction.getPoint();

                for (int i = 0; i < 8; i++) {
                    Vertex standingVector = validStandingPositions[i];
                    if (standingVector == null)
                        standingVector = Vertex.make();
                    if (attractionPosition.x + standingVector.x == cellPosition.x && attractionPosition.z + standingVector.z == cellPosition.z) {
                        if (!cell.pathInUse) {
                            validRoadCells.add(cell);
                        } else {
                            pathCellsReservedByOtherAnimals.add(cell);
                        }
                    }
                }
            }
        }

        return validRoadCells;
    }

    /**
     * While unresolved, Board.currentBoard().allRoads must be non-empty, or nextInt throws.
     */
    protected Vertex entrancePosition() {
        if (entrancePosition.x < 0.0f) {
            ArrayList<Cell> allRoads = Board.currentBoard().allRoads;
            int cellItr = random.nextInt(allRoads.size());
            entrancePosition = allRoads.get(cellItr).getPoint();
        }

        return entrancePosition;
    }

    /**
     * Two times in three the avatar switches to VisitingAttraction whatever its current state, and
     * its view is forced to update.
     */
    public void doneTakingPictures() {
        int num = random.nextInt(3);
        if (num > 0) {
            state = AnimalAvatar.AvatarState.VisitingAttraction;
            ((AvatarDriveStar)associatedView).forceAvatarUpdate();
        }
    }

    /**
     * Hidden while the game is in moving/editing mode, after leaving, or when the hide flag is
     * set.
     */
    @Override
    public boolean hide() {
        return CallCenter.getGameActivity().inMovingEditingMode() || state == AvatarState.Out || hide;
    }
}

package com.belratix.dolphin.model;

import android.os.Handler;
import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.base.DisplayNotice;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most public fields here are filled by name from server data in mergeChanges, so renaming or
 * removing a public field changes which server key it receives.
 */
public class GameContextBase extends RootGameContext {
    public HashMap<String, Achievement> achievements;
    public ArrayList<ProductInfo> androidMarketProductInfos;
    public StormHashMap androidPointPackages;
    public StormHashMap appResources;
    public ArrayList<Object> appleStoreProductIds;
    public ArrayList<AvatarMarketTab> avatarMarketTabs;
    public ArrayList<Object> bankSchedule;
    public Board board;
    protected CurrentBoardType boardType;
    public StormHashMap breedingSlotsSchedule;
    public StormHashMap breedingUnlockCostArray;
    public HashMap<String, CategorySlot> cachedCategorySlots;
    public HashMap<Integer, Item> cachedItems;
    public StormHashMap cachedQuests;
    public String cachedSystemDataVersion;
    public StormHashMap cashRedemptionSchedule;
    public HashMap<String, Object> catalogs;
    public HashMap<String, CategorySlot> categorySlots;
    public ArrayList<Object> contractCategories;
    public StormHashMap crossBreedingInfos;
    protected StormHashMap crossBreedingParents;
    public StormHashMap crossBreedingUnlockCostArray;
    public Object currentIsland;
    public Object currentUserIsland;
    public ArrayList<GameAppDescription> availableGameApps;
    public HashMap<String, Object> djSets;
    public StormHashMap driveStarData;
    public StormHashMap energySchedule;
    public StormHashMap ensemblePartFrequencies;
    public ArrayList<Ensemble> ensembles;
    public StormHashMap expansions;
    public StormHashMap factorySchedule;
    public Board foreignBoard;
    public ProfileInfo foreignProfileInfo;
    public StormHashMap foreignUserAnimals;
    public ArrayList<Object> giftCategories;
    public HashMap<String, GiftItem> giftItems;
    public ArrayList<Object> groupInvites;
    public String groupMarker;
    public ArrayList<StormHashMap> groupMembers;
    public StormHashMap healthSchedule;
    public StormHashMap hotTip;
    public int isHighEndDevice;
    public StormHashMap islandOverviews;
    public HashMap<String, ArrayList<ItemMastery>> itemMastery;
    public HashMap<Integer, Item> items;
    public ArrayList<Object> karmaList;
    public int lastSimulationTime;
    public ArrayList<Object> levelSchedule;
    public LoginInfo loginInfo;
    public ArrayList<Object> mandatoryNotices;
    public ArrayList<MarketTab> marketTabs;
    public ArrayList<Object> microTappableRewardInfo;
    public StormHashMap offerItems;
    public String offersHtml;
    public ArrayList<DisplayNotice> optionalNotices;
    public StormHashMap quests;
    public ArrayList<Object> receivedGifts;
    public ArrayList<Integer> saleItems;
    public StormHashMap selectSpriteGroupTypeIds;
    public String serverReferenceTime;
    public StormHashMap spriteGroupTypes;
    public HashMap<String, UserItem> storedItems;
    public String systemDataVersion;
    public ArrayList<StormHashMap> tutorialData;
    public Quest tutorialQuest;
    public UserAchievement userAchievements;
    public StormHashMap userAnimals;
    public HashMap<String, Object> userAttractions;
    public HashMap<String, UserEnsembleMastery> userEnsembleMastery;
    public HashMap<String, UserItemMastery> userItemMastery;
    public volatile UserInfo userInfo;
    public StormHashMap userPens;
    public StormHashMap userSlots;
    public StormHashMap visitedIslandOverviews;
    public StormHashMap zooRatings;
    private boolean hasLoaded;
    public ArrayList<Object> suggestedGroupInvites;
    public ArrayList<ChangeEvent> changeEvents;
    private List<Runnable> taskQueue;

    public GameContextBase() {
        this.changeEvents = new ArrayList<ChangeEvent>();
        this.hasLoaded = false;
        this.taskQueue = new ArrayList<Runnable>();
    }

    /**
     * Foreign and Rival both resolve to foreignBoard; RpgArea, Arena and an unset type return
     * null.
     */
    public Board currentBoard() {
        Board foundBoard = null;
        if (this.boardType == CurrentBoardType.Home) {
            foundBoard = this.board;
        } else if (this.boardType == CurrentBoardType.Foreign) {
            foundBoard = this.foreignBoard;
        } else if (this.boardType == CurrentBoardType.Rival) {
            foundBoard = this.foreignBoard;
        }
        return foundBoard;
    }

    public CurrentBoardType boardType() {
        return this.boardType;
    }

    public void setBoardType(CurrentBoardType newBoardType) {
        // The type is stored before calling currentBoard(), because that lookup picks the board
        // from the new type.
        this.boardType = newBoardType;
        Board currentBoard = this.currentBoard();
        if (currentBoard != null) {
            currentBoard.setCellsToBoardType(newBoardType);
        }
    }

    public boolean isCurrentBoardForeign() {
        return this.boardType == CurrentBoardType.Foreign;
    }

    public boolean isCurrentBoardHome() {
        return this.boardType == CurrentBoardType.Home;
    }

    public boolean isCurrentBoardRpgArea() {
        return this.boardType == CurrentBoardType.RpgArea;
    }

    public boolean isCurrentBoardRival() {
        return this.boardType == CurrentBoardType.Rival;
    }

    public boolean isCurrentBoardArena() {
        return this.boardType == CurrentBoardType.Arena;
    }

    /**
     * Shifts the local clock by the offset recorded at sync, e.g. clientTime 1000, serverTime 1500
     * and a local clock of 1010 s give 1510. Needs userInfo to be set.
     */
    public int now() {
        return (int) (System.currentTimeMillis() / 1000 - this.userInfo.clientTime) + this.userInfo.serverTime;
    }

    public double nowAsDouble() {
        return System.currentTimeMillis() / 1000.0 - this.userInfo.clientTime + this.userInfo.serverTime;
    }

    @Override
    public boolean hasChangeEvents() {
        return !this.changeEvents.isEmpty();
    }

    public int getNumberOfChangeEvents() {
        return this.changeEvents.size();
    }

    public void addChangeEvent(final ChangeEvent changeEvent) {
        // The version bump and the append share the lock, so queued events get distinct,
        // increasing versions.
        synchronized (this.changeEvents) {
            changeEvent.version = this.userInfo.changeEventVersion + 1;
            this.userInfo.changeEventVersion = changeEvent.version;
            this.changeEvents.add(changeEvent);
        }
        // Collection selection runs outside the lock and only when enabled and at level 4 or
        // above.
        if (this.appConstants.isCollectionEnabled && this.userInfo.getLevel() >= 4) {
            CollectionManager.instance().selectCollectibleItem(changeEvent);
        }
    }

    /**
     * Drains the queue into one string: each event's csv plus ",collectionItemId", joined by ";".
     * Returns an empty string when nothing is queued.
     */
    public String getChangeEvents() {
        final StringBuilder changes = new StringBuilder(1000);
        synchronized (this.changeEvents) {
            if (this.changeEvents.size() > 0) {
                for (final ChangeEvent ce : this.changeEvents) {
                    if (changes.length() > 0) {
                        changes.append(";");
                    }
                    changes.append(ce.csv());
                    changes.append("," + ce.collectionItemId);
                }
                this.changeEvents.clear();
            }
        }
        return changes.toString();
    }

    public void resetChangeEvents() {
        synchronized (this.changeEvents) {
            this.changeEvents.clear();
        }
    }

    /**
     * Keeps events with version 0 or a version above userInfo.changeEventVersion and drops the
     * rest. Does nothing while userInfo is null.
     */
    public void validateChangeEvents() {
        if (this.userInfo != null) {
            synchronized (this.changeEvents) {
                ArrayList<ChangeEvent> oldChangeEvents = new ArrayList<ChangeEvent>(this.changeEvents);
                final int version = this.userInfo.changeEventVersion;
                this.changeEvents.clear();
                for (final ChangeEvent ce : oldChangeEvents) {
                    if (ce.version == 0 || ce.version > version) {
                        this.changeEvents.add(ce);
                    }
                }
            }
        }
    }

    /**
     * This and the following getters create an empty collection on first use, so callers never get
     * null.
     */
    public HashMap<String, UserItem> storedItems() {
        if (this.storedItems == null) {
            this.storedItems = new HashMap<String, UserItem>();
        }
        return this.storedItems;
    }

    public void setStoredItems(final HashMap<String, UserItem> newStoredItems) {
        this.storedItems = newStoredItems;
    }

    public HashMap<String, UserItemMastery> userItemMastery() {
        if (this.userItemMastery == null) {
            this.userItemMastery = new HashMap<String, UserItemMastery>();
        }
        return this.userItemMastery;
    }

    public HashMap<String, Object> userAttractions() {
        if (this.userAttractions == null) {
            this.userAttractions = new HashMap<String, Object>();
        }
        return this.userAttractions;
    }

    public ArrayList<Integer> saleItems() {
        if (this.saleItems == null) {
            this.saleItems = new ArrayList<Integer>();
        }
        return this.saleItems;
    }

    /**
     * Copies each key of gameData onto the public field of the same name on this object,
     * subclasses included. The "[empty]" marker clears a field and its timestamp. Keys with no
     * matching field are logged and skipped.
     */
    @Override
    public void mergeChanges(final StormHashMap gameData) {
        final Class<?> t = this.getClass();
        for (final String key : gameData.keySet()) {
            final Object o = gameData.get(key);
            // Items come keyed by string and are converted through setItems; a value that is not a
            // StormHashMap is ignored.
            if (key.equals("items")) {
                if ("[empty]".equals(o)) {
                    this.items = null;
                } else {
                    if (o == null || o.getClass() != StormHashMap.class) {
                        continue;
                    }
                    this.setItems((StormHashMap) o);
                }
            } else {
                Field field = null;
                try {
                    // getField only finds public fields, so protected or private state such as
                    // boardType cannot be set this way.
                    field = t.getField(key);
                    final Class<?> fieldType = field.getType();
                    if (field == null) {
                        continue;
                    }
                    if ("[empty]".equals(o)) {
                        field.set(this, null);
                        this.removeTimestampForKey(key);
                    } else {
                        if (o == JSONObject.NULL) {
                            field.set(this, null);
                        } else if (o == null || o.toString().equals("null")) {
                            field.set(this, fieldType.newInstance());
                        } else if (fieldType == String.class) {
                            field.set(this, o.toString());
                        } else {
                            field.set(this, o);
                        }
                        this.updateTimestampForKey(key);
                    }
                } catch (InstantiationException e) {
                    Log.e("Storm8", "unable to instantiate default empty constructor of type " + field.getType().toString() + " for " + key);
                } catch (SecurityException e) {
                    Log.e("Storm8", "", e);
                } catch (NoSuchFieldException e) {
                    Log.d("Storm8", "need to add " + key + " into GameContext : " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e("Storm8", "wrong value type for " + key + "[" + field.getType().toString() + "]: " + o.getClass());
                } catch (IllegalAccessException e) {
                    Log.e("Storm8", "", e);
                }
            }
        }
    }

    /**
     * Tasks are only queued before the first processTaskQueue call; later tasks are dropped
     * without running.
     */
    public void enqueueTask(final Runnable task) {
        if (!this.hasLoaded) {
            if (this.taskQueue == null) {
                this.taskQueue = new ArrayList<Runnable>();
            }
            this.taskQueue.add(task);
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so the tasks run on that thread. This
     * works once: later calls do nothing.
     */
    public void processTaskQueue() {
        if (!this.hasLoaded) {
            if (this.taskQueue != null) {
                final Handler mainThread = new Handler();
                for (final Runnable task : this.taskQueue) {
                    mainThread.post(task);
                }
            }
            this.hasLoaded = true;
        }
    }

    /**
     * Every key must parse as an Integer and every value must be an Item. The old map is replaced,
     * not merged.
     */
    public void setItems(final StormHashMap newItems) {
        final HashMap<Integer, Item> itemMap = new HashMap<Integer, Item>(newItems.size());
        for (final Map.Entry<String, Object> entry : newItems.entrySet()) {
            itemMap.put(Integer.valueOf(entry.getKey()), (Item) entry.getValue());
        }
        this.items = itemMap;
    }

    /**
     * Built once from userInfo.achievementRanks; later rank changes do not rebuild it.
     */
    public UserAchievement userAchievements() {
        if (this.userAchievements == null) {
            this.userAchievements = new UserAchievement(this.userInfo.achievementRanks);
        }
        return this.userAchievements;
    }

    /**
     * Collects every first- and second-level key of crossBreedingInfos as a key with a null value,
     * e.g. {A:{B,C}} gives A, B, C. It is cached on first call and not rebuilt if
     * crossBreedingInfos changes.
     */
    public StormHashMap crossBreedingParents() {
        if (this.crossBreedingParents == null) {
            this.crossBreedingParents = new StormHashMap();
            if (this.crossBreedingInfos != null) {
                for (final Object first : this.crossBreedingInfos.keySet()) {
                    final String firstKey = first.toString();
                    this.crossBreedingParents.put(firstKey, null);
                    final StormHashMap dic = (StormHashMap) this.crossBreedingInfos.get(firstKey);
                    if (dic != null) {
                        for (final Object second : dic.keySet()) {
                            final String secondKey = second.toString();
                            this.crossBreedingParents.put(secondKey, null);
                        }
                    }
                }
            }
        }
        return this.crossBreedingParents;
    }

    public void setCashRedemptionSchedule(StormHashMap map) {
        this.cashRedemptionSchedule = map;
    }

    @Override
    public void cacheUserInfo() {
        this.userInfo.cacheSettings();
    }

    @Override
    public float getNewbieHelpTextDelayMultiplierInSeconds() {
        // At or below newbieLevel the setting is read as milliseconds, e.g. 2500 becomes 2.5;
        // above it the multiplier is 1.
        return this.userInfo.getLevel() <= this.appConstants.newbieLevel ? this.appConstants.newbieHelpTextDelayMultiplier / 1000.0f : 1.0f;
    }

    @Override
    public float getZoomMinRatio() {
        return this.appConstants.zoomMinRatio;
    }

    @Override
    public String getGameGuide() {
        return this.appConstants.gameGuide();
    }

    @Override
    public int getGuideImagePath() {
        return this.appConstants.guideImagePath();
    }

    public int isHighEndDevice() {
        return this.isHighEndDevice;
    }
}

/*
 * Draws up to two animated animal billboards on a habitat cell and adds feed/harvest status,
 * selection halo and watering particle handling on top of the building view. selfRefresh drives
 * updateAnimalAnimation, which reads the cell's animal count, picks the one-animal or two-animal
 * layout, and asks animationFrameId for each slot's current frame from the item's timing list.
 * Frames other than the first are shown only after preloadAnimationTextures has loaded every adult
 * and baby texture on the GL thread. Per-slot start times and last-shown frames are shared state
 * between the frame calculation and the billboard updates. runAnimalAnimation and
 * doneAnimatingFrame decide whether a refresh does any work.
 */
package com.belratix.animal.view;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.BuildingDriveStar;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

import java.util.Iterator;
import java.util.List;

public class HabitatDriveStar extends BuildingDriveStar {
  /**
   * One slot per animal billboard: index 0 is the first (center or left) animal and index 1 the
   * right one.
   */
  private static final int HABITAT_ARRAY_LENGTH = 2;
  /**
   * Last frame shown per slot; animationFrameId also starts its search from here, so frames only
   * move forward within a cycle.
   */
  protected int[] currentFrameIdArray = new int[HABITAT_ARRAY_LENGTH];
  /**
   * Per-slot time a cycle begins; the first frame advance comes animationWaitTime after this.
   */
  protected double[] animationStartTimeArray = new double[HABITAT_ARRAY_LENGTH];
  /**
   * Single gate for the whole star: before this time no animation frames are computed and water
   * state is left untouched.
   */
  protected double animationStartTime;
  protected double animationWaitTime;
  private boolean showWater = false;

  protected boolean canFeed;
  protected int numberOfAnimals;

  private FarmBillboardPrimitive firstAnimalBB;
  private FarmBillboardPrimitive secondAnimalBB;

  /**
   * Holds the integer GameContext.now() of the last refresh that did work; 0 means no update has
   * run yet.
   */
  private int lastCallTime = 0;

  public HabitatDriveStar(DriveModel model) {
    super(model);

    GameContext gcontext = GameContext.instance();
    for (int i = 0; i < HABITAT_ARRAY_LENGTH; i++) {
      // Each slot gets its own start, now plus a truncated random whole number from 0 below
      // randomAnimationInterval, plus 1, so the two animals start their cycles independently.
      this.animationStartTimeArray[i] =
          gcontext.nowAsDouble() + (int) (Math.random() * gcontext.appConstants.randomAnimationInterval) + 1;
      this.currentFrameIdArray[i] = 0;
    }
    this.animationWaitTime = cell().getItem().animationWaitTime();
    // Gate is 5 time units plus a random share of the board's attraction count, e.g. 30
    // attractions and random 0.4 give now + 17.
    this.animationStartTime =
        5 + GameContext.instance().nowAsDouble() + Math.random() * Board.currentBoard().numberOfAttractions();
    this.setRefreshFrequency(15);
    this.preloadDone = false;
  }

  @Override
  public void dealloc() {
    // Each billboard is released and deallocated only if its lazy getter ever created it.
    if (this.firstAnimalBB != null) {
      this.firstAnimalBB.ownerRelease();
      this.firstAnimalBB.dealloc();
    }
    if (this.secondAnimalBB != null) {
      this.secondAnimalBB.ownerRelease();
      this.secondAnimalBB.dealloc();
    }
    super.dealloc();
  }

  /**
   * True while frames should be advanced; set by a change in animal count or an in-progress cycle,
   * cleared when a cycle wraps.
   */
  private boolean runAnimalAnimation = false;

  // frame reached in the running animation cycle, -1 when not animating
  private int doneAnimatingFrame = -1;

  // animation textures are loaded on the GL thread before any frame other than the first is shown
  private boolean preloadDone = false;
  /**
   * Ensures the preload runnable is queued at most once; it stays true even if the runnable fails.
   */
  private boolean preloadStarted = false;

  private void preloadAnimationTextures() {
    preloadStarted = true;

    Runnable r = new Runnable() {
      HabitatDriveStar habitat = HabitatDriveStar.this;

      @Override
      public void run() {
        try {
          // Looks up both texture lists on the GL thread, not when posting, and marks each texture
          // key as used so it is loaded before frames need it.
          List<?> adultTextures = habitat.cell().getItem().itemView.getArray("animalAnimationTextures");
          List<?> babyTextures = habitat.cell().getItem().itemView.getArray("babyAnimalAnimationTextures");

          String textureFile;
          int textureKey;

          for (Iterator<?> iterator = adultTextures.iterator(); iterator.hasNext();) {
            textureFile = (String) iterator.next();
            textureKey = TextureManager.instance.texKeyForTexFile(textureFile);
            TextureManager.instance.use(textureKey);
          }
          for (Iterator<?> iterator = babyTextures.iterator(); iterator.hasNext();) {
            textureFile = (String) iterator.next();
            textureKey = TextureManager.instance.texKeyForTexFile(textureFile);
            TextureManager.instance.use(textureKey);
          }

          // Set only after both loops finish; if any step throws, the exception is dropped and
          // preloadDone stays false, and since preloadStarted is already true, nothing is
          // requested again.
          preloadDone = true;
          CallCenter.getGameActivity().preloadedTextures.add(habitat.cell().itemId);
        } catch (Exception e) {
        }
      }
    };

    AppBase.runOnGLThread(r);
  }

  /**
   * Restarts any idle slot at once: back-dating the start by animationWaitTime makes the duration
   * in animationFrameId 0 now, so the cycle begins immediately instead of after the wait.
   */
  public void animateNow() {
    for (int ii = 0; ii < HABITAT_ARRAY_LENGTH; ii++) {
      if (this.animationFrameId(ii) == 0) {
        this.animationStartTimeArray[ii] = GameContext.instance().nowAsDouble() - this.animationWaitTime;
        this.currentFrameIdArray[ii] = 0;
      }
    }

    // doneAnimatingFrame 0 marks a cycle as in progress, which makes selfRefresh keep
    // runAnimalAnimation on; without loaded textures the preload is started instead.
    if (this.preloadDone) {
      this.doneAnimatingFrame = 0;
    } else if (!this.preloadStarted) {
      this.preloadAnimationTextures();
    }
  }

  private boolean shouldHaveRandomDelay() {
    return true;
  }

  /**
   * Created on first use; the initial texture is the first adult frame for fewer than 3 animals
   * and the first baby frame otherwise, which matches the left slot in updateMultiAnimalsBBs.
   */
  private FarmBillboardPrimitive firstAnimalBB() {
    if (this.firstAnimalBB == null) {
      this.firstAnimalBB = new FarmBillboardPrimitive(this);
      this.firstAnimalBB.priority = 4;
      this.firstAnimalBB.setLayer(100);

      List<?> animalTextures;

      if (this.numberOfAnimals < 3) {
        animalTextures = this.cell().getItem().itemView.getArray("animalAnimationTextures");
      } else {
        animalTextures = this.cell().getItem().itemView.getArray("babyAnimalAnimationTextures");
      }

      this.firstAnimalBB.setTextureFile((String) animalTextures.get(0));
    }
    return this.firstAnimalBB;
  }

  /**
   * Same lazy setup as the first billboard, drawn with priority 5; adult texture below 4 animals,
   * baby from 4 up, so with 3 animals the right slot is the adult.
   */
  private FarmBillboardPrimitive secondAnimalBB() {
    if (this.secondAnimalBB == null) {
      this.secondAnimalBB = new FarmBillboardPrimitive(this);
      this.secondAnimalBB.priority = 5;
      this.secondAnimalBB.setLayer(100);

      List<?> animalTextures;

      if (this.numberOfAnimals < 4) {
        animalTextures = this.cell().getItem().itemView.getArray("animalAnimationTextures");
      } else {
        animalTextures = this.cell().getItem().itemView.getArray("babyAnimalAnimationTextures");
      }

      this.secondAnimalBB.setTextureFile((String) animalTextures.get(0));
    }
    return this.secondAnimalBB;
  }

  /**
   * Configures the status billboard only on the change from not feedable to feedable, then unhides
   * it on every feedable call; size and texture come from the global statusFeed entry and the
   * offset from the item's status offsetX and offsetZ.
   */
  public boolean checkCanFeed() {
    if (cell().canFeed()) {
      BillboardPrimitive bb = this.statusBillboard();

      if (!canFeed) {
        canFeed = true;
        StormHashMap statusView = GameContext.instance().driveStarData.getDictionary("statusFeed");
        String ss = statusView.getString("texture");
        bb.width = statusView.getFloat("width");
        bb.height = statusView.getFloat("height");

        StormHashMap statusConfig = this.cell().getItem().itemView.getDictionary("status");

        float xx = statusConfig.getFloat("offsetX");
        float yy = statusConfig.getFloat("offsetZ");

        bb.setOffset(Vertex.make(xx, 0, yy));
        bb.setTextureFile(ss);
      }
      bb.setHidden(false);
    } else {
      // Clearing the flag makes the next feedable call set the feed texture again; this branch
      // does not hide the billboard.
      canFeed = false;
    }
    return canFeed;
  }

  public void updateStatus() {
    // Because of short-circuit evaluation, checkCanHarvest runs only when feeding is not possible.
    if (this.checkCanFeed() || this.checkCanHarvest()) {
      this.statusBillboard().setHidden(!this.showStatus());
    } else {
      this.statusBillboard().setTextureFile("empty");
    }
  }

  /**
   * Halo is shown when the cell is selected, held by the cursor, or highlighted by the tutorial,
   * and is turned off by setting the texture to "empty".
   */
  public void updateHaloState() {
    Cell selectedCell = GameController.instance().selectedCell;
    boolean shouldHalo;
    if (selectedCell == this.cell() || Cursor.instance().getAttachedCell() == this.cell() ||
        TutorialParser.instance().shouldBeHighlighted(this.cell())) {
      shouldHalo = true;
    } else {
      shouldHalo = false;
    }

    if (shouldHalo) {
      if (this.cell().isUnderConstruction()) {
        StormHashMap constructionView = this.constructableStageView();
        // Falls back to the item view when the construction stage view is null or the shared
        // EMPTY_MAP instance (identity comparison).
        if (constructionView != null && StormHashMap.EMPTY_MAP != constructionView) {
          this.halo().setupWithView(constructionView, true);
        } else {
          this.halo().setupWithView(this.itemView(), true);
        }
      } else if (this.cell().isBeingAdded()) {
        StormHashMap buildView = this.buildStageView();
        this.halo().setupWithView(buildView, true);
      } else {
        this.halo().setupWithView(this.itemView(), true);
      }
      this.halo().setTextureFile(this.haloTexture());
    } else {
      this.halo().setTextureFile("empty");
    }
  }

  @Override
  public void updateWaterState() {

    if (GameContext.instance().nowAsDouble() < this.animationStartTime) {
      return;
    }

    // showWater() here is the inherited setting, not the field; the field remembers whether the
    // particle is already running so it is started once per watered period.
    if (!this.cell().isWatered() || !this.showWater()) {
      this.showWater = false;
      this.showParticle(null, 0, 0);
    } else if (!this.showWater) {
      this.showWater = true;
      StormHashMap eventData = GameContext.instance().driveStarData.getDictionary("eventParticles");
      if (eventData != null) {
        // Particle starts only when the eventParticles dictionary exists; otherwise the field
        // still reads true and nothing is retried until watering stops.
        this.showParticle(eventData.getString("tour"), -1, 3);
      }
    }
  }

  public boolean isInAnimation() {
    return false;
  }

  /**
   * 
   * @return the current animation frame id of the animal at the given index
   */
  private int animationFrameId(int index) {
    // Returns 0 unless the item has timings with at least 3 entries and the index is 0 or 1.
    int frameCount = 0;

    List<Number> timings = (List) cell().getItem().animationTimings;

    if (timings != null) {
      int animationFrameCount = timings.size() - 1;
      if (animationFrameCount >= 2 && index < HABITAT_ARRAY_LENGTH) {
        double now = GameContext.instance().nowAsDouble();
        // Elapsed time since the slot's wait ended; negative before that, which keeps the frame at
        // its stored value.
        double duration = now - (this.animationStartTimeArray[index] + this.animationWaitTime);
        frameCount = this.currentFrameIdArray[index];

        double timeDiff;
        // Stops at the first frame whose timing is not below the elapsed time; e.g. timings 0,
        // 0.5, 1.0, 1.5 and duration 0.7 give frame 2, and the last timing is never compared.
        for (; frameCount < animationFrameCount; frameCount++) {
          timeDiff = duration - timings.get(frameCount).doubleValue();
          if (timeDiff > 0) {
            continue;
          }
          break;
        }
        // Running past the last counted frame ends the cycle: frame 0 is returned and the next
        // start is set to now plus min(randomAnimationInterval + random * attractions, 25), e.g.
        // 10 + 15 gives now + 25.
        if (frameCount >= animationFrameCount) { // no need to go beyond animationFrameCount
          frameCount = 0;
          this.animationStartTimeArray[index] = now;
          if (shouldHaveRandomDelay()) {
            double n = Math.random() * Board.currentBoard().numberOfAttractions();
            double y = GameContext.instance().appConstants.randomAnimationInterval + n;
            this.animationStartTimeArray[index] = Math.min(y, 25.0) + now;
          }
        }
      }
    }
    return frameCount;
  }

  public void updateOneAnimalBB(boolean forceUpdate) {
    // Positions and sizes come from the habitat data, so nothing is drawn without a cell, item and
    // habitat.
    if (this.cell() == null || this.cell().getItem() == null || this.cell().getItem().habitat == null) {
      return;
    }
    this.firstAnimalBB().setHidden(false);

    float xx, yy, ss;

    {
      // Offsets are stored in hundredths and scale in thousandths of a billboard unit.
      xx = this.cell().getItem().habitat.offsetXAnimalCenter / 100.0F;
      yy = this.cell().getItem().habitat.offsetZAnimalCenter / 100.0F;
      ss = this.cell().getItem().habitat.animalScaleCenter / 1000.0F;

      this.firstAnimalBB().width = ss;
      this.firstAnimalBB().height = ss;

      this.firstAnimalBB().setOffset(Vertex.make(xx, 0, yy));
    }

    this.firstAnimalBB().horizontalFlip = false;

    int animationFrameId = 0;

    if (GameContext.instance().nowAsDouble() > this.animationStartTime) {
      animationFrameId = this.animationFrameId(0);
    }

    List<?> animationTextures = this.cell().getItem().itemView.getArray("animalAnimationTextures");

    // Texture changes only when the frame moved or a count change forced it; frames beyond the
    // texture list fall back to 0.
    if (animationFrameId != this.currentFrameIdArray[0] || forceUpdate) {
      if (animationFrameId >= animationTextures.size()) {
        animationFrameId = 0;
      }

      // Until preload finishes, any later frame is shown as frame 0 and the preload is requested.
      if (animationFrameId > 0 && !this.preloadDone) {
        if (!this.preloadStarted) {
          this.preloadAnimationTextures();
        }
        animationFrameId = 0;
      }

      String textureFile = (String) animationTextures.get(animationFrameId);
      this.firstAnimalBB().setTextureFile(textureFile);
    }

    // On a low-end device a frame lower than the last recorded one means the cycle wrapped, e.g. 3
    // then 0, so animation stops until the next trigger.
    if (GameContext.instance().isHighEndDevice() == 0 && this.doneAnimatingFrame > animationFrameId) {
      this.runAnimalAnimation = false;
      this.doneAnimatingFrame = -1;
    } else {
      this.doneAnimatingFrame = animationFrameId;
    }

    this.currentFrameIdArray[0] = animationFrameId;
  }

  private void updateMultiAnimalsBBs(boolean forceUpdate) {
    if (this.cell() == null || this.cell().getItem() == null || this.cell().getItem().habitat == null) {
      return;
    }
    this.firstAnimalBB().setHidden(false);
    this.secondAnimalBB().setHidden(false);

    float xxLeft, yyLeft, xxRight, yyRight, ssLeft, ssRight;
    List<?> animationTexturesLeft;
    List<?> animationTexturesRight;
    int animationFrameIdLeft;
    int animationFrameIdRight;
    {
      xxLeft = this.cell().getItem().habitat.offsetXAnimalLeft / 100.0F;
      yyLeft = this.cell().getItem().habitat.offsetZAnimalLeft / 100.0F;
      xxRight = this.cell().getItem().habitat.offsetXAnimalRight / 100.0F;
      yyRight = this.cell().getItem().habitat.offsetZAnimalRight / 100.0F;
      ssLeft = this.cell().getItem().habitat.animalScaleLeft / 1000.0F;
      ssRight = this.cell().getItem().habitat.animalScaleRight / 1000.0F;

      this.firstAnimalBB().setOffset(Vertex.make(xxLeft, 0, yyLeft));
      this.firstAnimalBB().width = ssLeft;
      this.firstAnimalBB().height = ssLeft;
      this.firstAnimalBB().horizontalFlip = this.cell().getItem().habitat.flipLeftBillboard == 1;
      this.secondAnimalBB().setOffset(Vertex.make(xxRight, 0, yyRight));
      this.secondAnimalBB().width = ssRight;
      this.secondAnimalBB().height = ssRight;
      this.secondAnimalBB().horizontalFlip = this.cell().getItem().habitat.flipRightBillboard == 1;

      StormHashMap itemView = this.cell().getItem().itemView;

      // With 4 or more animals both slots use baby textures.
      if (this.numberOfAnimals == 2) { // two adults
        animationTexturesLeft = itemView.getArray("animalAnimationTextures");
        animationTexturesRight = itemView.getArray("animalAnimationTextures");
      } else if (this.numberOfAnimals == 3) { // baby on the left, adult on the right
        animationTexturesLeft = itemView.getArray("babyAnimalAnimationTextures");
        animationTexturesRight = itemView.getArray("animalAnimationTextures");
      } else { // babies on both sides
        animationTexturesLeft = itemView.getArray("babyAnimalAnimationTextures");
        animationTexturesRight = itemView.getArray("babyAnimalAnimationTextures");
      }
    }

    // Left and right slots use independent timers, indexes 0 and 1, so their frames advance
    // separately.
    animationFrameIdLeft = 0;
    if (GameContext.instance().nowAsDouble() > this.animationStartTime) {
      animationFrameIdLeft = this.animationFrameId(0);
    }

    if (animationFrameIdLeft != this.currentFrameIdArray[0] || forceUpdate) {
      if (animationFrameIdLeft >= animationTexturesLeft.size()) {
        animationFrameIdLeft = 0;
      }

      if (animationFrameIdLeft > 0 && !this.preloadDone) {
        if (!this.preloadStarted) {
          this.preloadAnimationTextures();
        }
        animationFrameIdLeft = 0;
      }
      String textureFile = (String) animationTexturesLeft.get(animationFrameIdLeft);
      this.firstAnimalBB().setTextureFile(textureFile);
    }
    this.currentFrameIdArray[0] = animationFrameIdLeft;

    animationFrameIdRight = 0;
    if (GameContext.instance().nowAsDouble() > this.animationStartTime) {
      animationFrameIdRight = this.animationFrameId(1);
    }
    if (animationFrameIdRight != this.currentFrameIdArray[1] || forceUpdate) {
      if (animationFrameIdRight >= animationTexturesRight.size()) {
        animationFrameIdRight = 0;
      }

      if (animationFrameIdRight > 0 && !this.preloadDone) {
        if (!this.preloadStarted) {
          this.preloadAnimationTextures();
        }
        animationFrameIdRight = 0;
      }

      String textureFile = (String) animationTexturesRight.get(animationFrameIdRight);
      this.secondAnimalBB().setTextureFile(textureFile);
    }

    // doneAnimatingFrame follows only the left slot: a drop means its cycle wrapped and sets -1,
    // otherwise an active value tracks the left frame.
    if (this.doneAnimatingFrame > animationFrameIdLeft) {
      this.doneAnimatingFrame = -1;
    } else if (this.doneAnimatingFrame >= 0) {
      this.doneAnimatingFrame = animationFrameIdLeft;
    }

    // Sum is negative only when the left slot is done (-1) and the right slot is on frame 0, so
    // animation stops only when both are idle; unlike the single-animal case this is not tied to
    // the device class.
    if (this.doneAnimatingFrame + animationFrameIdRight < 0) { // only reset when both are done
      this.runAnimalAnimation = false;
      this.doneAnimatingFrame = -1;
    }

    this.currentFrameIdArray[1] = animationFrameIdRight;
  }

  private void updateAnimalAnimation() {
    boolean forceUpdate = false;

    // Nothing is animated while the cell is being placed or is a phantom.
    boolean isAdding = this.cell().isBeingAdded();
    boolean isPurchased = this.cell().phantom;

    if (isAdding || isPurchased) {
      return;
    }

    int aNumber = 0;
    // The first update uses the numberOfAnimals(true) overload; later updates use the plain one.
    if (this.lastCallTime == 0) {
      aNumber = this.cell().numberOfAnimals(true);
    } else {
      aNumber = this.cell().numberOfAnimals();
    }

    // amount of animals changed. need to update the textures, regardless if we want animation played there
    if (aNumber != this.numberOfAnimals) {
      this.numberOfAnimals = aNumber;
      forceUpdate = true;
      this.runAnimalAnimation = true;
    }

    // High-end devices update every refresh; others only while runAnimalAnimation is set.
    if (this.numberOfAnimals == 0
        || (!this.runAnimalAnimation && GameContext.instance().isHighEndDevice() == 0)) {
      return;
    }

    // Any count of 2 or more goes to the two-billboard layout.
    if (this.numberOfAnimals == 1) {
      this.updateOneAnimalBB(forceUpdate);
    } else {
      this.updateMultiAnimalsBBs(forceUpdate);
    }
  }

  public void updateColor() {
  }

  public void selfRefresh() {
    // keep animating while an animation cycle is in progress
    if (this.doneAnimatingFrame >= 0) {
      this.runAnimalAnimation = true;
    }

    // Work is done on high-end devices, during an animation, or when more than 1 unit of now() has
    // passed since the last update, so idle low-end cells refresh rarely.
    if (GameContext.instance().isHighEndDevice() == 1 || this.runAnimalAnimation
        || (GameContext.instance().now() - this.lastCallTime) > 1) {
      this.updateAnimalAnimation();
      super.selfRefresh();
      this.lastCallTime = GameContext.instance().now();
    }
  }

  /**
   * Adds the visible animal billboards after the inherited ones; the caller's array must have room
   * for up to two more entries.
   */
  public int billboardList(BillboardPrimitive[] list) {
    int count = super.billboardList(list);

    if (this.firstAnimalBB != null && !this.firstAnimalBB.isHidden()) {
      list[count++] = this.firstAnimalBB;
    }

    if (this.secondAnimalBB != null && !this.secondAnimalBB.isHidden()) {
      list[count++] = this.secondAnimalBB;
    }

    return count;
  }
}

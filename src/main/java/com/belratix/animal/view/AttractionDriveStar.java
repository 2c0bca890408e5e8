/*
 * Drives the billboards drawn over an attraction cell: an adult or baby animal sprite, a feed
 * status icon, and up to three digit sprites showing how many animals live there. refresh() runs
 * updateNumbers() and then updateAnimal(), which reads the count updateNumbers() stored, before
 * the base refresh, and skips both while the cell is under construction. Billboards are built
 * lazily by their accessor methods, released in dealloc(), and reported by billboardList() in
 * fixed slots after the base list. Digit sprites blow out with a bouncing NumberAnimation when the
 * count changes and return to their rest offset when it ends.
 */
package com.belratix.animal.view;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.AnimatedBillboardPrimitive;
import com.belratix.dolphin.view.BillboardAnimation;
import com.belratix.dolphin.view.MultiPhaseItemDriveStar;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Drive star controller for an attraction, which can have a colony of animals
 * and a baby animal.
 */
public class AttractionDriveStar extends MultiPhaseItemDriveStar {
    /** The attraction's adult animal. */
    private AnimatedBillboardPrimitive animalBB;
    /** The baby animal. */
    private AnimatedBillboardPrimitive babyAnimalBB;
    /** List of numbers to show above an attraction with a colony of animals. */
    private List<NumberBillboardPrimitive> numberBBs;

    /** Whether the attraction can be fed. */
    protected boolean canFeed = false;
    /** Current number of animals shown. */
    protected int numberOfAnimals = -1;

    /** The interval (in seconds) between the frames of an animal. */
    private static final float DEFAULT_ANIMAL_FRAME_INTERVAL = 0.4f;
    /**
     * The variation of the interval (in seconds) between the frames of an
     * animal.
     */
    private static final int FRAME_INTERVAL_VARIATION = 0;

    /** The width of the digit billboard. */
    private static final float DIGIT_BB_WIDTH = 0.2f;
    /** The height of the digit billboard. */
    private static final float DIGIT_BB_HEIGHT = 0.4f;
    /** The amount of the spacing between the digits. */
    private static final float DIGIT_BB_SPACING = 0.13f;
    /** The scale adjustment for the digit image to look right. */
    private static final float DIGIT_BB_SCALE = 1.2f;
    /** The multiplier to the final scale when the number blows out. */
    private static final float NUMBER_BLOW_OUT_SCALE = 2.0f;
    /** The time (in seconds) the number stays blown out. */
    private static final float NUMBER_BLOW_OUT_TIME = 3.0f;

    public AttractionDriveStar(DriveModel model) {
        super(model);
    }

    /**
     * Releases each billboard this star built and nulls its field, so the lazy accessors would
     * build fresh ones if called again; the base release runs last.
     */
    @Override
    public void dealloc() {
        if (animalBB != null) {
            animalBB.dealloc();
            animalBB = null;
        }

        if (babyAnimalBB != null) {
            babyAnimalBB.dealloc();
            babyAnimalBB = null;
        }

        if (numberBBs != null) {
            for (BillboardPrimitive b : numberBBs) {
                b.dealloc();
            }
            numberBBs = null;
        }

        super.dealloc();
    }

    /**
     * Builds the adult sprite on first call and returns the same one until dealloc() or
     * updateAnimal() drops it. Its frames come from the item's itemView under
     * animalAnimationTextures; with no itemView no animation is attached.
     */
    public AnimatedBillboardPrimitive animalBB() {
        if (animalBB == null) {
            animalBB = new AnimatedBillboardPrimitive(this);
            animalBB.priority = 4;
            Vertex offset =
                    Vertex.make(0, 0,
                            0);
            animalBB.setOffset(offset);
            animalBB.setLayer(100);

            StormHashMap billboardData = cell().getItem().itemView;
            if (billboardData != null) {
                AnimalAnimation animation = new AnimalAnimation();
                animation.setTextures(billboardData
                        .getArray("animalAnimationTextures"));
                animalBB.animate(animation);
            }
        }
        return animalBB;
    }

    /**
     * Same lazy build as animalBB() but with priority 5 and the babyAnimalAnimationTextures
     * frames.
     */
    public AnimatedBillboardPrimitive babyAnimalBB() {
        if (babyAnimalBB == null) {
            babyAnimalBB = new AnimatedBillboardPrimitive(this);
            babyAnimalBB.priority = 5;
            Vertex offset =
                    Vertex.make(0, 0,
                            0);
            babyAnimalBB.setOffset(offset);
            babyAnimalBB.setLayer(100);

            StormHashMap billboardData = cell().getItem().itemView;
            if (billboardData != null) {
                AnimalAnimation animation = new AnimalAnimation();
                animation.setTextures(billboardData
                        .getArray("babyAnimalAnimationTextures"));
                babyAnimalBB.animate(animation);
            }
        }
        return babyAnimalBB;
    }

    /**
     * Creates three digit sprites at once, one per decimal place, which caps the shown count at
     * three digits; each starts hidden.
     */
    public List<NumberBillboardPrimitive> numberBBs() {
        if (numberBBs == null) {
            numberBBs = new ArrayList<NumberBillboardPrimitive>();
            numberBBs.add(new NumberBillboardPrimitive(this));
            numberBBs.add(new NumberBillboardPrimitive(this));
            numberBBs.add(new NumberBillboardPrimitive(this));
        }
        return numberBBs;
    }

    @Override
    public void updateStatus() {
        // Short-circuit order matters: checkCanFeed() runs only when the cell is not in
        // preparation and sets up the feed icon as a side effect, and checkCanHarvest() is not
        // asked when feeding is possible. Only when all three are false does the icon get the
        // empty texture.
        if (!checkIsInPreparation() && !checkCanFeed() && !checkCanHarvest()) {
            statusBillboard().setTextureFile("empty");
        } else {
            statusBillboard().setHidden(!showStatus());
        }
    }

    public boolean checkCanFeed() {
        if (cell().canFeed()) {
            BillboardPrimitive status = statusBillboard();

            // canFeed latches the change from not feedable to feedable, so texture, size and
            // offset from the statusFeed data and the item's status offsets are loaded once per
            // change, while the icon is unhidden on every feedable call.
            if (!canFeed) {
                canFeed = true;
                StormHashMap dictionary = GameContext.instance().driveStarData
                        .getDictionary("statusFeed");
                String fileName = dictionary.getString("texture");
                status.width = dictionary.getFloat("width");
                status.height = dictionary.getFloat("height");
                StormHashMap itemDictionary = cell().getItem().itemView
                        .getDictionary("status");
                float xOffset = itemDictionary.getFloat("offsetX");
                float yOffset = itemDictionary.getFloat("offsetZ");
                // The item's offsetZ goes into the third coordinate, so the icon shifts in x and z
                // with the middle coordinate left at zero.
                Vertex offset = Vertex.make(0 + xOffset, 0, 0 + yOffset);
                status.setOffset(offset);

                status.setTextureFile(fileName);
            }
            status.setHidden(false);
        } else {
            // Clearing the flag lets the next feedable call reload the icon settings; the icon
            // itself is not hidden here.
            canFeed = false;
        }

        return canFeed;
    }

    /**
     * Shows the number of animals when it changes.
     */
    public void updateNumbers() {
        if (cell().getItem().isAnimal()) {
            int changedNumber = cell().numberOfAnimals();

            if (changedNumber != numberOfAnimals) {
                // numberOfAnimals starts at -1, so the first count seen is recorded and shown
                // without the blow-out animation; later changes animate.
                boolean needAnimation = (numberOfAnimals >= 0);
                numberOfAnimals = changedNumber;
                changedNumber = numberOfAnimals;

                // Only sprites already built are hidden, so a cell with zero or one animal never
                // builds the digit sprites.
                if (numberBBs != null) {
                    for (NumberBillboardPrimitive billboard : numberBBs) {
                        billboard.setHidden(true);
                    }
                }

                // Only show the number when there is more than 1 animals
                if (numberOfAnimals > 1 && numberBBs() != null) {
                    // Calculate the digits to show
                    int digits[] = new int[3];
                    // Digits are taken least significant first: 25 gives digits[0] = 5, digits[1]
                    // = 2 and i = 2, so sprite 0 shows the ones digit.
                    int i = 0;
                    while (changedNumber > 0) {
                        digits[i] = changedNumber % 10;
                        changedNumber = changedNumber / 10;
                        i++;
                    }

                    // Setup the billboards
                    for (int j = 0; j < i; j++) {
                        NumberBillboardPrimitive billboard = numberBBs().get(j);

                        int digitValue = digits[j];
                        StringBuilder digitStringBuilder = new StringBuilder();
                        // Locale.ENGLISH keeps the formatted digit in ASCII whatever the device
                        // locale, so digit 5 gives digit_5.s8i.
                        Formatter formatter = new Formatter(digitStringBuilder,
                                Locale.ENGLISH);
                        formatter.format("digit_%d.s8i", digitValue);
                        String textureFileName = digitStringBuilder.toString();
                        billboard.setTextureFile(textureFileName);
                        billboard.setHidden(false);
                    }

                    // Update the offsets of the billboards
                    StormHashMap itemDictionary = itemView();
                    float xOffset = itemDictionary.getFloat("offsetNumberX");
                    float yOffset = itemDictionary.getFloat("offsetNumberZ");
                    float delta = 0.156f;

                    // Sprites spread symmetrically about the item's number offset, delta apart
                    // along a diagonal that lowers x and raises z. For i = 2 middleIndex is 1,
                    // giving value -0.078 for the ones digit and +0.078 for the tens; for one
                    // digit value is 0, so it sits on the offset itself.
                    float middleIndex = (float) i / 2.0f;
                    for (int j = 0; j < i; j++) {
                        float gap = j + 0.5f;
                        float value = (gap - middleIndex) * delta;
                        NumberBillboardPrimitive billboard = numberBBs().get(j);
                        billboard.setOriginalOffset(Vertex.make(0 + xOffset
                                - value, 0, 0 + yOffset + value));
                        // On an animated change the target doubles value, so the digits spread
                        // twice as far apart while they grow to twice their size.
                        if (needAnimation) {
                            value = value * NUMBER_BLOW_OUT_SCALE;
                            billboard.animateTo(Vertex.make(0 + xOffset - value,
                                    0, 0 + yOffset + value));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void refresh() {
        if (!cell().isUnderConstruction()) {
            // Update the numbers shown for the animals
            updateNumbers();

            // Update animals in the attraction
            updateAnimal();
        }
        super.refresh();
    }

    /**
     * Picks one animal sprite: the baby whenever the cell allows it, otherwise the adult when the
     * last recorded count is positive. A count never recorded stays -1, so an item that is not an
     * animal gets no adult sprite here.
     */
    public void updateAnimal() {
        BillboardAnimation animation = null;
        if (cell().canShowBabyAnimal()) {
            // Show the baby animal instead of the adult.
            if (animalBB != null) {
                animalBB.dealloc();
                animalBB = null;
            }

            if (babyAnimalBB() != null) {
                babyAnimalBB().setHidden(false);
                animation = babyAnimalBB().getAnimation();
            }
        } else if (numberOfAnimals > 0) {
            // Show the adult animal
            if (babyAnimalBB != null) {
                babyAnimalBB.setHidden(true);
            }
            animalBB().setHidden(false);
            animation = animalBB().getAnimation();
        }

        if (animation != null) {
            GameActivity gvc = CallCenter.getGameActivity();
            // Game activity modes 10 and 8 stop the chosen animation; every other mode starts it.
            if (gvc.mode != 10
                    && gvc.mode != 8) {
                animation.start();
            } else {
                animation.stop();
            }
        }
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        BillboardPrimitive array[] = super.billboardList();
        // The result has a fixed length: the base list, two animal slots and one slot per digit
        // sprite, with null in any empty slot, so 3 base entries and built digits give 8 entries.
        BillboardPrimitive newArray[] = new BillboardPrimitive[array.length + 2
                + (numberBBs != null ? numberBBs.size() : 0)];
        int i = 0;

        for (BillboardPrimitive item : array) {
            newArray[i++] = item;
        }
        // The adult slot is filled whenever the sprite exists, even hidden, while the baby and
        // digit slots are filled only when visible.
        if (animalBB != null) {
            newArray[i++] = animalBB;
        } else {
            newArray[i++] = null;
        }
        if (babyAnimalBB != null && !babyAnimalBB.isHidden()) {
            newArray[i++] = babyAnimalBB;
        } else {
            newArray[i++] = null;
        }
        if (numberBBs != null) {
            for (BillboardPrimitive item : numberBBs) {
                if (!item.isHidden()) {
                    newArray[i++] = item;
                } else {
                    newArray[i++] = null;
                }
            }
        }

        return newArray;
    }

    /**
     * Animation for the animal. The interval between frames may have some
     * random variance.
     */
    static class AnimalAnimation extends BillboardAnimation {
        private List<?> textures;

        public AnimalAnimation() {
            repeat = true;
        }

        /**
         * Duration is recomputed only when a different list is set, as frame interval times frame
         * count in milliseconds. With FRAME_INTERVAL_VARIATION at 0 the random term vanishes, so 5
         * frames give 0.4 * 5 = 2.0 seconds, or 2000 ms; a null list gives 0.
         */
        public void setTextures(List<?> value) {
            if (textures != value) {
                textures = value;
                if (textures != null) {
                    duration = (Math.random() * FRAME_INTERVAL_VARIATION * 2.0
                            + DEFAULT_ANIMAL_FRAME_INTERVAL - FRAME_INTERVAL_VARIATION)
                            * value.size();
                    duration = duration * 1000;
                } else {
                    duration = 0;
                }
            }
        }

        @Override
        public String texture() {
            String asset = null;

            // interpolate maps linearly onto the frames: 0.5 with 5 frames picks index 2. A value
            // at or above 1.0 would index past the end, so it wraps to frame 0, and zero or
            // negative values also show frame 0; an empty or null list yields null.
            if (textures != null && textures.size() > 0) {
                int index = 0;
                if (interpolate > 0.0) {
                    index = (int) (interpolate * textures.size());
                    if (index >= textures.size()) {
                        index = 0;
                    }
                }
                asset = textures.get(index).toString();
            }
            return asset;
        }

        @Override
        public boolean shouldHaveRandomDelay() {
            return true;
        }

    }

    /**
     * Animation for the number to blow out from the attraction, grows to the
     * max size, bounces, and shrinks to disappear.
     */
    static class NumberAnimation extends BillboardAnimation {
        public double blowOutInterval;
        public double blowStateInterval;
        public double shrinkInterval;

        private float initVelocity;
        private float initInterpolate;
        private float currentVelocity;
        private float gravity;
        private float bounceTime;

        /**
         * Each start resets the bounce: rest position, zero velocity, no bounce yet, and gravity
         * 35 in phase units per blow-out interval squared.
         */
        @Override
        public void startWith(BillboardPrimitive newBillboard) {
            super.startWith(newBillboard);
            initInterpolate = 0.0f;
            initVelocity = 0.0f;
            currentVelocity = 0.0f;
            gravity = 70.0f / 2.0f;
            bounceTime = 0.0f;
        }

        @Override
        public void update() {
            if (startTime != Long.MAX_VALUE) {
                long lapsedTime = System.currentTimeMillis() - startTime;
                if (lapsedTime <= blowOutInterval) {
                    // t is time since the last bounce measured in blow-out intervals, and
                    // interpolate follows a falling-body curve. From rest it is 17.5 t squared,
                    // reaching 1 at t of about 0.239, about 191 ms into an 800 ms blow-out.
                    double t = (lapsedTime - bounceTime) / blowOutInterval;
                    interpolate = initInterpolate + initVelocity * t
                            + 0.5 * gravity * t * t;
                    currentVelocity = (float) (initVelocity + gravity * t);
                    // At the top the motion reverses at half speed: about 8.37 becomes -4.18, so
                    // interpolate dips to about 0.75 and returns to 1 after roughly another 191
                    // ms, and the next bounce is half as long.
                    if (interpolate >= 1.0) {
                        interpolate = 1.0;
                        initVelocity = (float) (-currentVelocity / 2.0);
                        initInterpolate = 1.0f;
                        bounceTime = lapsedTime;
                    }
                } else if (lapsedTime <= (blowOutInterval + blowStateInterval)) {
                    interpolate = 1.0;
                } else if (lapsedTime <= (blowOutInterval + blowStateInterval + shrinkInterval)) {
                    // Shrinks linearly from 1 to 0: 400 ms into an 800 ms shrink gives 0.5.
                    interpolate = 1.0 - (lapsedTime - blowOutInterval - blowStateInterval)
                            / shrinkInterval;
                } else {
                    interpolate = 0.0f;
                }
            }
        }

        /**
         * Ends once all three phases have passed, 800 + 3000 + 800 = 4600 ms with the millisecond
         * values animateTo() sets.
         */
        @Override
        public boolean hasEnded() {
            return System.currentTimeMillis() - startTime >= blowOutInterval
                    + blowStateInterval + shrinkInterval;
        }
    }

    /**
     * Billboard object for showing number. Because the number is animated, its
     * original offset must be stored.
     */
    static class NumberBillboardPrimitive extends AnimatedBillboardPrimitive {
        private Vertex originalOffset;

        public NumberBillboardPrimitive(DriveStar newDriveStar) {
            super(newDriveStar);
            priority = 7;
            width = DIGIT_BB_WIDTH;
            height = DIGIT_BB_HEIGHT;
            setHidden(true);
            setLayer(100);
            setScale(Vertex.make(DIGIT_BB_SCALE, DIGIT_BB_SCALE, 0));
        }

        /**
         * Keeps the rest position that animationEnded() restores after a blow-out, and places the
         * sprite there now.
         */
        public void setOriginalOffset(Vertex offsetValue) {
            originalOffset = Vertex.make(offsetValue);
            setOffset(offsetValue);
        }

        public void animateTo(Vertex offsetValue) {
            // A running blow-out is dropped and animationEnded() is called by hand, so the new one
            // starts from the rest offset, size and layer rather than a mid-animation state.
            if (getAnimation() != null) {
                setAnimation(null);
                animationEnded();
            }

            setLayer(1150);
            NumberAnimation numberAnimation = new NumberAnimation();
            numberAnimation.targetOffset.set(offsetValue);
            numberAnimation.targetWidth = DIGIT_BB_WIDTH
                    * NUMBER_BLOW_OUT_SCALE;
            numberAnimation.targetHeight = DIGIT_BB_HEIGHT
                    * NUMBER_BLOW_OUT_SCALE;
            numberAnimation.blowOutInterval = 0.8f * 1000;
            numberAnimation.blowStateInterval = NUMBER_BLOW_OUT_TIME * 1000;
            numberAnimation.shrinkInterval = 0.8f * 1000;
            animate(numberAnimation);
        }

        @Override
        public void animationStarted() {
            // Do nothing
        }

        /**
         * Restores the rest offset, base size and layer 100, undoing what animateTo() changed;
         * animateTo() also calls it directly when replacing an animation.
         */
        @Override
        public void animationEnded() {
            setOffset(originalOffset);
            width = DIGIT_BB_WIDTH;
            height = DIGIT_BB_HEIGHT;
            setLayer(100);
        }
    }
}

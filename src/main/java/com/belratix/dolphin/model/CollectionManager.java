package com.belratix.dolphin.model;

import com.belratix.animal.view.CollectionFoundDialogView;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;

import java.util.Random;

/**
 * Collectible drops: each queued action may find one collection part, drawn from GameContext.ensemblePartFrequencies
 * ({"<part item id>": chance per action, 0..1}); the find rides on the event as collectionItemId. A find on the home
 * board shows on the game screen (CollectionFoundDialogView), which puts the part in storage.
 */
public class CollectionManager {
    private static CollectionManager instance;

    private final Random random = new Random();

    public static synchronized CollectionManager instance() {
        if (instance == null) {
            instance = new CollectionManager();
        }
        return instance;
    }

    public void selectCollectibleItem(ChangeEvent changeEvent) {
        StormHashMap chances = GameContext.instance().ensemblePartFrequencies;
        if (chances == null || changeEvent.collectionItemId != 0) {
            return;
        }
        float draw = random.nextFloat();
        float cumulative = 0;
        for (String itemId : chances.keySet()) {
            cumulative += chances.getFloat(itemId);
            if (draw < cumulative) {
                changeEvent.collectionItemId = Integer.parseInt(itemId);
                if (GameContext.instance().isCurrentBoardHome()) {
                    showFound(changeEvent.collectionItemId);
                }
                return;
            }
        }
    }

    private static void showFound(final int itemId) {
        RootAppBase.runOnUiThread(new Runnable() {
            public void run() {
                new CollectionFoundDialogView(CallCenter.getGameActivity(), itemId).show();
            }
        });
    }
}

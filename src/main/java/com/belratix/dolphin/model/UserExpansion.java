package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

/** An expansion the player bought (Board.userExpansions): built once its maturity has passed or it was finished early. */
public class UserExpansion extends ModelObject {
    public int expansionId;
    public int startTime;
    /** Bit 2: finished early with favor points. */
    public int flags;

    public Expansion expansion() {
        return (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
    }

    /** Gems to finish it now: one a started hour left, at least one. */
    public int getFertilizeCost() {
        Expansion expansion = expansion();
        // An unknown expansion counts as having no time left.
        int left = expansion == null ? 0 : startTime + expansion.maturity - GameContext.instance().now();
        // Rounds up per started hour: 5400 s left gives (5400 + 3599) / 3600 = 2 gems, and 0 or
        // less gives the minimum of 1.
        return Math.max(1, (left + 3599) / 3600);
    }

    public boolean isComplete() {
        Expansion expansion = expansion();
        // An expansion is complete when it was finished early, is unknown, has no maturity, or its
        // maturity has passed.
        return (flags & 2) != 0 || expansion == null || expansion.maturity <= 0
                || GameContext.instance().now() >= startTime + expansion.maturity;
    }
}

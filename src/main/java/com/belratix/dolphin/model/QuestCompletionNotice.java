package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** A quest the player has completed, to show with its rewards. */
public class QuestCompletionNotice extends DisplayNotice {
    public Quest quest;
}

package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** A new quest to show the player (only while it is new). */
public class QuestIntroNotice extends DisplayNotice {
    public Quest quest;
}

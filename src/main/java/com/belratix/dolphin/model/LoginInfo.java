package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** This login's daily bonus: shown once while both cash values are positive (bonusCash is then zeroed). */
public class LoginInfo extends ModelObject {
    public int bonusCash;
    public int baseBonusCash;
    /** Consecutive days of play, from 1. */
    public int dailyBonusCount;
}

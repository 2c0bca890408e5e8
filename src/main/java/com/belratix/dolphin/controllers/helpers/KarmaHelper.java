package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.GameContext;

import java.util.List;

/** Karma points to karma level: the number of the server's karma thresholds (GameContext.karmaList) reached. */
public class KarmaHelper {
    public static int getKarmaLevel(int karmaAmount) {
        List<Object> thresholds = GameContext.instance().karmaList;
        int level = 0;
        if (thresholds != null) {
            for (Object threshold : thresholds) {
                if (threshold instanceof Number && karmaAmount >= ((Number) threshold).intValue()) {
                    level++;
                }
            }
        }
        return level;
    }
}

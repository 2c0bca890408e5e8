package com.belratix.dolphin.model;

/** Which board the game shows: the player's own, a visited neighbour's, a rival's, or an RPG area / arena. */
public enum CurrentBoardType {
    Home, Foreign, Rival, RpgArea, Arena
}

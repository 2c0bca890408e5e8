package com.belratix.dolphin.controllers;

/** Told by the game controller when server data of the name it registered for has been updated. */
public interface PostGameDataUpdateDelegate {
    void gameDataDidUpdate(String updatedDataName);
}

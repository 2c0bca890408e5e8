package com.belratix.base;

/** Receives the answer of a game server call; the result is null when the call failed. */
public interface StormApiRequestDelegate {
    void apiCalledWithResult(StormHashMap result);
}

package com.beltetor.sdk;

/** Stand-in for the GetJar SDK's connection callbacks: told when the client has connected to GetJar. */
public interface GetjarConnectionCallbacks {
    void onConnected();
}

package com.beltetor.sdk.comm;

/** Stand-in for the GetJar SDK's connection context to GetJar's servers (never used to connect here). */
public class CommContext {
}

package com.beltetor.sdk;

/** Stand-in for the GetJar SDK's licence of an unmanaged product (none is ever granted here). */
public class GetjarLicense {
}

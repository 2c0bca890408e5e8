package com.belratix.dolphin.model;

/** Base of the app's state-sync manager (the periodic upload itself is AppBase.saveFarmStateToServer()). */
public class UserStateSyncManagerBase {
}

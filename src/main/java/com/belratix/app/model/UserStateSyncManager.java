package com.belratix.app.model;

import com.belratix.dolphin.model.UserStateSyncManagerBase;

/**
 * This is the app's version of the UserStateSyncManager
 */
public class UserStateSyncManager extends UserStateSyncManagerBase
{
}

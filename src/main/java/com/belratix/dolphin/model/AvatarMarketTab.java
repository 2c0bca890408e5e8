package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A tab of the avatar shop (GameContext.avatarMarketTabs). */
public class AvatarMarketTab extends ModelObject {
}

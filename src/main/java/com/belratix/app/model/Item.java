/*
 * Allows watering only for animal items, then defers to AnimalItem's own rule.
 */
package com.belratix.app.model;

import com.belratix.animal.model.AnimalItem;

public class Item extends AnimalItem
{
	public boolean canWater()
	{
		// Non-animal items can never be watered, whatever the superclass would allow.
		if (!isAnimal())
		{
			return false;
		}
		else
		{
			return super.canWater();
		}
	}
}

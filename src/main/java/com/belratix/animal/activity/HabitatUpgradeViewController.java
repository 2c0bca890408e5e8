/*
 * Declares an empty subclass whose behavior comes entirely from S8Activity, unchanged.
 */
package com.belratix.animal.activity;

import com.belratix.dolphin.activity.S8Activity;

public class HabitatUpgradeViewController extends S8Activity 
{
    
}

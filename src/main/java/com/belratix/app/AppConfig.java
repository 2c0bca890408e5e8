/*
 * Holds app-wide constants (log tag, OS string, server host, logging switches, content CDN
 * version) and an init routine. init runs the base setup, then switches on three feature flags in
 * the ConfigManager singleton. It also stores the CDN version there and maps serialization names
 * to model classes in the inherited nameClassMap.
 */
package com.belratix.app;

import android.os.Build;

import com.belratix.animal.model.CrossBreeding;
import com.belratix.animal.model.Habitat;
import com.belratix.animal.model.UserAnimal;
import com.belratix.animal.model.UserAttraction;
import com.belratix.animal.model.UserPen;
import com.belratix.animal.model.UserSlot;
import com.belratix.animal.model.ZooRating;
import com.belratix.app.model.Attraction;
import com.belratix.base.ConfigManager;
import com.belratix.dolphin.AppConfigBase;

public class AppConfig extends AppConfigBase {
	public static final String LOG_TAG = "Storm8";
	public static final String OS_NAME = "Android";
	public static final String OS_VERSION = OS_VERSION();

	/**
	 * Builds "<sdk>_<release>", and an SDK level below 10 becomes "0". For example, SDK 9 with
	 * release 2.3 gives "0_2.3", and SDK 19 with release 4.4 gives "19_4.4".
	 */
	private static String OS_VERSION () {
		String sdk = Build.VERSION.SDK_INT < 10 ? "0" : "" + Build.VERSION.SDK_INT;
		return sdk +"_" + Build.VERSION.RELEASE;
	}

	
	
	public static final float  zoomModifier =  .65f;
	
	
	
	
	public static final String MEMORY = "Memory";

	public static final boolean MEM_USAGE_LOGGING = false;

	public static final boolean IAP_LOGGING = false;
	public static final boolean MUSIC_LOGGING = false;

	public static final boolean INFO_LOGGING = false;
	public static final boolean INPUT_LOGGING = false;
	public static final boolean GL_LOGGING = false;
	public static final boolean ACTION_LOGGING = false;
	public static final boolean TIME_LOGGING = false;
	public static final boolean API_LOGGING = false;
	
	public static final boolean C2DM_LOGGING = false;
	

	public static final String BASE_HOST = "game-server.example";

	
	public static final boolean ARTIST_BUILD = false;
	// By default mobile payment is turned on
	public static boolean ENABLE_IAP = true;

	/**
	 * Not final, so this value can be replaced at runtime.
	 */
	public static String MARKET_SOURCE = "androidmarket";


	public static final boolean ENABLE_TOAST = false;

	public static final String EMULATOR_UDID = "200142d4efd4c87b";

	public static final boolean IS_QA = false;

	/**
	 * This is the default content CDN version
	 */
	public static final String CLIENT_CONTENT_CDN_VERSION = "1020";
	
	
	
	public static void init() {
		// Base setup runs first, and the app-specific flags and name mappings are added after it.
		AppConfigBase.init();
		
		
		
		
		
		ConfigManager config = ConfigManager.instance();
		
		config.turnOn("USE_BLOCK_EXPANSION");
		config.turnOn("NEW_ITEM_MOVE_MODE");
		config.turnOn("MARKET_TAB_SWITCH");
		// The CDN version is passed under the key of the same name, so anything reading this value
		// sees it as the string "1020".
		config.setValue("CLIENT_CONTENT_CDN_VERSION",AppConfig.CLIENT_CONTENT_CDN_VERSION);
		
		
		// set the name class map for serialization
		nameClassMap.put("Attraction", Attraction.class);
		nameClassMap.put("CrossBreeding", CrossBreeding.class);
		nameClassMap.put("Habitat", Habitat.class);
		nameClassMap.put("UserAnimal", UserAnimal.class);
		nameClassMap.put("UserAttraction", UserAttraction.class);
		nameClassMap.put("UserSlot", UserSlot.class);
		nameClassMap.put("UserPen", UserPen.class);
		nameClassMap.put("ZooRating", ZooRating.class);
	}
	
}

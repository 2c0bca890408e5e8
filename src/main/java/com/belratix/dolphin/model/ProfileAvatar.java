/*
 * Holds a profile avatar as a JSON object that maps slot names to item ids stored as strings, plus
 * a gender entry. profileAvatarFromJson builds instances, using the default avatar for empty input
 * and an empty object for unparsable input. Edits go through setItem and setGender.
 * unpurchasedItems and undoUnpurchasedItems check worn items against board storage, and the undo
 * reverts paid, unowned slots to the user's saved avatar. updateUserInfoAvatar pushes the result
 * to the profile and reports each changed slot to the quest manager.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.S8Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAvatar {
    public static final String AVATAR_JSON_BODY = "body";
    public static final String AVATAR_JSON_TOP = "top";
    public static final String AVATAR_JSON_BOTTOM = "bottom";
    public static final String AVATAR_JSON_SHOES = "shoes";
    public static final String AVATAR_JSON_RIGHT_ACCESSORY = "rightAccessory";
    public static final String AVATAR_JSON_LEFT_ACCESSORY = "leftAccessory";
    public static final String AVATAR_JSON_HAIR = "hair";
    public static final String AVATAR_JSON_EYES = "eyes";
    public static final String AVATAR_JSON_MOUTH = "mouth";
    public static final String AVATAR_JSON_GENDER = "gender";

    public static final String AVATAR_JSON_UPPER_ACCESSORY = "upperAccessory";
    public static final String AVATAR_JSON_FACE_ACCESSORY = "faceAccessory";

	/**
	 * Never null after construction. All reads use opt calls, so a missing key yields an empty
	 * string or 0 instead of an exception.
	 */
	private JSONObject jsonData;

	/**
	 * Key groups compared by equals; any other key in the JSON is ignored there.
	 */
	private static final String[] nonLocations = {AVATAR_JSON_GENDER};
	private static final String[] bodyLocations = {AVATAR_JSON_HAIR, AVATAR_JSON_EYES, AVATAR_JSON_MOUTH, AVATAR_JSON_BODY};
	private static final String[] clothingLocations = {AVATAR_JSON_SHOES, AVATAR_JSON_BOTTOM, AVATAR_JSON_TOP, AVATAR_JSON_LEFT_ACCESSORY, AVATAR_JSON_RIGHT_ACCESSORY, AVATAR_JSON_UPPER_ACCESSORY, AVATAR_JSON_FACE_ACCESSORY};

	static {
		Arrays.sort(bodyLocations);
		Arrays.sort(clothingLocations);
	}
	
	public static ProfileAvatar profileAvatarFromJson(String json) {
		return new ProfileAvatar(json);
	}

	private ProfileAvatar(String json) {
		if (json == null || json.length() == 0) {
			GameContext gcontext = GameContext.instance();
			json = gcontext.appConstants.defaultAvatar;
		}
		
		if (json != null) {
			try {
				jsonData = new JSONObject(json);
			} catch (JSONException e) {
				Log.e("Storm8", "ProfileAvatar: avatar json string is in invalid format - " + json);
			}			
		}
		
		// Covers both a null default avatar and a parse failure, so the other methods use jsonData
		// without null checks.
		if (jsonData == null) {
			jsonData = new JSONObject();
		}
	}

	public String JSONFragment() {
		return jsonData.toString();
	}
	
	/**
	 * Compares the item id, as a string, with the value of every key, gender included. An avatar
	 * with hair set to "42" wears item 42, whatever the slot.
	 */
	public boolean isWearingItem(Item item) {
		String itemId = String.valueOf(item.id);
		
    	for (Iterator<?> i = jsonData.keys(); i.hasNext();) {
    		String k = i.next().toString();
    		String s = jsonData.optString(k);
    		if (itemId.equals(s)) {
    			return true;
    		}
    	}
    	
    	return false;
	}
	
    /**
     * A missing or non-numeric slot gives id 0, which is passed to Item.loadById unchanged.
     */
    public Item itemForKey(String key) {       
        int itemId = jsonData.optInt(key);
        return Item.loadById(itemId);
    }

	/**
	 * Returns false and changes nothing only when a null item would empty a slot listed in the
	 * app's mandatory locations. Otherwise it removes or stores the id and returns true, even if
	 * put throws.
	 */
	public boolean setItem(String key, Item item) {
    	if (item == null) {
    		GameContext gcontext = GameContext.instance();
    		List<String> mandatoryAvatarItemLocations = gcontext.appConstants.mandatoryAvatarItemLocations;
    		if (mandatoryAvatarItemLocations != null && mandatoryAvatarItemLocations.contains(key)) {
	    		return false;
    		}
    		
    		jsonData.remove(key);
    	} else {		
        	try {
        		jsonData.put(key, String.valueOf(item.id));
        	} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return true;
    }
    
	public String gender() {
		String gender = jsonData.optString(AVATAR_JSON_GENDER, null);
		if (gender == null) {
			gender = "female";
		}
		return gender;
	}
	
	public void setGender(String gender) {
		try {
			jsonData.put(AVATAR_JSON_GENDER, gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects worn items with no copy in board storage that cost cash or favor; free items are
	 * left out even when not owned.
	 */
	public ArrayList<Item> unpurchasedItems() {
		ArrayList<Item> items = new ArrayList<Item>();
		
		BoardManager boardManager = BoardManager.instance();
		
		for (Iterator<?> i = jsonData.keys(); i.hasNext();) {
    		String k = i.next().toString();
    		
    		int itemId = jsonData.optInt(k);
    		
    		int n = boardManager.numberOfItemsInStorage(itemId);
    		
    		if (n==0) {
    			Item item = Item.loadById(itemId);
    			if (item != null) {
    				if (item.cost > 0 || item.favorCost > 0) {
    					items.add(item);
    				}  					
    			}
    		}
    	}
		
		return items;
	}
	
	public void undoUnpurchasedItems() {
		GameContext gcontext = GameContext.instance();
		ProfileAvatar oldAvatar = profileAvatarFromJson(gcontext.userInfo.avatar);
		
		JSONObject sjsonData;
		try {
			// Iterates over a copy because setItem below can remove keys from jsonData, which
			// keeps the loop independent of those removals.
			sjsonData = new JSONObject(jsonData.toString());
		} catch (JSONException e) {
			Log.e("Storm8", "ProfileAvatar: avatar json string is in invalid format - [" + jsonData.toString() + "]", e);
			return;
		}
		
		BoardManager boardManager = BoardManager.instance();
		
		for (Iterator<?> i = sjsonData.keys(); i.hasNext();) {
    		String k = i.next().toString();
    		
    		int itemId = sjsonData.optInt(k);
    		
    		int n = boardManager.numberOfItemsInStorage(itemId);
    		
    		if (n==0) {
    			Item item = Item.loadById(itemId);
    			if (item != null) {
    				if (item.cost > 0 || item.favorCost > 0) {
            			
    					// The slot gets the item from the user's saved avatar. If that lookup
    					// gives null, setItem clears the slot, unless the slot is mandatory, in
    					// which case the unowned item stays.
    					Item oldItem = oldAvatar.itemForKey(k);
    					setItem(k, oldItem);
    					
    				}  					
    			}
    		}
    	}		
	}
	
	/**
	 * Returns early when equals finds the known slots unchanged. Only keys present in this avatar
	 * are compared, so a slot removed here is not reported to the quest manager.
	 */
	public void updateUserInfoAvatar() {
		ArrayList<Item> questAvatarItems = new ArrayList<Item>();
		
        GameContext gcontext = GameContext.instance();

		UserInfo userInfo = gcontext.userInfo;
		
		ProfileAvatar oldAvatar = ProfileAvatar.profileAvatarFromJson(userInfo.avatar);
		
		if (this.equals(oldAvatar)) {
			return;
		}
		
		for (Iterator<?> i = jsonData.keys(); i.hasNext();) {
    		String k = i.next().toString();
    		
    		int oldItemId = oldAvatar.jsonData.optInt(k);
    		
    		int newItemId = jsonData.optInt(k);
    		
			
			if (oldItemId != newItemId) {
    			Item item = Item.loadById(newItemId);
    			questAvatarItems.add(item);
    		}
	    }	
		
        S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();

        // The profile is updated first, then changeAvatarItem is called once per changed slot.
        ProfileActivity.setAvatar(currentActivity, JSONFragment());
		
		for (Item item : questAvatarItems) {
			QuestManager.instance().changeAvatarItem(item);
		}		
	}

	/**
	 * Two avatars are equal when every listed key yields the same string in both; a missing key
	 * compares as an empty string.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ProfileAvatar) {
			ProfileAvatar pa = (ProfileAvatar)o;
			
			String keys[][] = {nonLocations, bodyLocations, clothingLocations};
			
			for (String key[] : keys) {
			
				for (String k : key) {
					String s1 = jsonData.optString(k);
					String s2 = pa.jsonData.optString(k);
	    		
					if (!s1.equals(s2)) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		
		return true;		
	}
}

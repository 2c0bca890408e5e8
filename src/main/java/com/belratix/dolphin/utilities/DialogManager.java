/*
 * Central singleton for game dialogs: it builds DialogViews from dictionaries, turns dialog action
 * strings into navigation or purchases, and shows offers when the user lacks cash. Dialog classes
 * are registered by simple class name and created by reflection, using the dictionary's
 * "dialogType" as the key. handleAction first lets an optional Delegate take the action, then
 * checks the action against known prefixes in order. Many of its branches store parameters in
 * CallCenter for the target page before AppBase.jumpToPage opens that page. The showDialog
 * overloads accept a dialog dictionary either directly or through an app resource key. The
 * insufficient-cash methods work out a favor-point bundle offer and show it as a RedeemDialogView.
 */
package com.belratix.dolphin.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.view.CrateResultView;
import com.belratix.dolphin.view.RedeemDialogView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DialogManager implements MessageDialogView.MessageDialogDelegate
{
    /**
     * Gets the first chance at every action in handleAction; returning true skips all built-in
     * handling.
     */
    public static interface Delegate {
        public boolean handleAction(String action);
    }
    protected Delegate delegate;
    
    public void setDelegate(Delegate dlg) {
        delegate = dlg;
    }
    
    private static DialogManager instance = null;
    
    public interface DialogBuyItemDelegate{
        void buyItemDirect(int itemId);
    }
    /**
     * When set, buyItem sends purchases here instead of to a temporary MarketActivity.
     */
    public  DialogBuyItemDelegate buyItemDelegate;
    
	/**
	 * Keys are simple class names (the part after the last dot); registering another class with
	 * the same simple name replaces the earlier entry.
	 */
	private HashMap<String, Class< ? extends DialogView>> registeredClasses = new HashMap<String, Class< ? extends DialogView>>();
	
	protected DialogManager() {
		
	}
	
	public static DialogManager instance() {
		if(instance == null) {
			instance = new DialogManager();
		}
		
		return instance;
	}
	
	/**
	 * Example: a class named a.b.FooDialog is stored under "FooDialog", which must equal the
	 * "dialogType" of the dictionaries that should create it.
	 */
	public static void registerClass(Class<? extends DialogView> klass) {
		String[] names = klass.getName().split("\\.");
		Log.d("Storm8", "register dialog "+names[names.length-1]);
		instance().registeredClasses.put(names[names.length-1], klass);
	}
	
	public Class<? extends DialogView> getClassForKey(String key) {
		return registeredClasses.get(key);
	}
	
	/**
	 * Returns null when the dialogType is not registered or construction fails. The class needs a
	 * public constructor taking only a Context, and init(dictionary) runs after construction. If
	 * init throws, the error is logged but the already constructed view is still returned.
	 */
	@SuppressWarnings("unchecked")
	public DialogView getView(Context context, StormHashMap dictionary) {
		DialogView view = null;
		
		Class c = getClassForKey(dictionary.getString("dialogType"));
        if(c != null)
        {
        	try {
        		// getConstructor throws NoSuchMethodException instead of returning null, so a
        		// missing constructor ends up in the catch.
        		Constructor<DialogView> cons = c.getConstructor(Context.class);
        		if(cons != null) {
        			view = cons.newInstance(context);
        			view.init(dictionary);
        		}
        	} catch (Exception e) {
        		Log.d("Storm8", "creating dialog \"" + dictionary.getString("dialogType")+"\" error.");
        	}
        }
        
		return view;
	}

    
	
	/**
	 * Returns false only for unrecognized actions; every matched prefix returns true, even when
	 * its arguments lead to nothing being done. The first matching prefix wins, and startsWith
	 * matching means, for example, "showOffersX" still opens the store. Numeric arguments are
	 * parsed with Integer.valueOf, which throws NumberFormatException on malformed text that is
	 * not caught here.
	 */
	@Override
	public boolean handleAction(Context context, String action) {
		if (delegate != null && delegate.handleAction(action)) {
	        // the delegate handled the action
	        return true;
	    } else if (action.startsWith("navigateToViewController:")) {
	        // Example: "navigateToViewController:SocialActivity" opens the page named
	        // "SocialActivity".
	        String vc = action.substring("navigateToViewController:".length());
	        AppBase.jumpToPage(vc,R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideOutSound);
	    } else if (action.startsWith("StormApi:buyItem:")) {
	        {
	            // Switches to the user's own board before buying, as the showMarket, plow and
	            // expansion branches also do.
	            if(GameContext.instance().isCurrentBoardForeign())
	            {
	                // return to the user's own farm first
	                CallCenter.getGameActivity().gotoMyFarm(null);
	            }
	            
	            // Buy item
	            String s = action.substring("StormApi:buyItem:".length());
	            int itemId = Integer.valueOf(s);
	            // An item id of 0 skips the purchase but still counts as handled.
	            if (itemId != 0) {
	                MarketActivity.buyItem(itemId);
	            }
	        }
	    } else if (action.startsWith("StormApi:buyCrate:")) {
	    	String s = action.substring("StormApi:buyCrate:".length());
	        // Buy Crate
	        int crateId = Integer.valueOf(s);
	        if (crateId != 0) {
	            MarketActivity.buyCrate(crateId);
	        }
	    } else if (action.startsWith("showOffers")) {
	        MarketActivity.goToFPStore(null);
	    } else if (action.startsWith("goToUrl:")) {
	    	String s = action.substring("goToUrl:".length());	        
	        try{
	            String urlString = s;
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
	            context.startActivity(intent);       
	        } catch (Exception e) {
	        	Log.d("Storm8", "loading URL="+s +" error", e);
	        }
	    } else if (action.startsWith("StormApi:buyCash:")) {
	        // The number is passed straight to buyCash; the offer built in
	        // showInsufficientCashDialogWithCashNeeded puts the favor-point count here.
	        int s = Integer.valueOf(action.substring("StormApi:buyCash:".length()));
	        MarketActivity.buyCash(s);
	    } else if (action.startsWith("navigateToMainMenuController")) {
	        AppBase.jumpToPage("MainMenuController", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	    } else if (action.startsWith("buyAllParts:")) {
	        // Example: "buyAllParts:42" splits into ["buyAllParts","42"]; parts are bought only if
	        // Item.loadById(42) finds an item.
	        String[] splitItems = action.split(":");
	        if(splitItems.length>1)
	        {
	            String itemIdString = splitItems[1];
	            int itemId = Integer.valueOf(itemIdString);
	            Item item = Item.loadById(itemId);
	            if(item!=null)
	            {
	            	ConstructableActivity.buyAllParts(itemId);
	            }
	        }
	    } else if (action.startsWith("showMarket:") || action.startsWith("buyAnimal:showMarket:")){
	        
	        if(GameContext.instance().isCurrentBoardForeign())
	        {
	            // return to the user's own farm first
	            CallCenter.getGameActivity().gotoMyFarm(null);
	        }
	        
	        boolean buyingAnimal = false;
	        if (action.startsWith("buyAnimal:")) {
	        	buyingAnimal = true;
	        	// Stripping "buyAnimal:" lets the rest be parsed exactly like a plain
	        	// "showMarket:" action.
	        	action = action.substring("buyAnimal:".length());
	        }
	        
	        // Format is "showMarket:<category>[,<subcategory>[,<key>,<id>]]". Example:
	        // "showMarket:3,1,i,57" gives category 3, subcategory 1 and item 57; subcategory stays
	        // 0 when it is left out.
	        String actionString = action.substring("showMarket:".length());
	        String[] commaSplit = actionString.split(",");
	        int category = 0;
	        int subcategory = 0;
	        if(commaSplit.length > 0)
	        {
	            category = Integer.valueOf(commaSplit[0]);//Category
	        } 
	        if(commaSplit.length > 1)
	        {
	            subcategory = Integer.valueOf(commaSplit[1]);//Subcategory
	        }
	        
	        // Check if we should direct user to breeding page instead
	        boolean goToBreedingPage = false;
	        if (buyingAnimal) {
	        	// For animal purchases with key "i": if the first pen holding that item already
	        	// has its maximum animals, the breeding page opens instead of the market.
	        	if(commaSplit.length>3)
	        	{
	        		String nextKey = commaSplit[2];
	        		if(nextKey.equals("i")) //item id
	        		{
	        			int itemId = Integer.valueOf(commaSplit[3]);
	        			Cell pen = GameContext.instance().board.firstCellWithItemId(itemId);
	        			if(pen!=null && pen.hasMaxAnimals())
	        			{
	        				// max number of animals has been reached
	        				int breedingItemId = itemId;
	        				goToBreedingPage = true;
	        				CallCenter.set("BreedingActivity", "animalToBreed", breedingItemId);
	        				AppBase.jumpToPage("BreedingActivity", 
	        								   R.anim.slide_up, 
	        								   R.anim.slide_down, 
	        								   AppBase.menuSlideOutSound);
	        			}
	        		}
	        	}
	        }
	        
	        if (!goToBreedingPage) {
	        	//switch to proper category / subcategory
	        	CallCenter.set("MarketActivity", "currentCategory", category);
	        	CallCenter.set("MarketActivity", "currentSubcategory", subcategory);
	        	
		        // Key "r" means a reward id and "i" means an item id. The list holds a method name
		        // followed by an (int.class, value) pair and is stored as MarketActivity's
		        // "onCreateCallback". With any other key an empty list is stored.
		        if(commaSplit.length>3)
		        {
		            
		            String nextKey = commaSplit[2];
		            
		            List<Object> goToPageCallbackList = new ArrayList<Object>();
		            
		            if(nextKey.equals("r"))//Reward Id
		            {
		                int rewardId = Integer.valueOf(commaSplit[3]);
		                
		                goToPageCallbackList.add("goToPageForItemRewardType");
		                goToPageCallbackList.add(new Pair<Class<?>, Object>(int.class,rewardId));
		            }
		            else if(nextKey.equals("i"))//Item Id
		            {
		            	int itemId = Integer.valueOf(commaSplit[3]);
                        goToPageCallbackList.add("goToPageForItemId");
                        goToPageCallbackList.add(new Pair<Class<?>, Object>(int.class,itemId));
                    
		            }
	                
	                CallCenter.set("MarketActivity", "onCreateCallback", goToPageCallbackList);
		        }
		        
		        // Open Market Page
		        AppBase.jumpToPage("MarketActivity", 
		                           R.anim.slide_up, 
		                           R.anim.slide_down, 
		                           AppBase.menuSlideOutSound);
	        }
	        
	    } else if (action.startsWith("setPlowMode")) {
	        // set plow mode
	        if(GameContext.instance().isCurrentBoardForeign())
	        {
	            // return to the user's own farm first
	            CallCenter.getGameActivity().gotoMyFarm(null);
	        }
	        AppBase.jumpToPage("GameViewController",
	                           R.anim.slide_up, 
	                           R.anim.slide_down, 
	                           AppBase.menuSlideOutSound);
	        // Plow mode is set after the jump to the game page has been requested.
	        CallCenter.getGameActivity().setPlowMode(null);
	    } else if (action.startsWith("visitNeighbor")) {
	        // Go to Social Neighbor List page
	        CallCenter.set("SocialActivity", "currentSection", "neighborList");
	        AppBase.jumpToPage("SocialActivity",
                               R.anim.slide_up, 
                               R.anim.slide_down, 
                               AppBase.menuSlideOutSound);
	    } else if (action.startsWith("visitCommunity")) {
	    	// go to Community page
	    	CallCenter.set("SocialActivity", "currentSection", "karmaBoard");
	        AppBase.jumpToPage("SocialActivity",
                               R.anim.slide_up, 
                               R.anim.slide_down, 
                               AppBase.menuSlideOutSound);
	    }
	    else if (action.startsWith("sendGift:"))
	    {
	    	// without neighbors, go to Social Invite page
	    	if (GameContext.instance().groupMembers == null
	    			|| GameContext.instance().groupMembers.size() == 0) {
	    		// With no group members, gifting goes to the invite page instead and returns
	    		// early.
	    		CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
	    		AppBase.jumpToPage("SocialActivity",
	    				R.anim.slide_up, 
	    				R.anim.slide_down, 
	    				AppBase.menuSlideOutSound);
	    		return true;
	    	}
	    	int itemId;
	    	String itemIdString = action.substring("sendGift:".length()).trim();
	    	// An empty id after trimming means 0. Example: "sendGift:" opens the general
	    	// GiftActivity, while "sendGift: 12" opens GiftRecipientActivity with item 12 preset.
	    	if (itemIdString.length() == 0)	{
	    		itemId = 0;
	    	}else {
	    		itemId = Integer.valueOf(itemIdString);
	    	}
	    	
	    	if (itemId == 0) {
	    		CallCenter.set("GiftActivity", "onBackEnterAnimation", R.anim.flip_show);
	    		CallCenter.set("GiftActivity", "onClosePageName", "GameActivity");
	    		CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_up);
	    		CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_down);
	    		AppBase.jumpToPage("GiftActivity",
	    				R.anim.slide_up, 
	    				R.anim.slide_down, 
	    				AppBase.menuSlideOutSound);
	    	}
	    	else {
	    		CallCenter.set("GiftRecipientActivity", "itemId", itemId);
	    		CallCenter.set("GiftRecipientActivity", "onClosePageName", "GameActivity");
	    		CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", R.anim.slide_up);
	    		CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", R.anim.slide_down);
	    		AppBase.jumpToPage("GiftRecipientActivity",
	    				R.anim.slide_up, 
	    				R.anim.slide_down, 
	    				AppBase.menuSlideOutSound);
	    	}
	    	
	    }
	    else if (action.startsWith("requestItem:"))
	    {
	    	if (GameContext.instance().groupMembers == null
	    			|| GameContext.instance().groupMembers.size() == 0) {
	    		CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
	    		AppBase.jumpToPage("SocialActivity",
	    				R.anim.slide_up, 
	    				R.anim.slide_down, 
	    				AppBase.menuSlideInSound);
	    		return true;
	    	}
	    	
	    	String itemIdString = action.substring("requestItem:".length());
	    	// The id after the prefix must be numeric.
	    	int itemId = Integer.valueOf(itemIdString);
	    	CallCenter.set("PartRequestActivity", "itemId", itemId);
    		CallCenter.set("PartRequestActivity", "onClosePageName", "GameActivity");
    		CallCenter.set("PartRequestActivity", "onCloseEnterAnimation", R.anim.slide_up);
    		CallCenter.set("PartRequestActivity", "onCloseExitAnimation", R.anim.slide_down);
    		AppBase.jumpToPage("PartRequestActivity",
    				R.anim.slide_up, 
    				R.anim.slide_down, 
    				AppBase.menuSlideOutSound);
	    	
	    }
	    else if (action.startsWith("spendCash:")) {
	    	// Example: "spendCash:500:2:7" spends 500 cash for scene 2, task 7. With fewer than
	    	// three fields nothing happens, but the action still counts as handled.
	    	String argsString = action.substring("spendCash:".length());
	    	String[] args = argsString.split(":");
	    	if(args.length>2)
	    	{
	    		int cashSpend = Integer.valueOf(args[0]);
	    		int sceneId = Integer.valueOf(args[1]);
	    		int taskId = Integer.valueOf(args[2]);
	    		QuestManager.instance().spendCash(cashSpend, sceneId, taskId);
	    	}
	    	
	    }
	    else if (action.startsWith("showExpansionDialog")) {
	        // display expansion dialog
	        if(GameContext.instance().isCurrentBoardForeign())
	        {
	            // return to the user's own farm first
	            CallCenter.getGameActivity().gotoMyFarm(null);
	        }
	        AppBase.jumpToPage("GameActivity",
                               R.anim.slide_up, 
                               R.anim.slide_down, 
                               AppBase.menuSlideOutSound);
	        // With USE_BLOCK_EXPANSION set, an unfinished user expansion is completed before a new
	        // one is started; otherwise expand() is always called.
	        if(ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION"))
	        {
		        if(GameContext.instance().board.incompleteUserExpansion() != null)
		        {
		        	OnBoardExpansion.instance().complete();
		        }
		        else
		        {
		        	OnBoardExpansion.instance().expand();
		        }
	        }
	        else
	        {
	        	OnBoardExpansion.instance().expand();
	        }
	    } else if (action.startsWith("inviteNeighbor")){
	        // Go to Social Invite Neighbor List page
	        CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
	        AppBase.jumpToPage("SocialActivity",
                               R.anim.slide_up, 
                               R.anim.slide_down, 
                               AppBase.menuSlideInSound);
	    }
	    else {
	        Log.d("Storm8", String.format(Locale.ENGLISH, "Unrecognized dialog action: %s", action));
	        return false;
	    }
		
		return true;
	}
	
	/**
	 * Returns to the user's own board, then buys through buyItemDelegate if one is set. Otherwise
	 * it gets a MarketActivity instance and releases it immediately after the direct purchase.
	 */
	public void buyItem(int itemId)
	{
		if (GameContext.instance().isCurrentBoardForeign()) {
            CallCenter.getGameActivity().gotoMyFarm(null);
        }
		if(buyItemDelegate!=null){
	    	buyItemDelegate.buyItemDirect(itemId);
	    }else{
	    	final MarketActivity vc = S8ActivityBase.instance(MarketActivity.class);
	        vc.buyItemDirect(itemId);
	        S8ActivityBase.releaseInstance(vc);
	    }
	}
	/**
	 * Reads appResources[resourceKey]["dialogMessageDictionary"] and returns true only when a
	 * non-empty dictionary was found and shown. A null or empty key, missing resources or a
	 * missing dictionary all return false. A "dialogType" of RedeemDialogView is shown as an
	 * overlay; everything else is shown as a MessageDialogView.
	 */
	public boolean showDialog(Context context,String resourceKey)
    {
        boolean showed = false;
        if (resourceKey != null && resourceKey.length()!=0)
        {
            // load from the installed resource bundle
            StormHashMap appResources = GameContext.instance().appResources;
            if (appResources != null)
            {
                StormHashMap dict = appResources.getDictionary(resourceKey);
                if (dict != null)
                {
                	dict = dict.getDictionary("dialogMessageDictionary");
                    if (dict != null && !dict.isEmpty()) {
                        if (resourceKey.equals("dialogInsufficientNeighbors")) {
	                        	
                        			MessageDialogView.getView(context, dict).show();
                    	}else if("RedeemDialogView".equals(dict.getString("dialogType")))
                    	{
                    		
                    	   	RedeemDialogView dialogView=RedeemDialogView.getView(context, dict);
                    	   	ViewUtil.showOverlay(dialogView);
                    		
                    	}else {
                            MessageDialogView.getView(context, dict).show();
                        }    
                        showed = true;
	                }
		        }
	       }
	        
	    }
	    return showed;
	}
	
    /**
     * An inline "dialogMessageDictionary" takes priority over "dialogMessageResourceKey". Only the
     * inline path passes the listener to the shown view. A null result returns false.
     */
    public boolean showDialog(Context context,StormHashMap result,DialogView.Delegate listener){
    	boolean showed = false;
        if(result != null) {
            StormHashMap dict = result.getDictionary("dialogMessageDictionary");
            if (dict != null)
            {
                if ("RedeemDialogView".equals(dict.getString("dialogType")))
                {
                    // pop up redeem dialog view
                	RedeemDialogView dialogView=RedeemDialogView.getView(context, dict);
                    dialogView.show(listener);
                  
                }else if ("CrateResultView".equals(dict.getString("dialogType")))
                {
                    // pop up Crate opening view
                	CrateResultView dialogView=CrateResultView.getView(context, dict);
                	dialogView.show(listener);
                    
                    AppBase.instance().playSound("fertilize_all");
                }
                else{
                	// An "energyRefill" success also plays the fertilize sound before the message
                	// is shown.
                	if ("energyRefill".equals(dict.getString("successType")))
                	{
                		AppBase.instance().playSound("fertilize_all");
                	}
                    MessageDialogView.getView(context, dict).show(listener);
                }
                showed = true;
            }
            else {
                // The resource-key overload returns false for a null or empty key, so a result
                // carrying neither field shows nothing.
                showed = showDialog(context,result.getString("dialogMessageResourceKey"));
            }
            
        }
        return showed;
    }
    
    public boolean showDialog(Context context,StormHashMap result){
    	return showDialog(context, result,null);
    }
    
    /**
     * Shows a favor-point offer covering a cash deficit and returns true only if the resource and
     * both per-bundle values (greater than 0) are present.
     */
    public boolean showInsufficientCashDialogWithCashNeeded(Context context,int cash)
    {
        boolean showed = false;
        StormHashMap dialogResource = GameContext.instance().appResources
                .getDictionary("dialogInsufficientCash");
        if (dialogResource == null) {
            showed= false;
        }
        else {
            StormHashMap  dict= dialogResource.getDictionary("dialogMessageDictionary");
            if (dict!=null)
            {
                
                // The offer fields are put into this clone, so these puts leave the resource
                // dictionary unchanged.
                StormHashMap   newDict=(StormHashMap )dict.clone();
                
                // build offer dict here.
                int favorBundles;
                // calculate how many FP bundles(if use smallest one) are required to make up the deficits
                int cashPerFavorsBundle = dict.getInt("cashPerFavorsBundle");
                if (cashPerFavorsBundle > 0) {
                    // Rounds the number of bundles up. Example: cash 250 with 100 per bundle gives
                    // 249/100+1 = 3. Because integer division truncates toward zero, a deficit of
                    // 0 still gives 1 bundle, while -150 gives -151/100+1 = 0.
                    favorBundles = (cash - 1)/cashPerFavorsBundle + 1;
                
                    int favorsPerBundle = dict.getInt("favorsPerBundle");
                    if (favorsPerBundle > 0)
                    {    
                        // How many FPs user needs to purchase?
                        int favorNeeded = favorBundles * favorsPerBundle;
                        
                        // Not to display more than we can afford(maxFpSuggestion)
                        if(favorNeeded > ((int)GameContext.instance().appConstants.maxFpSuggestion))
                        {
                            // set to below maxFpSuggestion
                            favorBundles = ((int)GameContext.instance().appConstants.maxFpSuggestion) / favorsPerBundle;
                            favorNeeded = favorBundles * favorsPerBundle;
                        }
                        
                        int cashToBePurchased;
                        if (AppBase.RPG_STORY()) {
                            
                            // The cash offered is bundles times cash per bundle, e.g. 3 × 100 =
                            // 300 for a 250 deficit. It can exceed the deficit because the bundle
                            // count was rounded up.
                            cashToBePurchased = favorBundles * cashPerFavorsBundle;
                            
                        } else {
                        	cashToBePurchased = favorBundles * cashPerFavorsBundle;
                            
                        }
                        
                        String cashToBePurchasedString = StringUtil.stringWithAmount(cashToBePurchased);
                        String currencyName = AppBase.RPG_STORY() ? " Cash" : " Coins";
                    	 newDict.put("offerTitle", cashToBePurchasedString + currencyName);
                        String favorNeededString = StringUtil.stringWithAmount(favorNeeded);
                        	 newDict.put("offerDescription", favorNeededString + " "+context.getResources().getString(R.string.favor_points));
                        
                        // Uses the same "StormApi:buyCash:" format that handleAction parses,
                        // carrying the favor-point count.
                        String action = ("StormApi:buyCash:"+favorNeeded);
                       
                        	newDict.put("action", action);
                        RedeemDialogView dialogView=RedeemDialogView.getView(context, newDict);
                	    ViewUtil.showOverlay(dialogView);
                        
                        showed = true;
                    }
                }
            }
        }
        
        return showed;
    }
    
    public boolean showInsufficientCashDialog(Context context,int itemId)
    {
        boolean showInsufficientCashDialog = false;
        
        Item item = Item.loadById(itemId);
        if(item == null)
            showInsufficientCashDialog = false;
        else {
        	int itemCost = (int)item.cost;
            // Example: an item costing 500 with 320 cash on hand gives 180 needed. A negative
            // result is still passed on to the offer method.
            int cashNeeded = itemCost - (int)GameContext.instance().userInfo.cash;
            showInsufficientCashDialog = showInsufficientCashDialogWithCashNeeded(context,cashNeeded);
        }
        
        
        return showInsufficientCashDialog;
    }

}

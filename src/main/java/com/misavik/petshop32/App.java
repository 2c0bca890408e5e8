/*
 * Extends the shared application base with this game's startup data: the sounds it loads and the
 * activity classes it registers with CallCenter. The loadSound override runs the base loading
 * first, then loads a fixed list of named sounds, then loads one sound for each field of the app's
 * generated raw-resource class. Only after all of those calls return does it switch on the
 * SOUNDS_LOADED flag in ConfigManager. The registerActivities override adds game screens to the
 * base registrations through the static CallCenter.registerActivityClass.
 */
package com.misavik.petshop32;

import com.belratix.animal.activity.BreedingActivity;
import com.belratix.animal.activity.ChooseAnimalActivity;
import com.belratix.animal.activity.CrossBreedingActivity;
import com.belratix.animal.activity.CrossBreedingMatchActivity;
import com.belratix.animal.activity.HabitatUpgradeActivity;
import com.belratix.animal.activity.MasterySetActivity;
import com.belratix.animal.activity.ProductionActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.activity.HelpActivity;
import com.belratix.dolphin.activity.InviteActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.OfferActivity;
import com.belratix.dolphin.activity.PartRequestActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.activity.VisitingActivity;

import java.lang.reflect.Field;

/**
 * The class adds no fields of its own, so all state it touches lives in AppBase, ConfigManager and
 * CallCenter.
 */
public class App extends AppBase {
    
    @Override
    public void onCreate() {
        // Only delegates to the base class, so startup behaviour is the same as AppBase's.
        super.onCreate();
    }
    
    @Override
    public void loadSound() {
        // Base sounds are loaded first, so the game-specific names below are added after them
        // rather than in their place.
        super.loadSound();
        
        // Each name is passed to the inherited loadSound(String), which works from the string
        // alone.
        loadSound("camera_snap");
        
        loadSound("cash");

        loadSound("construction");

        loadSound("delete_item");
        loadSound("eat2");
        loadSound("fertilize_all");
        loadSound("fertilize_crop");
        
        loadSound("found_cash");
        
        loadSound("harvest_crop");
        loadSound("harvest_tree");
        
        loadSound("level_up");
        
        loadSound("main_menu_clicked");
        loadSound("market_category_change");
        loadSound("plant_crop");
        loadSound("plant_decoration");
        loadSound("plow_land");
        
        // Load every sound bundled as a raw resource
        for(Field field : com.belratix.app.R.raw.class.getFields()) { 
          // On Android, each public static field of a generated R.raw class is named after a
          // resource file in res/raw, without its extension, so the field name can serve as the
          // sound name.
          String sound = field.getName();
          loadSound(sound);
        }
        
        // Runs after both the named calls and the loop, so an exception thrown by any loadSound
        // call above leaves this flag unset.
        ConfigManager.instance().turnOn("SOUNDS_LOADED");
    }
    
    // Override if you want game specific activities
    @Override
    protected void registerActivities() {
        // Calling the base first keeps its registrations in place, and the calls below add this
        // game's activity classes to them.
        super.registerActivities();
        CallCenter.registerActivityClass(CategoryActivity.class);
        CallCenter.registerActivityClass(GiftActivity.class);
        CallCenter.registerActivityClass(GiftRecipientActivity.class);
        CallCenter.registerActivityClass(HelpActivity.class);
        CallCenter.registerActivityClass(MainMenuActivity.class);
        CallCenter.registerActivityClass(MarketActivity.class);
        CallCenter.registerActivityClass(GameActivity.class);
        CallCenter.registerActivityClass(ProductionActivity.class);
        CallCenter.registerActivityClass(ProfileActivity.class);
        CallCenter.registerActivityClass(QuestMenuActivity.class);
        CallCenter.registerActivityClass(QuestPartActivity.class);
        CallCenter.registerActivityClass(SettingsActivity.class);
        CallCenter.registerActivityClass(SocialActivity.class);
        CallCenter.registerActivityClass(StorageActivity.class);
        CallCenter.registerActivityClass(VisitingActivity.class);
        CallCenter.registerActivityClass(ConstructableActivity.class);
        
        // Each registration passes only the Class object, so the activity classes are not
        // instantiated here.
        CallCenter.registerActivityClass(PartRequestActivity.class);
        
        // Animal world
        CallCenter.registerActivityClass(BreedingActivity.class);
        // Registered in the same way as the breeding screen above it, with one static call per
        // activity class.
        CallCenter.registerActivityClass(ChooseAnimalActivity.class);
        CallCenter.registerActivityClass(ScreenShotActivity.class);
        
        CallCenter.registerActivityClass(InviteActivity.class);
        CallCenter.registerActivityClass(MessageCenterActivity.class);
        
        CallCenter.registerActivityClass(CrossBreedingActivity.class);
        CallCenter.registerActivityClass(CrossBreedingMatchActivity.class);
                
        CallCenter.registerActivityClass(HabitatUpgradeActivity.class);
        
        CallCenter.registerActivityClass(MasterySetActivity.class);
        
        // Ends the list of registrations that this game adds on top of the base set.
        CallCenter.registerActivityClass(OfferActivity.class);
    }
    
}

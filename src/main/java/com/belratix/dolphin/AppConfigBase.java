/*
 * Holds settings read across the app: a logging switch, the game server host, and a registry from
 * simple class name to model class. init fills the registry with the shared model classes, so
 * lookups for these names find nothing until it has run. The map is public and mutable, so a game
 * can add its own entries after init.
 */
package com.belratix.dolphin;

import com.belratix.app.AppConfig;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.base.util.ProductInfo;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestCompletionNotice;
import com.belratix.dolphin.model.QuestIntroNotice;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.particleSys.ParticleScheme;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboard;

import java.util.HashMap;
import java.util.Map;

/** Settings shared by the games, and the class names the server's JSON uses to tag model objects. */
public class AppConfigBase {
    /**
     * Being static final and false, this is a compile-time constant, so any check on it folds to
     * false.
     */
    public static final boolean RESOURCE_HELPER_LOGGING = false;
    /** Host (and port) of the game server; the start and the tests point it at the stand-in. */
    public static String serverHost = AppConfig.BASE_HOST;
    /** Class of a JSON object tagged {"_class": name}; the game adds its own model classes. */
    public static Map<String, Class<?>> nameClassMap = new HashMap<String, Class<?>>();

    /**
     * Running init more than once leaves the map unchanged, because each put replaces an entry
     * with the same class.
     */
    public static void init() {
        for (Class<?> c : new Class<?>[] {Item.class, Board.class, AppConstants.class, UserInfo.class, LoginInfo.class,
                CategorySlot.class, ProfileInfo.class, Quest.class, QuestTask.class, Expansion.class, UserExpansion.class,
                UserItem.class, ProductInfo.class, ReceivedGiftItem.class, ParticleScheme.class, PromotionAdDialog.class,
                PromotionAdSocialRow.class, PromotionAdBillboard.class, PromotionAdAvatar.class,
                MandatoryNotice.class, AnnouncementNotice.class, SaleNotice.class, GiftSaleNotice.class,
                LimitedTimeItemNotice.class, QuestIntroNotice.class, QuestCompletionNotice.class, Ensemble.class}) {
            // Keys are simple names without the package, so each name maps to one class only, and
            // a later put with the same name replaces the earlier entry; for example Item.class is
            // stored under "Item".
            nameClassMap.put(c.getSimpleName(), c);
        }
    }
}

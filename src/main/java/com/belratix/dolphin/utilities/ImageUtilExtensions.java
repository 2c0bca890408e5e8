/*
 * Builds versioned content URLs for game images and picks bundled avatar drawables. Each URL joins
 * a base path, taken from the AppConstants held by the GameContext singleton, with a file name,
 * then appends "?v=" plus contentCdnVersion, so changing that version changes every URL built
 * here. The file-name builders return an empty string for null or empty names, while the
 * String.format builders further down format whatever they are given. setImageButtonToFileName
 * first looks for a bundled drawable and falls back to the category URL builder.
 * GameContext.instance().appConstants is dereferenced without checks, so it must be populated
 * before any method runs.
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only, layered over ImageUtil; no instance state is kept, and each call reads the
 * current GameContext afresh.
 */
public class ImageUtilExtensions extends ImageUtil
{
  public static String itemThumbnailImageUrlWithFileName(String fileName)
  {
    String result = null;
    
    if(fileName != null && fileName.length() != 0)
    {
      // Example: a thumbnail path ".../thumbs/" with "sword.png" and version 12 gives
      // ".../thumbs/sword.png?v=12".
      result = GameContext.instance().appConstants.itemThumbnailImagePath + fileName + "?v=" + GameContext.instance().contentCdnVersion;
    }
    else
    {
      result = "";
    }
    
    return result;
  }

  public static String itemPreviewImageUrlWithFileName(String fileName)
  {
    String result = null;
    
    if(fileName != null && fileName.length() != 0)
    {
      result = GameContext.instance().appConstants.itemPreviewImagePath + fileName + "?v=" + GameContext.instance().contentCdnVersion;
    }
    else
    {
      result = "";  
    }
    
    return result;
  }
  
  public static String itemPreviewImageUrlWithFileName(String fileName, int upgrade)
  {
    String result = null;
    
    if(fileName != null && fileName.length() != 0)
    {
      // String.replace rewrites every ".png" occurrence, so "hat.png" with upgrade 2 becomes
      // "hat-2.png"; a name without ".png" passes through unchanged and yields the plain preview
      // URL.
      String newFileName = fileName.replace(".png", "-" + upgrade + ".png");
      // Delegating to the one-argument overload adds the preview path and the version query.
      result = itemPreviewImageUrlWithFileName(newFileName);
    }
    else
    {
      result = "";  
    }
    
    return result;
  } 
  
  public static String itemPreviewImageUrlWithFileNameWithCropping(String fileName, int expansionIndex, int upgradeIndex)
  {
    String result = null;
    
    if(fileName != null && fileName.length() != 0)
    {
      // Example: "fence.png" with expansion 1 and upgrade 3 becomes "fence_1x3.png" under the
      // preview path.
      String newFileName = fileName.replace(".png", "_"+expansionIndex+"x"+upgradeIndex+".png");
      result = GameContext.instance().appConstants.itemPreviewImagePath + newFileName + "?v=" +GameContext.instance().contentCdnVersion;
    }
    else
    {
      result = "";  
    }
    
    return result;
  } 
  
  
  public static String itemPreviewImageUrlWithFileNameWithCropping(String fileName, int level, int expansionIndex, int upgradeIndex)
  {
    String result = null;
    
    if(fileName != null && fileName.length() != 0)
    {
      // Example: "barn.png" with level 4, expansion 2 and upgrade 0 becomes "barn-4_2x0.png", so
      // the level comes before the crop suffix.
      String newFileName = fileName.replace(".png", "-"+level+"_"+expansionIndex+"x"+upgradeIndex+".png");
      result = GameContext.instance().appConstants.itemPreviewImagePath + newFileName + "?v=" +GameContext.instance().contentCdnVersion;
    }
    else
    {
      result = "";  
    }
    
    return result;
  } 
  
  public static void setImageButtonToFileName(S8ImageButton button, String fileName)
  {
    // fileName must be non-null here, since it is dereferenced without a check. Example:
    // "hay-bale.png" is looked up as the drawable "hay_bale", because Android resource names
    // cannot contain hyphens.
    String processedName = fileName.replace(".png", "");
    processedName = processedName.replace('-', '_');
    
    int imageId = ResourceHelper.getDrawable(processedName);
    
    // Prefer a bundled drawable; fall back to downloading the category image
    if(imageId != 0)
    {
      button.setImageResource(imageId);
    }
    else
    {
      // The unmodified fileName, with its extension and hyphens, is used for the download URL.
      button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(fileName));
    }
  }
  
  public static String itemCategoryImageUrlWithFileName(String fileName)
  {
    String result = null;
    
    if(fileName != null && fileName.length() != 0)
    {
      result = GameContext.instance().appConstants.itemCategoryImagePath + fileName + "?v=" + GameContext.instance().contentCdnVersion;
    }
    else
    {
      result = "";
    }
    
    return result;
  }

  /**
   * Reuses the null and empty rule of the other builders, but lets callers pass a full URL in
   * place of a file name.
   */
  public static String itemImageUrlWithFileName(String fileName)
  {
    String result = null;
    
    // Absolute URLs are returned unchanged
    if(fileName != null && (fileName.startsWith("http://") || fileName.startsWith("https://")))
    {
      result = fileName;
    }
    else if(fileName != null && fileName.length() != 0)
    {
      // Only relative names get the item path prefix and the version query.
      result = GameContext.instance().appConstants.itemImagePath + fileName + "?v=" + GameContext.instance().contentCdnVersion;
    }
    else
    {
      result = "";  
    }
    
    return result; 
  }
  
  public static String animationUrlWithFileName(String fileName)
  {
    String result = null;
    
    // Absolute URLs are returned unchanged
    if(fileName != null && (fileName.startsWith("http://") || fileName.startsWith("https://")))
    {
      result = fileName;
    }
    else if(fileName != null && fileName.length() != 0)
    {
      // Same rule as itemImageUrlWithFileName, but relative names resolve under the animations
      // path.
      result = GameContext.instance().appConstants.animationsImagePath + fileName + "?v=" + GameContext.instance().contentCdnVersion;
    }
    else
    {
      result = "";  
    }
    
    return result; 
  } 
  
  public static String colorButtonImageUrlWithFileName(String fileName)
  {
    String result = null;
    
    if(fileName != null && fileName.length() != 0)
    {
      result = GameContext.instance().appConstants.colorButtonImagePath + fileName + "?v=" + GameContext.instance().contentCdnVersion;  
    }
    else
    {
      result = "";  
    }
    
    return result;
  }
  
  /**
   * Returns a drawable resource id picked from a JSON avatar description, not a URL.
   */
  public static int avatarThumbnailImageWithAvatar(String avatar)
  {
    String gender = null;
    int index = 0;
    boolean error = false;
    String imageName = "avatar_boy_thumb";
    
    // Only in RPG or animal story mode is the avatar parsed for a gender and an index. Other
    // modes, or a null avatar, use the exact-string comparison below.
    if((AppBase.RPG_STORY() || AppBase.ANIMAL_STORY()) && avatar != null)
    {
      try
      {
        // Malformed JSON, or a missing "gender" or "index" key, throws JSONException and sets the
        // error flag.
        final JSONObject dict = new JSONObject(avatar);
        gender = dict.getString("gender");
        index = dict.getInt("index");
        
        // Avatar image indices start at 1
        if (index == 0)
        {
          index = 1;
        }
        
        // Example: {"gender":"female","index":3} gives "avatar_female_3_thumb". Locale.ENGLISH
        // keeps the digits ASCII whatever the device locale.
        imageName = String.format(Locale.ENGLISH, "avatar_%s_%d_thumb", gender, index);
      }
      catch(JSONException e)
      {
        error = true;
      }
    }
    else
    {
      // The match is on the exact text, so any other string, including the same JSON with added
      // spaces or a null avatar, selects the girl image.
      if(avatar != null && avatar.equals("{\"gender\":\"male\"}"))
      {
        imageName = "avatar_boy_thumb";
      }
      else
      {
        imageName = "avatar_girl_thumb";
      }
    }
    
    // A parse failure always resolves to the first male thumbnail, whatever gender was requested.
    return ResourceHelper.getDrawable((error) ? "avatar_male_1_thumb" : imageName);
  }
  
  /**
   * Same selection as avatarThumbnailImageWithAvatar, but names lack the "_thumb" suffix and the
   * error fallback is "avatar_male_1".
   */
  public static int avatarProfileImageWithAvatar(String avatar)
  {
    String gender = null;
    int index = 0;
    boolean error = false;
    String imageName = "avatar_boy";
    
    if((AppBase.RPG_STORY() || AppBase.ANIMAL_STORY()) && avatar != null)
    {
      try
      {
        final JSONObject dict = new JSONObject(avatar);
        gender = dict.getString("gender");
        index = dict.getInt("index");
        
        // Avatar image indices start at 1
        if (index == 0)
        {
          index = 1;
        }
        
        imageName = String.format(Locale.ENGLISH, "avatar_%s_%d", gender, index);
      }
      catch(JSONException e)
      {
        error = true;
      }
    }
    else
    {
      if(avatar != null && avatar.equals("{\"gender\":\"male\"}"))
      {
        imageName = "avatar_boy";
      }
      else
      {
        imageName = "avatar_girl";
      }
    }
    
    return ResourceHelper.getDrawable((error) ? "avatar_male_1" : imageName);
  }

  public static String uiImagePathWithName(String name)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants appConstants = gc.appConstants;
    // The path is looked up by name in the uiImagePaths table and then prefixed with
    // serverImagePathRoot, not with a category-specific path.
    final String path = appConstants.uiImagePaths.getString(name);
    return appConstants.serverImagePathRoot + path + "?v=" + gc.contentCdnVersion;
  }
  
  public static String areaSmallImageUrlWithAreaId(int areaId)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants constants = gc.appConstants;
    // Example: areaId 7 gives "<areaImagePath>area_small_7.png?v=<version>"; the id is not
    // range-checked.
    return String.format(Locale.ENGLISH,"%sarea_small_%d.png?v=%s", constants.areaImagePath, areaId, gc.contentCdnVersion);
  }
  
  public static String areaIntroImageUrlWithAreaId(int areaId)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants constants = gc.appConstants;
    return String.format(Locale.ENGLISH,"%sarea_intro_%d.png?v=%s", constants.areaImagePath, areaId, gc.contentCdnVersion);
  }
  
  public static String guideCtaImageUrl(String guide)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants constants = gc.appConstants;
    // The guide name is used directly as a file stem, so "owl" gives "owl_cta.png" under the
    // character image path.
    return String.format(Locale.ENGLISH,"%s%s_cta.png?v=%s", constants.characterImagePath(), guide, gc.contentCdnVersion);
  }
  
  public static String guideFullScreenImageUrl(String guide)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants constants = gc.appConstants;
    return String.format("%s%s_fullscreen.png?v=%s", constants.characterImagePath(), guide, gc.contentCdnVersion);
  }
  
  public static String guidePopupImageUrl(String guide)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants constants = gc.appConstants;
    return String.format(Locale.ENGLISH,"%s%s_popup.png?v=%s", constants.characterImagePath(), guide, gc.contentCdnVersion);
  }
  
  public static String guideThumbnailImageUrl(String guide)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants constants = gc.appConstants;
    return String.format(Locale.ENGLISH,"%s%s_thumb.png?v=%s", constants.characterImagePath(), guide, gc.contentCdnVersion);
  }
  
  public static String guideTutorialImageUrl(String guide)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants constants = gc.appConstants;
    return String.format(Locale.ENGLISH,"%s%s_tutorial.png?v=%s", constants.characterImagePath(), guide, gc.contentCdnVersion);
  }
  
  public static String achievementImageUrl(String fileName)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants constants = gc.appConstants;
    // There is no null or empty check here, so a null fileName is formatted as the text "null".
    return String.format(Locale.ENGLISH,"%s%s?v=%s", constants.achievementImagePath, fileName, gc.contentCdnVersion);
  }
  
  public static String questThumbnailImageUrlWithFileName(String image)
  {
    final GameContext gc = GameContext.instance();
    final AppConstants constants = gc.appConstants;
    // Quest thumbnails carry an extra "&x=1" parameter after the version, so their URLs differ
    // from otherwise identical ones.
    return String.format(Locale.ENGLISH,"%s%s?v=%s&x=1", constants.questThumbnailImagePath, image, gc.contentCdnVersion);
  }
  
  public static String habitatImageUrl(int expansionIndex, int habitatLevel, String imagePath)
  {
    final GameContext gc = GameContext.instance();
    // imagePath comes from the caller rather than from AppConstants. Example: expansion 2 at
    // habitat level 5 gives "thumb_habitat2-5.png".
    return String.format(Locale.ENGLISH,"%sthumb_habitat%d-%d.png?v=%s", imagePath, expansionIndex, habitatLevel, gc.contentCdnVersion);
  }
}

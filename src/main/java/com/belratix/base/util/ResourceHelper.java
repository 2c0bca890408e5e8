/*
 * Turns resource names into generated R ids by reflection and declares native methods that read
 * bytes from the APK or from files. Each typed getter passes the matching R inner class to
 * getResource.
 */
package com.belratix.base.util;

import android.util.Log;

import com.belratix.app.AppConfig;
import com.belratix.app.R;

import java.util.Locale;

public class ResourceHelper {
	
	public static native void setApkFile(String apkFilename);
	public static native byte[] readResource(String resName);
	
	public static native byte[] readFile(String filename);
    
    static public int getId(String s) {
        return getResource(R.id.class, s);
    }
    
    static public int getDrawable(String s) {
        return getResource(R.drawable.class, s);
    }
    
    static public int getLayout(String s) {
        return getResource(R.layout.class, s);
    }
    
    static public int getString(String s) {
        return getResource(R.string.class, s);
    }
    
    static public int getAnim(String s) {
        return getResource(R.anim.class, s);
    }
    
    static public int getRaw(String s) {
        return getResource(R.raw.class, s);
    }

    /**
     * getResource reads the static int field named resource on class c. Any failure, such as a
     * missing field, returns 0 and is logged only when AppConfig.RESOURCE_HELPER_LOGGING is set.
     */
    protected static int getResource(@SuppressWarnings("rawtypes") Class c, String resource) {
        int id = 0;
        try {
            id = c.getField(resource).getInt(null);
        } catch (Exception e) {
            if (AppConfig.RESOURCE_HELPER_LOGGING) {
                Log.d("Storm8", String.format(Locale.ENGLISH, "resource %s.%s doesn't exist", c.getName(), resource), e);
            }
        }
        return id;
    }
}

package com.belratix.base.util;

import com.belratix.base.RootAppBase;

/** Plays a sound effect by its name, through the application's loaded sounds. */
public class SoundEffect {
    public static void play(String name) {
        RootAppBase app = RootAppBase.instance();
        if (app != null) {
            app.playSound(name);
        }
    }
}

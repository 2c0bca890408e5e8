/*
 * Global holder, as one shared instance, of the particle throttle and of the lookup of scheme
 * lists by file. The lookup returns null unless the game context has loaded schemes and reports a
 * high-end device. The throttle is set from the current frame rate and is read by each billboard's
 * draw.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.app.model.GameContext;

import java.util.ArrayList;

public class ParticleSystem {
    public static ParticleSystem instance = new ParticleSystem();

    public float globalParticleThrottle;

    private ParticleSystem() {
        globalParticleThrottle = 1.0f;
    }

    public ArrayList<ParticleScheme> schemesFromFile(String file) {
        return GameContext.instance().particleSystemSchemes != null && GameContext.instance().isHighEndDevice() != 0 ? GameContext.instance().particleSystemSchemes.get(file) : null;
    }

    public void updateGlobalParticleThrottle(float currentFPS) {
        GameContext gcontext = GameContext.instance();
        int targetFPS = gcontext.appConstants.getParticleTargetFPS();
        int cutOffFPS = gcontext.appConstants.getParticleCutOffFPS();

        // With target 30 and cut-off 15, 24 FPS gives a throttle of 0.8, 40 FPS gives 1, and 10
        // FPS gives 0.
        if (currentFPS >= targetFPS) {
            globalParticleThrottle = 1.0f;
        }
        else if (currentFPS < cutOffFPS) {
            globalParticleThrottle = 0.0f;
        }
        else {
            globalParticleThrottle = currentFPS / targetFPS;
        }
    }
}

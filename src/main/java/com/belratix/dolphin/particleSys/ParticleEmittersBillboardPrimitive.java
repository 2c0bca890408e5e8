/*
 * Drives a set of particle emitters, one per scheme of a scheme file, from a single billboard's
 * draw call. setSchemeFile builds the emitters at the billboard center, and each draw updates and
 * renders every emitter under a scale matrix centered on the billboard. Drawing can be held back
 * by a one-time delay or until another billboard has ended. When every emitter reports the end of
 * its live cycle, the cycle counter drops and, after a randomized pause, the emitters restart; a
 * counter of -1 repeats forever and 0 marks the billboard as ended.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ParticleEmittersBillboardPrimitive extends BillboardPrimitive {
    private static final Random random = new Random();

    private ArrayList<ParticleEmitter> emitters;
    /**
     * In seconds; only timeElapsed moves it forward, so the start delay is measured from
     * construction or from the last frame that got past the gates in draw.
     */
    private double lastDrawTime;
    private int cycles;

    public double delay;
    public ParticleEmittersBillboardPrimitive waitOnParticleBillboard;
    /**
     * Milliseconds; 0 means no finished cycle is waiting for its restart pause.
     */
    private long lastCycleEndTime;
    private float cycleDelayBase;
    private float nextCycleDelay;

    public ParticleEmittersBillboardPrimitive(DriveStar owner_) {
        super(owner_);

        emitters = new ArrayList<ParticleEmitter>();
        lastDrawTime = System.currentTimeMillis() / 1000.0;
        cycles = -1;
        waitOnParticleBillboard = null;
        delay = 0;
        lastCycleEndTime = 0;
        cycleDelayBase = 0;
        nextCycleDelay = 0;
    }

    @Override
    public void dealloc() {
        super.dealloc();
        if (emitters != null) {
            for (ParticleEmitter emitter : emitters) {
                emitter.dealloc();
            }
            // A null list makes draw and the start, stop and generation setters do nothing from
            // here on.
            emitters = null;
            waitOnParticleBillboard = null;
        }
    }

    public void setSchemeFile(String file) {
        setSchemeFile(file, -1);
    }

    public void setSchemeFile(String file, int cycles_) {
        setSchemeFile(file, cycles_, 0.0f);
    }

    /**
     * Every scheme in the file adds one emitter placed at the billboard center plus its start
     * offset; a null scheme list adds none. The count of -1 passed by the shorter overloads means
     * cycles repeat without end.
     */
    public void setSchemeFile(String file, int cycles_, float cycleDelay_) {
        cycleDelayBase = cycleDelay_;
        cycles = cycles_;
        ArrayList<ParticleScheme> schemes = ParticleSystem.instance.schemesFromFile(file);
        if (schemes != null) {
            for (ParticleScheme scheme : schemes) {
                Vertex startPosition = Vertex.make(scheme.startPositionX, scheme.startPositionY, scheme.startPositionZ);
                ParticleEmitter emitter = new ParticleEmitter(billboardCenter().add(startPosition), horizontalFlip, scheme);
                emitters.add(emitter);
            }
        }
    }

    public void setAllowParticleGeneration(boolean allowed){
        if (emitters != null) {
            for (ParticleEmitter emitter : emitters) {
                emitter.allowParticleGeneration = allowed;
            }
        }
    }

    public void start() {
        if (emitters != null) {
            for (ParticleEmitter emitter : emitters) {
                emitter.start();
            }
        }
    }

    public void stop() {
        if (emitters != null) {
            for (ParticleEmitter emitter : emitters) {
                emitter.stop();
            }
        }
    }

    public void restart() {
        stop();
        start();
    }

    public void useTexture(String fileName) {
        setTextureFile(fileName);
        TextureManager.instance.use(texKey, false);
    }

    /**
     * Returns seconds since the previous call and resets the clock. A gap longer than the
     * configured timeout, such as after a pause, counts as 0, so particles do not jump.
     */
    public double timeElapsed() {
        double currentTime = System.currentTimeMillis() / 1000.0;
        double secondsPassed = currentTime - lastDrawTime;
        if (secondsPassed > GameContext.instance().appConstants.getParticleTimeout()) {
            secondsPassed = 0;
        }
        lastDrawTime = currentTime;
        return secondsPassed;
    }

    public boolean isEnded() {
        return cycles == 0;
    }

    private boolean hiddenByScale() {
        return scale.x == 0 || scale.y == 0 || scale.z == 0;
    }

    /**
     * Scaling about the billboard position: the scale also applies to the translation, which
     * becomes pos - scale * pos, so a point at pos stays at pos. draw checks hiddenByScale first,
     * so no axis divides by zero here.
     */
    private void setupScaleMatrix() {
        Vertex pos = getPosition();
        GLWrapper.gl.glScalef(scale.x, scale.y, scale.z);
        GLWrapper.gl.glTranslatef(pos.x / scale.x - pos.x, pos.y / scale.y - pos.y, pos.z / scale.z - pos.z);
    }

    @Override
    public void draw() {
        if (emitters == null || isEnded() || hiddenByScale() || isHidden()) {
            return;
        }

        if (GameContext.instance().isHighEndDevice() == 0) {
            return;
        }

        // The throttle is 0 when the frame rate is below the cut-off, and then nothing is drawn.
        float throttle = ParticleSystem.instance.globalParticleThrottle;
        if (throttle == 0.0f) {
            return;
        }

        double currentDelay = System.currentTimeMillis() / 1000.0 - lastDrawTime;
        if (delay > 0.0 && currentDelay < delay) {
            return;
        }
        if (waitOnParticleBillboard != null && !waitOnParticleBillboard.isEnded()) {
            return;
        } else {
            // Also runs when there is nothing to wait on, so once the delay has passed it is
            // cleared and applies only once.
            delay = 0.0;
            waitOnParticleBillboard = null;
        }

        double secondsPassed = timeElapsed();
        float zoom = DriveScene.instance().getCamera().zoomFactor();
        Vertex position = Vertex.make(billboardCenter());
        // Stays true only if every emitter reports the end of its live cycle; with no emitters it
        // stays true.
        boolean isEndOfLiveCycle = true;

        GLWrapper.gl.glPushMatrix();
        setupScaleMatrix();
        for (int i = 0; emitters != null && i < emitters.size(); ++i) {
            ParticleEmitter emitter = emitters.get(i);
            // bind the emitter.scheme.texturePath with the gltexture
            useTexture(emitter.scheme.texturePath);

            GLWrapper.gl.glBlendFunc(emitter.scheme.blendSrc, emitter.scheme.blendDst);
            emitter.update(secondsPassed, position, zoom, throttle);
            emitter.draw();
            if (isEndOfLiveCycle && !emitter.isEndOfLiveCycle) {
                isEndOfLiveCycle = false;
            }
        }
        // Resets alpha blending and the color array after the emitters, whose schemes may have set
        // other blend modes.
        GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        GLWrapper.gl.glPopMatrix();

        if (isEndOfLiveCycle) {
            // The guard makes each finished cycle count once, not once per frame of the pause.
            // With cycles 2, the first end leaves 1 and restarts, and the second end leaves 0,
            // which ends the billboard.
            if (cycles > 0 && lastCycleEndTime == 0) {
                --cycles;
            }
            if (cycles == -1 || cycles > 0) {
                if (lastCycleEndTime == 0) {
                    lastCycleEndTime = System.currentTimeMillis();
                    // The pause is one to two times the base delay in milliseconds; a base of 2 s
                    // gives 2000 to 4000 ms.
                    nextCycleDelay = cycleDelayBase * (1.0f+random.nextFloat()) * 1000;
                }
                if (!(System.currentTimeMillis() - lastCycleEndTime < nextCycleDelay)) {
                    lastCycleEndTime = 0;
                    restart();
                }
            }
        }
    }
}

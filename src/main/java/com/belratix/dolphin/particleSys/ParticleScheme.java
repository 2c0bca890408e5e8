package com.belratix.dolphin.particleSys;

import com.belratix.base.ModelObject;

/**
 * One particle emitter of an effect (GameContext.particleSystemSchemes: effect file -> emitters). Positions in world
 * units, velocities and gravity in hundredths per second, times in seconds, colours 0..1, blend factors as GL constants.
 */
public class ParticleScheme extends ModelObject {
    public String texturePath;
    public int blendSrc;
    public int blendDst;
    /** Particles to emit in all (0: set from creationRate by the emitter). */
    public int totalParticles;
    /** Particles per second (0: none), after delay seconds. */
    public float creationRate;
    public float delay;
    public float startPositionX;
    public float startPositionY;
    public float startPositionZ;
    public float startPositionVarianceX;
    public float startPositionVarianceY;
    public float startPositionVarianceZ;
    public float velocityX;
    public float velocityY;
    public float velocityZ;
    public float velocityVariance;
    public float gravityX;
    public float gravityY;
    public float gravityZ;
    /** Pull towards the emitter. */
    public float magnetism;
    public float lifeSpan;
    public float lifeSpanVariance;
    public float angle;
    public float angleVariance;
    public float angleVelocity;
    public float angleVelocityVariance;
    public float startWidth;
    public float startHeight;
    public float endWidth;
    public float endHeight;
    public int startColorR;
    public int startColorG;
    public int startColorB;
    public int startColorA;
    public int middleColorR;
    public int middleColorG;
    public int middleColorB;
    public int middleColorA;
    public int endColorR;
    public int endColorG;
    public int endColorB;
    public int endColorA;
}

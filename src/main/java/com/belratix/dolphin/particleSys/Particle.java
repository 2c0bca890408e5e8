/*
 * A single particle that is seeded once from its emitter and then advanced each frame. The
 * constructor copies the emitter's position, the scheme's start offset and the flip flag, then
 * randomizes the start position, velocity, lifespan, angle and spin around the scheme's values.
 * Each update call ages the particle and, while it is live, recomputes its color, motion and
 * billboard size from its normalized age (age divided by lifespan).
 */
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.Random;

public class Particle {
    private static final Random random = new Random();

    public final Vertex position = Vertex.make();
    public float width;
    public float height;
    public float size;
    public final Color color;
    public float angle;
    public ParticleScheme scheme;

    private final Vertex emitterPosition = Vertex.make();
    private final Vertex startPosition = Vertex.make();
    private final Vertex velocity = Vertex.make();
    private float angleVelocity;

    private float age;
    private float lifeSpan;

    private boolean horizontalFlip;

    /**
     * Both billboard sides are multiplied by this, so a 1 x 1 scheme size becomes about 1.414 x
     * 1.414.
     */
    private static final float kBillboardScaleModifier = 1.4142135623f; // precalculated sqrt(2) value

    public Particle(ParticleEmitter _emitter) {
        color = new Color(255, 255, 255, 255);

        age = 0;
        lifeSpan = 1;

        emitterPosition.set(_emitter.position);
        startPosition.set(_emitter.scheme.startPositionX, _emitter.scheme.startPositionY, _emitter.scheme.startPositionZ);
        scheme = _emitter.scheme;
        horizontalFlip = _emitter.horizontalFlip;
        setUpParticleWithScheme();
    }

    private float rnd() {
        return random.nextFloat();
    }

    private void setUpParticleWithScheme() {
        Vertex vel = Vertex.make(scheme.velocityX, scheme.velocityY, scheme.velocityZ);
        if (horizontalFlip) {
            // For a horizontal flip the 'x' and 'z' values of the start position
            // and the velocity are swapped
            startPosition.set(startPosition.z, startPosition.y, startPosition.x);
            vel.set(vel.z, vel.y, vel.x);
        }

        // Each random component lies in [-0.5, 0.5), so the offset stays within half the position
        // variance on each side of emitter position plus start offset.
        Vertex randPosVertex = Vertex.make(rnd(), rnd(), rnd()).subtract(0.5f);
        position.set(emitterPosition
                .add(startPosition)
                .add(randPosVertex.multiply(Vertex.make(scheme.startPositionVarianceX, scheme.startPositionVarianceY, scheme.startPositionVarianceZ))));

        Vertex randVelVertex = Vertex.make(rnd(), rnd(), rnd()).subtract(0.5f);
        // The scheme velocity is scaled by 0.01, and the random part lies within plus or minus
        // half of velocityVariance on each axis.
        velocity.set(vel.multiply(0.01f).add(randVelVertex.multiply(scheme.velocityVariance)));

        // With lifeSpan 2 and lifeSpanVariance 1 the result falls in [1.5, 2.5); angle and spin
        // below are spread the same way.
        lifeSpan = scheme.lifeSpan + (rnd() - 0.5f) * scheme.lifeSpanVariance;

        angle = scheme.angle + (rnd() - 0.5f) * scheme.angleVariance;
        angleVelocity = scheme.angleVelocity + (rnd() - 0.5f) * scheme.angleVelocityVariance;
    }

    public boolean isLive() {
        // Inclusive, so a particle whose age equals its lifespan still updates once more with
        // moment 1.
        return age <= lifeSpan;
    }

    /**
     * Two-segment gradient: moment 0.25 gives halfway from start to middle color, and moment 0.75
     * gives halfway from middle to end color. The three colors are built again from the scheme on
     * every call.
     */
    private void updateColor(float moment) {
        Color startColor = new Color(scheme.startColorR, scheme.startColorG, scheme.startColorB, scheme.startColorA);
        Color middleColor = new Color(scheme.middleColorR, scheme.middleColorG, scheme.middleColorB, scheme.middleColorA);
        Color endColor = new Color(scheme.endColorR, scheme.endColorG, scheme.endColorB, scheme.endColorA);
        Color src;
        Color dst;
        float m;
        if (moment < 0.5f) {
            src = startColor;
            dst = middleColor;
            m = moment * 2.0f;
        }
        else {
            src = middleColor;
            dst = endColor;
            m = (moment - 0.5f) * 2.0f;
        }
        color.set(src.lerp(dst, m));
    }

    /**
     * Velocity takes gravity before the position moves, so each step already uses the new
     * velocity.
     */
    private void updatePosition(double timeElapsed) {
        if (horizontalFlip) {
            // Gravity 'x' and 'z' are swapped for horizontal flip
            velocity.x += scheme.gravityZ / 100.f * timeElapsed;
            velocity.y -= scheme.gravityY / 100.f * timeElapsed;
            velocity.z += scheme.gravityX / 100.f * timeElapsed;
        } else {
            velocity.x += scheme.gravityX / 100.f * timeElapsed;
            velocity.y -= scheme.gravityY / 100.f * timeElapsed; // Compensate for y down vs. up
            velocity.z += scheme.gravityZ / 100.f * timeElapsed;
        }
        // The step is in the same scaled time units as the gravity change above.
        position.set(position.add(velocity.multiply((float) timeElapsed)));

        angle += angleVelocity * timeElapsed;

        // A positive magnetism reduces velocity along the direction from the emitter to the
        // particle, pulling it back toward its spawn point; a negative value pushes it away.
        if (scheme.magnetism != 0) {
            Vertex diff = Vertex.make(position.subtract(emitterPosition));
            diff.normalize();
            float invDistance = scheme.magnetism * 0.01f;
            velocity.set(velocity.subtract(diff.multiply(invDistance).multiply((float) timeElapsed)));
        }
    }

    /**
     * Width and height go linearly from the start to the end values as moment runs from 0 to 1.
     */
    private void updateSize(float moment, float zoom) {
        width = scheme.startWidth + (scheme.endWidth - scheme.startWidth) * moment;
        height = scheme.startHeight + (scheme.endHeight - scheme.startHeight) * moment;
        width *= kBillboardScaleModifier;
        height *= kBillboardScaleModifier;

        // Particle size depends on its dimensions and the camera zoom
        size = 50 * (width + height) / (0.5f + zoom);

        if (horizontalFlip) {
            width *= -1; // Flip the width of the billboard to horizontally flip the texture
        }
    }

    public void update(double timeElapsed, float zoom) {
        // Age advances even after death, so isLive stays false once the lifespan is passed.
        age += timeElapsed;
        // A zero lifespan would divide by zero in the moment below, so such a particle never
        // updates.
        if (0 == lifeSpan) {
            return;
        }
        if (isLive()) {
            float moment = age / lifeSpan;
            updateColor(moment);
            // Motion and spin use 45 times the elapsed time, while age and moment use the raw
            // elapsed time.
            updatePosition(45 * timeElapsed);
            updateSize(moment, zoom);
        }
    }
}

/*
 * Spawns particles from a ParticleScheme at a rate scaled by a throttle, ages them each frame,
 * drops dead ones, and renders the live ones as camera-facing textured quads through
 * fixed-function OpenGL ES client arrays. update drives timing, spawning and culling, while draw
 * allocates fresh direct buffers sized to the current particle count, fills them through
 * setUpVertexBuffers and issues one indexed triangle draw. generateParticle raises
 * isEndOfLiveCycle once the particle budget is spent and the list is empty.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;

public class ParticleEmitter {
    public final Vertex position = Vertex.make();
    public ParticleScheme scheme;
    public boolean horizontalFlip;

    private int particlesCreated;
    private float currentDelay;
    private float birthTimeElapsed;

    private ArrayList<Particle> particles;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer colorBuffer;
    private ShortBuffer indexBuffer;

    public boolean isEndOfLiveCycle;
    public boolean allowParticleGeneration;

    public ParticleEmitter(Vertex _position, boolean _horizontalFlip, ParticleScheme _scheme) {
        position.set(_position);
        horizontalFlip = _horizontalFlip;

        scheme = _scheme;
        // A zero budget is replaced on the shared scheme object by the truncated creation rate
        // plus one, so a rate of 4.5 allows 5 particles.
        if (scheme.totalParticles == 0){
            scheme.totalParticles = (int) (scheme.creationRate + 1.0f);
        }

        particlesCreated = 0;
        currentDelay = 0;
        birthTimeElapsed = 0;
        isEndOfLiveCycle = false;
        allowParticleGeneration = true;

        particles = new ArrayList<Particle>();
    }

    /**
     * After this the list is null; update then skips culling and generateParticle recreates the
     * list on its next spawn.
     */
    public void dealloc() {
        if (particles != null) {
            particles.clear();
            particles = null;
        }
    }

    /**
     * Resets only the delay timer, so the emitter waits scheme.delay again; restart clears the
     * particles and the created count first through stop.
     */
    public void start() {
        currentDelay = 0;
        isEndOfLiveCycle = false;
    }

    public void stop() {
        if (particles != null) {
            particles.clear();
            particlesCreated = 0;
        }
    }

    public void restart() {
        stop();
        start();
    }

    public boolean hasGeneratedAllParticles() {
        return scheme.totalParticles != 0 && particlesCreated >= scheme.totalParticles;
    }

    /**
     * A null list counts as not dead, so a deallocated emitter never reaches end of life here.
     */
    public boolean isAllParticlesDead() {
        return particles != null && particles.size() == 0;
    }

    /**
     * Once the budget is spent, a call spawns nothing and only checks whether the life cycle has
     * ended.
     */
    public void generateParticle() {
        if (!allowParticleGeneration){
            return;
        }
        if (hasGeneratedAllParticles()) {
            if (isAllParticlesDead()) {
                isEndOfLiveCycle = true;
            }
        }
        else {
            if (particles == null) {
                particles = new ArrayList<Particle>();
            }
            particles.add(new Particle(this));
            particlesCreated++;
        }
    }

    public synchronized void update(double timeElapsed, Vertex billboardCenter, float zoom, float throttle) {
        if (0.0f != scheme.creationRate) {
            currentDelay += timeElapsed;
            // Nothing spawns or ages until the accumulated time reaches scheme.delay; after that,
            // the emitter follows billboardCenter every frame.
            if (!(currentDelay < scheme.delay)) {
                position.set(billboardCenter);

                if (throttle > 0.0f) {
                    // With rate 10 and throttle 0.5 the interval is 0.2; a 0.45 step spawns two
                    // particles and carries 0.05 forward. The strict comparison means that exactly
                    // 0.2 waits for the next frame.
                    float requiredBirthTimeElapse = 1.0f / (scheme.creationRate * throttle);
                    birthTimeElapsed += timeElapsed;
                    while (birthTimeElapsed > requiredBirthTimeElapse) {
                        generateParticle();
                        birthTimeElapsed -= requiredBirthTimeElapse;
                    }
                }

                // Dead particles are collected and removed after the loop, so the index walk never
                // skips an element while the list shrinks.
                HashSet<Particle> toRemove = new HashSet<Particle>();
                for (int i = 0; particles != null && i < particles.size(); ++i) {
                    Particle p = particles.get(i);
                    p.update(timeElapsed, zoom);

                    if (!p.isLive()) {
                        toRemove.add(p);
                    }
                }
                if (particles != null) {
                    particles.removeAll(toRemove);
                }
            }
        }
    }

    public void setUpVertexBuffers() {
        short i = 0;
        // Each quad's four corners form the two triangles 0-1-2 and 0-2-3, offset by four times
        // the quad number.
        final short[] index = new short[] {0, 1, 2, 0, 2, 3};

        int vpos = 0;
        int tpos = 0;
        int cpos = 0;
        int ipos = 0;

        for (int k = 0; particles!=null && k<particles.size(); k++){
            Particle p = particles.get(k);
            Quad q = new Quad();
            CGPoint size = new CGPoint(p.width, p.height);
            // Fills q with the four corner positions and their u/v texture coordinates, oriented
            // toward the current scene camera.
            DriveEngine.currentScene.getCamera().cameraFacingQuad(size, p.position, p.angle, q);

            for (int j = 0; j < 4; j++) {
                vertexBuffer.put(vpos++, q.vertex[j].x);
                vertexBuffer.put(vpos++, q.vertex[j].y);
                vertexBuffer.put(vpos++, q.vertex[j].z);

                texCoordBuffer.put(tpos++, q.u[j]);
                texCoordBuffer.put(tpos++, q.v[j]);

                // Channels stored as 0 to 255 are scaled to 0 to 1 floats and repeated on all four
                // corners, so each quad has a flat color.
                colorBuffer.put(cpos++, p.color.r / 255.f);
                colorBuffer.put(cpos++, p.color.g / 255.f);
                colorBuffer.put(cpos++, p.color.b / 255.f);
                colorBuffer.put(cpos++, p.color.a / 255.f);
            }
            for (int j = 0; j < 6; j++) {
                indexBuffer.put(ipos++, (short) (i * 4 + index[j]));
            }
            i++;
        }
        ((Buffer) vertexBuffer).position(0);
        ((Buffer) texCoordBuffer).position(0);
        ((Buffer) colorBuffer).position(0);
        ((Buffer) indexBuffer).position(0);
    }

    public void draw() {
        if (particles == null) return;
        int numParticles = particles.size();

        if (numParticles == 0) return;

        // Each particle needs 4 vertices × 3 floats × 4 bytes, which is 48 bytes, so 10 particles
        // take 480. Native byte order is what GL expects for direct buffers.
        ByteBuffer vertBuff = ByteBuffer.allocateDirect(numParticles * 4 * 3 * 4);
        vertBuff.order(ByteOrder.nativeOrder());
        vertexBuffer = vertBuff.asFloatBuffer();

        ByteBuffer texBuff = ByteBuffer.allocateDirect(numParticles * 4 * 2 * 4);
        texBuff.order(ByteOrder.nativeOrder());
        texCoordBuffer = texBuff.asFloatBuffer();

        ByteBuffer colorBuff = ByteBuffer.allocateDirect(numParticles * 4 * 4 * 4);
        colorBuff.order(ByteOrder.nativeOrder());
        colorBuffer = colorBuff.asFloatBuffer();

        ByteBuffer indexBuff = ByteBuffer.allocateDirect(numParticles * 6 * 1 * 2);
        indexBuff.order(ByteOrder.nativeOrder());
        indexBuffer = indexBuff.asShortBuffer();

        // This must follow the allocations above because it writes into these fields with absolute
        // puts.
        setUpVertexBuffers();

        GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        GLWrapper.gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

        // Six unsigned-short indices per particle draw both triangles of every quad in one call.
        GLWrapper.gl.glDrawElements(GL10.GL_TRIANGLES, 6 * numParticles, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }
}

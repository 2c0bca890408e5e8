/*
 * Checks DriveEngine's shared scene: projection between board vertices and screen pixels, ray hits
 * on billboards and ground models, animation and particle throttling in a drawn frame, the life of
 * a model's view, path finding on a grid and FpsTracker statistics. Every test works on
 * DriveEngine.currentScene, a static shared between tests, so camera settings and stars left by
 * one test are visible to the next. CountingModel and CountingStar give a model whose view counts
 * its refreshes and ticks and shows one billboard.
 */
package com.belratix.dolphin.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.particleSys.ParticleSystem;
import com.belratix.dolphin.view.AnimatedBillboardPrimitive;
import com.belratix.dolphin.view.BillboardAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

/** The engine's rules: camera conversions and taps, views of models, the frame's drawing, path finding, frame-rate statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DriveEngineTest {
    /**
     * The engine's static current scene, not a new one per test.
     */
    private final DriveScene scene = DriveEngine.currentScene;

    /** A star that counts its refreshes and ticks and shows one billboard. */
    static class CountingStar extends DriveStar {
        int refreshes, ticks;
        /**
         * Passing this makes the star the billboard's owner; the view rebuild test checks that
         * owner and the hidden flag after the star is dropped.
         */
        final BillboardPrimitive billboard = new BillboardPrimitive(this);

        CountingStar(DriveModel model) {
            super(model);
        }

        /**
         * Counts refreshes of the view, which the tests compare after building, refreshing and
         * rebuilding.
         */
        public void refresh() {
            refreshes++;
        }

        /**
         * Counts the scene's ticks that reach this star, which depend on its refresh frequency.
         */
        public void selfRefresh() {
            ticks++;
        }

        /**
         * A new array on each call but always the same billboard, so hits and taps concern that
         * one primitive.
         */
        public BillboardPrimitive[] billboardList() {
            return new BillboardPrimitive[] { billboard };
        }
    }

    static class CountingModel extends DriveModel {
        /**
         * associatedView builds its star through this method, so every view of a CountingModel is
         * a CountingStar.
         */
        public DriveStar driveStarInstanceForThisModel() {
            return new CountingStar(this);
        }
    }

    private static void assertNear(Vertex expected, Vertex actual, float tolerance) {
        assertEquals(expected.x, actual.x, tolerance);
        assertEquals(expected.y, actual.y, tolerance);
        assertEquals(expected.z, actual.z, tolerance);
    }

    @Test
    public void screenAndBoardConversionsInvertEachOther() {
        // Slope and zoom fix the projection, and focusing on (6, 0, 5) must put that point at the
        // screen centre.
        scene.camera.cameraSlope = 0.7f;
        scene.camera.setZoom(300);
        scene.focusCameraOnPoint(Vertex.make(6, 0, 5));
        CGPoint centre = scene.screenCoordinatesForVertex(Vertex.make(6, 0, 5));
        assertEquals(ScreenMetrics.orientedWidth() / 2f, centre.x, 1e-3f);
        assertEquals(ScreenMetrics.orientedHeight() / 2f, centre.y, 1e-3f);
        // Board to screen and back must return each point within 1e-3.
        for (Vertex v : new Vertex[] { Vertex.make(0, 0, 0), Vertex.make(3.25f, 0, 9.5f), Vertex.make(11, 0, 2) }) {
            assertNear(v, scene.worldPointFromScreenPoint(scene.screenCoordinatesForVertex(v)), 1e-3f);
        }
        // The reverse round trip, screen to board to screen, for an arbitrary pixel.
        CGPoint pixel = new CGPoint(37, 211);
        CGPoint back = scene.screenCoordinatesForVertex(scene.worldPointFromScreenPoint(pixel));
        assertEquals(37, back.x, 1e-2f);
        assertEquals(211, back.y, 1e-2f);
        // nearer cells (larger x + z) are lower on the screen; snapping gives the cell (or half cell) under the pixel
        assertTrue(scene.screenCoordinatesForVertex(Vertex.make(7, 0, 6)).y > centre.y);
        CGPoint p = scene.screenCoordinatesForVertex(Vertex.make(3.7f, 0, 4.2f));
        // With 1 and 1 the point (3.7, 4.2) snaps to the whole cell (3, 4); with 2 and 2 it snaps
        // to half cells, so x 3.7 gives 3.5 while z 4.2 still gives 4.
        assertEquals(Vertex.make(3, 0, 4), scene.worldPointFromScreenPoint(p, 1, 1, 0));
        assertEquals(Vertex.make(3.5f, 0, 4), scene.worldPointFromScreenPoint(p, 2, 2, 0));
    }

    @Test
    public void aTapHitsTheBillboardAndGroundUnderIt() {
        scene.focusCameraOnPoint(Vertex.make(5, 0, 5));
        // The first call of associatedView builds each star.
        CountingStar a = (CountingStar) new CountingModel().associatedView();
        CountingStar b = (CountingStar) new CountingModel().associatedView();
        a.billboard.setPosition(Vertex.make(3, 0, 4));
        b.billboard.setPosition(Vertex.make(8, 0, 1));
        CGPoint tap = scene.screenCoordinatesForVertex(a.billboard.billboardCenter());
        Line ray = scene.getCameraRay(new Point((int) tap.x, (int) tap.y));
        Vertex hit = Vertex.make();
        assertTrue(a.intersectsWithRay(ray, hit));
        assertNear(a.billboard.billboardCenter(), hit, 0.05f); // the tap is a whole pixel
        // b stands at (8, 0, 1), away from a, so the same ray must miss it.
        assertFalse(b.intersectsWithRay(ray, hit));
        // the centre lies on the diagonal between the quad's two triangles: a tap there hits wherever the billboard stands
        for (int i = 0; i < 200; i++) {
            // Spread positions, x in [0, 10) and z in [0, 9), from multiples of 0.37 and 0.53; the
            // rays use float pixel coordinates, so nothing is truncated.
            a.billboard.setPosition(Vertex.make(i * 0.37f % 10, 0, i * 0.53f % 9));
            tap = scene.screenCoordinatesForVertex(a.billboard.billboardCenter());
            assertTrue("billboard " + i, a.intersectsWithRay(scene.camera.getRay(tap.x, tap.y), hit));
        }
        // After setTextureFile("empty") the same ray that hit a must miss it.
        a.billboard.setTextureFile("empty");
        assertFalse(a.intersectsWithRay(ray, hit));

        // the construction site: two triangles covering 4 x 3 cells placed at (2, 0, 6)
        InterleavedVertex[] v = new InterleavedVertex[6];
        // Two triangles, (0,0) (4,0) (0,3) and (4,3) (4,0) (0,3), which together cover the 4 by 3
        // rectangle.
        float[][] xz = { { 0, 0 }, { 4, 0 }, { 0, 3 }, { 4, 3 }, { 4, 0 }, { 0, 3 } };
        for (int i = 0; i < 6; i++) {
            v[i] = new InterleavedVertex();
            v[i].x = xz[i][0];
            v[i].z = xz[i][1];
        }
        ModelPrimitive ground = new ModelPrimitive(v, 6, "site");
        Vertex site = Vertex.make(2, 0, 6);
        // Offset by the site (2, 0, 6), the rectangle spans x 2 to 6 and z 6 to 9: (5.5, 8.5) is
        // inside and (6.5, 8.5) lies just past x = 6.
        CGPoint inside = scene.screenCoordinatesForVertex(Vertex.make(5.5f, 0, 8.5f));
        CGPoint outside = scene.screenCoordinatesForVertex(Vertex.make(6.5f, 0, 8.5f));
        assertTrue(ground.model3D().intersectedLine(scene.camera.getRay(inside.x, inside.y), site, hit));
        assertNear(Vertex.make(5.5f, 0, 8.5f), hit, 1e-3f);
        assertFalse(ground.model3D().intersectedLine(scene.camera.getRay(outside.x, outside.y), site, hit));
        // A ModelPrimitive built from "missing.obj" must report no hit.
        assertFalse(new ModelPrimitive("missing.obj").model3D().intersectedLine(ray, site, hit));
    }

    @Test
    public void eachFrameDrawsTheShownPrimitivesOfShownStarsAndThrottlesParticlesByItsRate() {
        GameContext.instance().appConstants = new AppConstants(); // particles: full rate from 30 frames a second, none under 15
        CountingStar star = (CountingStar) new CountingModel().associatedView();
        CountingStar hiddenStar = (CountingStar) new CountingModel().associatedView();
        // Billboards of a hidden star must not advance, even when they are not hidden themselves.
        hiddenStar.setHidden(true);
        AnimatedBillboardPrimitive[] billboards = { new AnimatedBillboardPrimitive(star), new AnimatedBillboardPrimitive(star),
                new AnimatedBillboardPrimitive(hiddenStar) };
        billboards[1].setHidden(true);
        for (AnimatedBillboardPrimitive billboard : billboards) {
            BillboardAnimation grow = new BillboardAnimation();
            grow.duration = 1000;
            grow.targetWidth = 3;
            billboard.animate(grow);
            // The start time is set after animate, so the animation is half over when the frame
            // draws; the billboards that do not advance keep width 1, so a shown one is 1 + (3 −
            // 1) × 0.5 = 2.
            grow.startTime = System.currentTimeMillis() - 500; // half way (animations run on the wall clock)
        }
        DriveEngine.drawFrame();
        assertEquals(2f, billboards[0].width, 0.1f);
        assertEquals(1, billboards[1].width, 0);
        assertEquals(1, billboards[2].width, 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100)); // the frames' clock: 10 frames a second
        // 100 ms between frames is 10 frames a second, under 15, so the throttle must be 0.
        DriveEngine.drawFrame();
        assertEquals(0, ParticleSystem.instance.globalParticleThrottle, 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        DriveEngine.drawFrame();
        // 40 ms between frames is 25 frames a second, between 15 and 30, giving a throttle of 25 /
        // 30, about 0.833.
        assertEquals(25 / 30f, ParticleSystem.instance.globalParticleThrottle, 1e-3f);
        // Releases both stars so they do not stay in the shared scene.
        star.dealloc();
        hiddenStar.dealloc();
    }

    @Test
    public void aModelsViewIsMadeOnceRebuiltWhenDirtyAndTickedAtItsFrequency() {
        CountingModel model = new CountingModel();
        CountingStar star = (CountingStar) model.associatedView();
        // The view is cached: a second call returns the same star, built and refreshed once.
        assertSame(star, model.associatedView());
        assertEquals(1, star.refreshes);
        // refreshView on a clean model refreshes the existing star in place.
        model.refreshView();
        assertEquals(2, star.refreshes);
        // At frequency 3, seven scene ticks reach the star only twice.
        star.setRefreshFrequency(3);
        for (int i = 0; i < 7; i++) {
            scene.tick();
        }
        assertEquals(2, star.ticks);
        // Marked dirty, the next refreshView drops the star and builds a new one; the old star
        // leaves the scene and its billboard is hidden with no owner.
        model.associatedViewDirty = true;
        model.refreshView();
        CountingStar rebuilt = (CountingStar) model.associatedView();
        assertTrue(rebuilt != star && rebuilt.refreshes == 1);
        assertFalse(scene.stars().contains(star));
        assertTrue(star.billboard.isHidden() && star.billboard.owner == null);
        // Clearing the view also takes the rebuilt star out of the scene.
        model.clearAssociatedView();
        assertFalse(scene.stars().contains(rebuilt));
    }

    @Test
    public void pathsGoAroundBlockedCellsAndFailWhenWalledOff() {
        PathFinder finder = new PathFinder();
        // A 5 by 4 grid: x from 0 to 4, z from 0 to 3.
        finder.createMap(5, 4);
        for (int z = 0; z < 3; z++) {
            finder.setMap(2, z, true); // a wall at x = 2 with a gap at z = 3
        }
        // To pass the wall the path must reach z = 3: 3 steps up, 4 across and 3 down make 10
        // steps, so 11 points counting both ends.
        ArrayList<Vertex> points = finder.findPath(Vertex.make(0, 0, 0), Vertex.make(4, 0, 0)).points;
        assertEquals(Vertex.make(0, 0, 0), points.get(0));
        assertEquals(Vertex.make(4, 0, 0), points.get(points.size() - 1));
        assertEquals(11, points.size());
        for (int i = 1; i < points.size(); i++) {
            Vertex a = points.get(i - 1), b = points.get(i);
            // Each step moves exactly one cell along x or z, with no diagonals, and never lands on
            // the wall.
            assertEquals(1, Math.abs(a.x - b.x) + Math.abs(a.z - b.z), 0);
            assertFalse(b.x == 2 && b.z < 3);
        }
        // A start equal to the goal gives a path of one point.
        assertEquals(1, finder.findPath(Vertex.make(1, 0, 1), Vertex.make(1, 0, 1)).points.size());
        finder.setMap(2, 3, true);
        // With the gap closed the wall spans the whole height, so there is no path and null is
        // returned; null also comes back for a blocked goal or one outside the grid.
        assertNull(finder.findPath(Vertex.make(0, 0, 0), Vertex.make(4, 0, 0)));
        assertNull(finder.findPath(Vertex.make(0, 0, 0), Vertex.make(2, 0, 1)));
        assertNull(finder.findPath(Vertex.make(0, 0, 0), Vertex.make(9, 0, 0)));
    }

    @Test
    public void frameRateStatistics() {
        // An empty tracker reports 0 for the average and the sample count.
        FpsTracker fps = new FpsTracker();
        assertEquals(0, fps.average(), 0);
        assertEquals(0, fps.sampleCount());
        for (float f : new float[] { 30, 60, 45 }) {
            fps.addSample(f);
        }
        assertEquals(45, fps.average(), 1e-4f);
        // Deviations from 45 are −15, 15 and 0; their squares sum to 450, which over 3 samples is
        // 150, so the deviation is √150, about 12.25.
        assertEquals(Math.sqrt(150), fps.standardDeviation(), 1e-3f);
        assertEquals(30, fps.lowest(), 0);
        assertEquals(60, fps.highest(), 0);
        assertEquals(3, fps.sampleCount());
    }
}

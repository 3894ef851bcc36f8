/*
 * Checks the model rules under the editor without any UI: Mesh triangulation as points are added
 * and removed, FramingMotion's frame rendering and loop alpha, and the ProjectStore round trip of
 * a Project. The gradient picture gives pixels distinct red and green values, so a moved pixel can
 * be detected by its colour. Point coordinates are picture pixels, and FramingMotion and
 * ProjectStore are reached through their getInstance accessors.
 */
package com.cyletia.PhotoMotionAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.cyletia.PhotoMotionAnimation.Utility.Mesh;
import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;
import com.cyletia.PhotoMotionAnimation.Utility.Project;
import com.cyletia.PhotoMotionAnimation.Utility.Triangle;
import com.cyletia.PhotoMotionAnimation.Utility.ProjectStore;
import com.cyletia.PhotoMotionAnimation.drawViews.FramingMotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The mesh, frame and store rules the editor and the saved video rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionRulesTest {

    static Bitmap gradient(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Red grows with x and green with y, each from 0 to under 255, with blue fixed at
                // 128; in a 100 wide picture x 58 has red 58 * 255 / 100 = 147.
                b.setPixel(x, y, Color.rgb(x * 255 / w, y * 255 / h, 128));
            }
        }
        return b;
    }

    static double area(Triangle c) {
        MotionPoint a = c.getVertexA(), b = c.getVertexB(), d = c.getVertexC();
        // Half the absolute cross product of the two edges leaving vertex A, using start
        // coordinates.
        return Math.abs((b.getStartX() - a.getStartX()) * (d.getStartY() - a.getStartY())
                - (d.getStartX() - a.getStartX()) * (b.getStartY() - a.getStartY())) / 2;
    }

    @Test
    public void pointsSplitCellsIntoADelaunayMeshThatStillCoversThePicture() {
        Mesh mesh = new Mesh(gradient(100, 80));
        // total is the area covered before any point is added, kept to check the mesh still covers
        // the same region.
        double total = 0;
        for (Triangle c : mesh.getCells()) {
            total += area(c);
        }
        mesh.addPoint(new MotionPoint(50, 40, 70, 40));
        // The counts follow from a mesh that starts with two cells, each interior point adding
        // two: one point gives 4, six give 14, removing one gives 12.
        assertEquals(4, mesh.getCells().size());
        MotionPoint[] more = {new MotionPoint(20, 20, true), new MotionPoint(80, 60, true), new MotionPoint(30, 65, 35, 70),
                new MotionPoint(75, 15, true), new MotionPoint(55, 30, 60, 30)};
        for (MotionPoint p : more) {
            mesh.addPoint(p);
        }
        assertEquals(2 + 2 * 6, mesh.getCells().size());
        double after = 0;
        for (Triangle c : mesh.getCells()) {
            after += area(c);
            // no point lies inside another cell's circumcircle
            for (MotionPoint p : mesh.getPoints()) {
                if (!c.hasVertex(p)) {
                    assertFalse(c + " / " + p, c.isInCircumcircle(p));
                }
            }
        }
        // The area must match within 1 square pixel, so re-splitting left no gaps or overlaps.
        assertEquals(total, after, 1);

        mesh.removePoints(Collections.singletonList(more[0]));
        assertEquals(2 + 2 * 5, mesh.getCells().size());
    }

    @Test
    public void framesMoveAlongArrowsAndKeepAnchorsStill() {
        Bitmap picture = gradient(100, 80);
        Mesh mesh = new Mesh(picture);
        // Four anchors around the moving point confine the deformation to the area they enclose.
        mesh.addPoint(new MotionPoint(20, 20, true));
        mesh.addPoint(new MotionPoint(80, 20, true));
        mesh.addPoint(new MotionPoint(20, 60, true));
        mesh.addPoint(new MotionPoint(80, 60, true));
        MotionPoint moving = new MotionPoint(50, 40, 70, 40);
        mesh.addPoint(moving);
        FramingMotion framing = FramingMotion.getInstance();

        // At 500 of 1000 ms the moving point is halfway along its arrow, 50 + (70 - 50) / 2 = 60,
        // while its start stays at 50.
        Bitmap start = framing.renderTransition(mesh, 1000, 0, Bitmap.Config.ARGB_8888);
        Bitmap half = framing.renderTransition(mesh, 1000, 500, Bitmap.Config.ARGB_8888);
        assertEquals(60, moving.getCurrentX(), 0.01);
        assertEquals(40, moving.getCurrentY(), 0.01);
        assertEquals(50, moving.getStartX(), 0.01);
        // the picture is pushed right around the moving point: a pixel shows what lay left of it
        assertTrue(Color.red(half.getPixel(58, 40)) < Color.red(start.getPixel(58, 40)) - 10);
        // outside the anchors nothing moves
        assertEquals(start.getPixel(5, 5), half.getPixel(5, 5));
        assertEquals(start.getPixel(90, 75), half.getPixel(90, 75));
    }

    @Test
    public void loopAlphaFadesInAndOutSoTwoHalfLoopPassesAlwaysAddUp() {
        FramingMotion framing = FramingMotion.getInstance();
        // Over a 2000 ms loop the alpha rises from 0 at the start to 255 halfway and falls back to
        // 0 at the end.
        assertEquals(0, framing.computeAlpha(2000, 0));
        assertEquals(255, framing.computeAlpha(2000, 1000));
        assertEquals(0, framing.computeAlpha(2000, 2000));
        for (int t = 0; t < 2000; t += 100) {
            // A pass offset by half the loop sums with the first to 255 within 1; at t 500 the two
            // alphas are taken at 500 and 1500.
            int sum = framing.computeAlpha(2000, t) + framing.computeAlpha(2000, (1000 + t) % 2000);
            assertEquals(255, sum, 1);
        }
        assertTrue(framing.computeAlpha(2000, 500) < framing.computeAlpha(2000, 700));
    }

    @Test
    public void aProjectIsStoredAndReloadedWithItsMaskPointsAndSettings() {
        ProjectStore store = ProjectStore.getInstance(RuntimeEnvironment.getApplication());
        Project project = new Project("p", gradient(40, 30), Uri.parse("/nowhere.png"));
        project.insert(store);
        MotionPoint arrow = new MotionPoint(5, 6, 5, 6);
        // The arrow is added with equal start and end, then its end is moved and savePoint must
        // update one row.
        project.addPoint(store, arrow);
        arrow.setEnd(15, 16);
        assertEquals(1, project.savePoint(store, arrow));
        MotionPoint anchor = new MotionPoint(30, 20, true);
        project.addPoint(store, anchor);
        // Two points added in turn must get different times.
        assertNotEquals(arrow.getTime(), anchor.getTime());
        Bitmap mask = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        mask.setPixel(3, 4, Color.RED);
        project.setMask(mask);
        project.setDuration(7000);
        project.setSize(900);
        // saveSettings writes mask, duration and size and must report one updated row.
        assertEquals(1, project.saveSettings(store));

        Project back = store.getProject(project.getId());
        assertEquals("p", back.getName());
        assertEquals(7000, back.getDuration());
        assertEquals(900, back.getSize());
        assertEquals(Color.RED, back.getMask().getPixel(3, 4));
        assertEquals(2, back.getPoints().size());
        // The arrow comes back first with its moved end and not fixed; the anchor comes back
        // fixed.
        assertEquals(15, back.getPoints().get(0).getEndX(), 0);
        assertFalse(back.getPoints().get(0).isFixed());
        assertTrue(back.getPoints().get(1).isFixed());
        assertFalse(back.loadPicture(RuntimeEnvironment.getApplication())); // its PNG is gone

        project.setDuration(3000);
        project.loadSettings(store); // re-reads what is stored
        assertEquals(7000, project.getDuration());

        // Removing the arrow leaves one stored point, and deleting the project makes getProject
        // return null.
        project.removePoints(store, Collections.singletonList(arrow));
        assertEquals(1, store.getProject(project.getId()).getPoints().size());
        project.delete(store);
        assertNull(store.getProject(project.getId()));
    }
}

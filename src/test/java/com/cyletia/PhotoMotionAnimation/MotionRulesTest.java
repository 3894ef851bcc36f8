package com.cyletia.PhotoMotionAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.cyletia.PhotoMotionAnimation.Utility.Utility1;
import com.cyletia.PhotoMotionAnimation.Utility.Utility2;
import com.cyletia.PhotoMotionAnimation.Utility.Utility3;
import com.cyletia.PhotoMotionAnimation.Utility.Utility4;
import com.cyletia.PhotoMotionAnimation.Utility.Utility6;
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
                b.setPixel(x, y, Color.rgb(x * 255 / w, y * 255 / h, 128));
            }
        }
        return b;
    }

    static double area(Utility4 c) {
        Utility2 a = c.getVertexA(), b = c.getVertexB(), d = c.getVertexC();
        return Math.abs((b.getFloat3() - a.getFloat3()) * (d.getFloat6() - a.getFloat6())
                - (d.getFloat3() - a.getFloat3()) * (b.getFloat6() - a.getFloat6())) / 2;
    }

    @Test
    public void pointsSplitCellsIntoADelaunayMeshThatStillCoversThePicture() {
        Utility1 mesh = new Utility1(gradient(100, 80));
        double total = 0;
        for (Utility4 c : mesh.getCells()) {
            total += area(c);
        }
        mesh.addCell(new Utility2(50, 40, 70, 40));
        assertEquals(4, mesh.getCells().size());
        Utility2[] more = {new Utility2(20, 20, true), new Utility2(80, 60, true), new Utility2(30, 65, 35, 70),
                new Utility2(75, 15, true), new Utility2(55, 30, 60, 30)};
        for (Utility2 p : more) {
            mesh.addCell(p);
        }
        assertEquals(2 + 2 * 6, mesh.getCells().size());
        double after = 0;
        for (Utility4 c : mesh.getCells()) {
            after += area(c);
            // no point lies inside another cell's circumcircle
            for (Utility2 p : mesh.getPoints()) {
                if (!c.getBool1(p)) {
                    assertFalse(c + " / " + p, c.getBoolu4(p));
                }
            }
        }
        assertEquals(total, after, 1);

        mesh.removeCells(Collections.singletonList(more[0]));
        assertEquals(2 + 2 * 5, mesh.getCells().size());
    }

    @Test
    public void framesMoveAlongArrowsAndKeepAnchorsStill() {
        Bitmap picture = gradient(100, 80);
        Utility1 mesh = new Utility1(picture);
        mesh.addCell(new Utility2(20, 20, true));
        mesh.addCell(new Utility2(80, 20, true));
        mesh.addCell(new Utility2(20, 60, true));
        mesh.addCell(new Utility2(80, 60, true));
        Utility2 moving = new Utility2(50, 40, 70, 40);
        mesh.addCell(moving);
        FramingMotion framing = FramingMotion.getInstance();

        Bitmap start = framing.renderTransition(mesh, 1000, 0, Bitmap.Config.ARGB_8888);
        Bitmap half = framing.renderTransition(mesh, 1000, 500, Bitmap.Config.ARGB_8888);
        assertEquals(60, moving.getCurrentX(), 0.01);
        assertEquals(40, moving.getCurrentY(), 0.01);
        assertEquals(50, moving.getFloat3(), 0.01);
        // the picture is pushed right around the moving point: a pixel shows what lay left of it
        assertTrue(Color.red(half.getPixel(58, 40)) < Color.red(start.getPixel(58, 40)) - 10);
        // outside the anchors nothing moves
        assertEquals(start.getPixel(5, 5), half.getPixel(5, 5));
        assertEquals(start.getPixel(90, 75), half.getPixel(90, 75));
    }

    @Test
    public void loopAlphaFadesInAndOutSoTwoHalfLoopPassesAlwaysAddUp() {
        FramingMotion framing = FramingMotion.getInstance();
        assertEquals(0, framing.computeAlpha(2000, 0));
        assertEquals(255, framing.computeAlpha(2000, 1000));
        assertEquals(0, framing.computeAlpha(2000, 2000));
        for (int t = 0; t < 2000; t += 100) {
            int sum = framing.computeAlpha(2000, t) + framing.computeAlpha(2000, (1000 + t) % 2000);
            assertEquals(255, sum, 1);
        }
        assertTrue(framing.computeAlpha(2000, 500) < framing.computeAlpha(2000, 700));
    }

    @Test
    public void aProjectIsStoredAndReloadedWithItsMaskPointsAndSettings() {
        Utility6 store = Utility6.getu6(RuntimeEnvironment.getApplication());
        Utility3 project = new Utility3("p", gradient(40, 30), Uri.parse("/nowhere.png"));
        project.method10(store);
        Utility2 arrow = new Utility2(5, 6, 5, 6);
        project.method8(store, arrow);
        arrow.setEnd(15, 16);
        assertEquals(1, project.getInt(store, arrow));
        Utility2 anchor = new Utility2(30, 20, true);
        project.method8(store, anchor);
        assertNotEquals(arrow.getTime(), anchor.getTime());
        Bitmap mask = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        mask.setPixel(3, 4, Color.RED);
        project.getBitmap(mask);
        project.method1(7000);
        project.method6(900);
        assertEquals(1, project.method5(store));

        Utility3 back = store.getu3(project.getLong());
        assertEquals("p", back.getStr());
        assertEquals(7000, back.getInt2());
        assertEquals(900, back.getInt1());
        assertEquals(Color.RED, back.getBitmap2().getPixel(3, 4));
        assertEquals(2, back.getList().size());
        assertEquals(15, back.getList().get(0).getEndX(), 0);
        assertFalse(back.getList().get(0).isHighlighted());
        assertTrue(back.getList().get(1).isHighlighted());
        assertFalse(back.getBool(RuntimeEnvironment.getApplication())); // its PNG is gone

        project.method1(3000);
        project.method3(store); // re-reads what is stored
        assertEquals(7000, project.getInt2());

        project.method4(store, Collections.singletonList(arrow));
        assertEquals(1, store.getu3(project.getLong()).getList().size());
        project.method9(store);
        assertNull(store.getu3(project.getLong()));
    }
}

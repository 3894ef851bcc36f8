package com.cyletia.PhotoMotionAnimation.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cyletia.PhotoMotionAnimation.drawViews.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One project: the picture (kept as a PNG at its Uri), the freeze mask, the motion points and the
 * save settings (loop duration in ms, output size of the longer side in px), stored through
 * Utility6.
 */
public class Utility3 {
    private static long lastTime = 0;
    long id;
    private final String name;
    private final Uri uri;
    private Bitmap picture;
    private Bitmap mask;
    private int duration = 2000;
    private int size;
    private final List<Utility2> points = new CopyOnWriteArrayList<>();

    public Utility3(String name, Bitmap picture, Uri pngUri) {
        this.name = name;
        this.picture = picture;
        this.uri = pngUri;
        if (picture != null) {
            this.size = Math.max(picture.getWidth(), picture.getHeight());
        }
    }

    public long getLong() {
        return id;
    }

    public String getStr() {
        return name;
    }

    public int getInt1() {
        return size;
    }

    public void method6(int size) {
        this.size = size;
    }

    public int getInt2() {
        return duration;
    }

    public void method1(int duration) {
        this.duration = duration;
    }

    public int getWidthImage() {
        return picture.getWidth();
    }

    public int getHeightImage() {
        return picture.getHeight();
    }

    public Bitmap getBitmap3() {
        return picture;
    }

    /**
     * The freeze mask at the picture's size, or null when none was painted.
     */
    public Bitmap getBitmap2() {
        return mask;
    }

    public void getBitmap(Bitmap mask) {
        this.mask = mask;
    }

    /**
     * Picture pixels per editor-mask pixel. The editor shows the picture at its own size, so one
     * mask pixel is one picture pixel.
     */
    public float getFloat1() {
        return 1f;
    }

    public List<Utility2> getList() {
        return points;
    }

    /**
     * Loads the picture from its PNG; true when the project has one.
     */
    public boolean getBool(Context context) {
        if (picture == null && uri != null) {
            picture = BitmapFactory.decodeFile(uri.getPath());
        }
        return picture != null;
    }

    public void method10(Utility6 store) {
        ContentValues v = settings();
        v.put("name", name);
        v.put("uri", uri.toString());
        id = store.db().insert("project", null, v);
    }

    /**
     * Stores duration, size and mask; returns the rows written.
     */
    public int method5(Utility6 store) {
        return store.db().update("project", settings(), "id = ?", new String[]{String.valueOf(id)});
    }

    public void method3(Utility6 store) {
        Cursor c = store.db().rawQuery("SELECT duration, size, mask FROM project WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            if (c.moveToFirst()) {
                Utility6.readSettings(this, c, 0);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Stamps the point with a time no other point of this run has, then adds and stores it.
     */
    public void method8(Utility6 store, Utility2 point) {
        synchronized (Utility3.class) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            point.setTime(lastTime);
        }
        points.add(point);
        store.db().insert("point", null, Utility6.pointValues(id, point));
    }

    /**
     * Stores the point's end (and whether it is fixed); returns the rows written.
     */
    public int getInt(Utility6 store, Utility2 point) {
        return store.db().update("point", Utility6.pointValues(id, point), "project = ? AND time = ?",
                new String[]{String.valueOf(id), String.valueOf(point.getTime())});
    }

    public void method4(Utility6 store, List<Utility2> removed) {
        for (Utility2 p : removed) {
            store.db().delete("point", "project = ? AND time = ?", new String[]{String.valueOf(id), String.valueOf(p.getTime())});
        }
        points.removeAll(removed);
    }

    public void method9(Utility6 store) {
        String[] args = {String.valueOf(id)};
        store.db().delete("point", "project = ?", args);
        store.db().delete("project", "id = ?", args);
    }

    private ContentValues settings() {
        ContentValues v = new ContentValues();
        v.put("duration", duration);
        v.put("size", size);
        v.put("mask", mask != null ? Utils.getByte(mask, 100) : null);
        return v;
    }
}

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
 * ProjectStore.
 */
public class Project {
    private static long lastTime = 0;
    long id;
    private final String name;
    private final Uri uri;
    private Bitmap picture;
    private Bitmap mask;
    private int duration = 2000;
    private int size;
    private final List<MotionPoint> points = new CopyOnWriteArrayList<>();

    public Project(String name, Bitmap picture, Uri pngUri) {
        this.name = name;
        this.picture = picture;
        this.uri = pngUri;
        if (picture != null) {
            this.size = Math.max(picture.getWidth(), picture.getHeight());
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidthImage() {
        return picture.getWidth();
    }

    public int getHeightImage() {
        return picture.getHeight();
    }

    public Bitmap getPicture() {
        return picture;
    }

    /**
     * The freeze mask at the picture's size, or null when none was painted.
     */
    public Bitmap getMask() {
        return mask;
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
    }

    /**
     * Picture pixels per editor-mask pixel. The editor shows the picture at its own size, so one
     * mask pixel is one picture pixel.
     */
    public float getMaskScale() {
        return 1f;
    }

    public List<MotionPoint> getPoints() {
        return points;
    }

    /**
     * Loads the picture from its PNG; true when the project has one.
     */
    public boolean loadPicture(Context context) {
        if (picture == null && uri != null) {
            picture = BitmapFactory.decodeFile(uri.getPath());
        }
        return picture != null;
    }

    public void insert(ProjectStore store) {
        ContentValues v = settings();
        v.put("name", name);
        v.put("uri", uri.toString());
        id = store.db().insert("project", null, v);
    }

    /**
     * Stores duration, size and mask; returns the rows written.
     */
    public int saveSettings(ProjectStore store) {
        return store.db().update("project", settings(), "id = ?", new String[]{String.valueOf(id)});
    }

    public void loadSettings(ProjectStore store) {
        Cursor c = store.db().rawQuery("SELECT duration, size, mask FROM project WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            if (c.moveToFirst()) {
                ProjectStore.readSettings(this, c, 0);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Stamps the point with a time no other point of this run has, then adds and stores it.
     */
    public void addPoint(ProjectStore store, MotionPoint point) {
        synchronized (Project.class) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            point.setTime(lastTime);
        }
        points.add(point);
        store.db().insert("point", null, ProjectStore.pointValues(id, point));
    }

    /**
     * Stores the point's end (and whether it is fixed); returns the rows written.
     */
    public int savePoint(ProjectStore store, MotionPoint point) {
        return store.db().update("point", ProjectStore.pointValues(id, point), "project = ? AND time = ?",
                new String[]{String.valueOf(id), String.valueOf(point.getTime())});
    }

    public void removePoints(ProjectStore store, List<MotionPoint> removed) {
        for (MotionPoint p : removed) {
            store.db().delete("point", "project = ? AND time = ?", new String[]{String.valueOf(id), String.valueOf(p.getTime())});
        }
        points.removeAll(removed);
    }

    public void delete(ProjectStore store) {
        String[] args = {String.valueOf(id)};
        store.db().delete("point", "project = ?", args);
        store.db().delete("project", "id = ?", args);
    }

    private ContentValues settings() {
        ContentValues v = new ContentValues();
        v.put("duration", duration);
        v.put("size", size);
        v.put("mask", mask != null ? Utils.toPng(mask, 100) : null);
        return v;
    }
}

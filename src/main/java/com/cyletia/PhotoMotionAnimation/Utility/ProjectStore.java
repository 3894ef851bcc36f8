package com.cyletia.PhotoMotionAnimation.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.cyletia.PhotoMotionAnimation.drawViews.Utils;

/**
 * The project store: one row a project (picture Uri, save settings, freeze mask as PNG) and one
 * row a point. A single shared instance. getInstance may run before the activity has a base context, so
 * the latest context is kept and the database is opened for its application on first use.
 */
public class ProjectStore {
    private static ProjectStore instance;
    private Context context;
    private Context helperContext;
    private SQLiteOpenHelper helper;

    public static synchronized ProjectStore getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectStore();
        }
        instance.context = context;
        return instance;
    }

    synchronized SQLiteDatabase db() {
        Context app = context.getApplicationContext();
        if (helper == null || helperContext != app) {
            helperContext = app;
            helper = new SQLiteOpenHelper(app, "motion.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE project (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, uri TEXT,"
                            + " duration INTEGER, size INTEGER, mask BLOB)");
                    db.execSQL("CREATE TABLE point (project INTEGER, time INTEGER, start_x REAL, start_y REAL,"
                            + " end_x REAL, end_y REAL, fixed INTEGER, PRIMARY KEY (project, time))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * The latest project, or null when none is stored.
     */
    public Project getLatestProject() {
        Cursor c = db().rawQuery("SELECT id FROM project ORDER BY id DESC LIMIT 1", null);
        try {
            return c.moveToFirst() ? getProject(c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The project with its settings, mask and points, or null when the id is unknown. The picture
     * itself is loaded later from its Uri (Project.loadPicture).
     */
    public Project getProject(long id) {
        String[] args = {String.valueOf(id)};
        Cursor c = db().rawQuery("SELECT name, uri, duration, size, mask FROM project WHERE id = ?", args);
        Project project;
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            project = new Project(c.getString(0), null, Uri.parse(c.getString(1)));
            project.id = id;
            readSettings(project, c, 2);
        } finally {
            c.close();
        }
        c = db().rawQuery("SELECT time, start_x, start_y, end_x, end_y, fixed FROM point WHERE project = ? ORDER BY time", args);
        try {
            while (c.moveToNext()) {
                MotionPoint p = c.getInt(5) == 1 ? new MotionPoint(c.getFloat(1), c.getFloat(2), true)
                        : new MotionPoint(c.getFloat(1), c.getFloat(2), c.getFloat(3), c.getFloat(4));
                p.setTime(c.getLong(0));
                project.getPoints().add(p);
            }
        } finally {
            c.close();
        }
        return project;
    }

    /**
     * Reads duration, size and mask from the columns starting at first.
     */
    static void readSettings(Project project, Cursor c, int first) {
        project.setDuration(c.getInt(first));
        project.setSize(c.getInt(first + 1));
        byte[] mask = c.getBlob(first + 2);
        project.setMask(mask != null ? Utils.decodeBitmap(mask) : null);
    }

    static ContentValues pointValues(long project, MotionPoint p) {
        ContentValues v = new ContentValues();
        v.put("project", project);
        v.put("time", p.getTime());
        v.put("start_x", p.getStartX());
        v.put("start_y", p.getStartY());
        v.put("end_x", p.getEndX());
        v.put("end_y", p.getEndY());
        v.put("fixed", p.isFixed() ? 1 : 0);
        return v;
    }
}

package com.cyletia.PhotoMotionAnimation.drawViews;

import android.graphics.Bitmap;

import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;

import java.util.List;
import java.util.Stack;

/**
 * Undo history kept as a single shared instance. undoStack holds the pushed steps, and redoStack is
 * cleared on every push.
 */
public class HisMotion {
    private static HisMotion instance = null;
    private int historyIndex = 0;
    private int limit = 30;
    private Stack<Entry> undoStack;
    private Stack<Entry> redoStack;

    public static class Entry {
        public int order;

        public Entry(int order, Bitmap bitmap, boolean z) {
            this.order = order;
        }

        public Entry(int order, MotionPoint point, boolean z) {
            this.order = order;
        }
    }

    private HisMotion() {
        this.redoStack = new Stack<>();
        this.undoStack = new Stack<>();
        reset();
    }

    public static HisMotion getInstance() {
        if (instance == null) {
            instance = new HisMotion();
        }
        return instance;
    }

    private void trimHistory() {
        try {
            // Trimming starts once historyIndex reaches limit, which is 30 after reset. limit
            // then grows by one, so every later push trims again. Exceptions from the loop are
            // only printed.
            if (this.historyIndex >= this.limit) {
                this.limit = this.limit + 1;
                do {
                    System.out.println("1");
                } while (this.undoStack.remove(0).order == this.undoStack.get(0).order);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void reset() {
        this.historyIndex = 0;
        this.redoStack.clear();
        this.undoStack.clear();
        this.limit = 30;
    }

    public void pushBitmap(Bitmap bitmap, boolean z) {
        this.undoStack.push(new Entry(this.historyIndex, bitmap, z));
        this.redoStack.clear();
        trimHistory();
        this.historyIndex++;
    }

    /**
     * Every entry from one call gets the same order, so the whole list counts as one step. An
     * empty list still clears redoStack and advances historyIndex.
     */
    public void pushPoints(List<MotionPoint> list, boolean z) {
        try {
            for (MotionPoint point : list) {
                this.undoStack.push(new Entry(this.historyIndex, point, z));
            }
            this.redoStack.clear();
            trimHistory();
            this.historyIndex++;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void pushPoint(MotionPoint point, boolean z) {
        this.undoStack.push(new Entry(this.historyIndex, point, z));
        this.redoStack.clear();
        trimHistory();
        this.historyIndex++;
    }
}

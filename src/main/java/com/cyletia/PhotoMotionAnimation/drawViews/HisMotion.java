package com.cyletia.PhotoMotionAnimation.drawViews;

import android.graphics.Bitmap;

import com.cyletia.PhotoMotionAnimation.Utility.Utility2;

import java.util.List;
import java.util.Stack;

/**
 * Undo history kept as a single shared instance. stack1 holds the pushed steps, and stack2 is
 * cleared on every push.
 */
public class HisMotion {
    private static HisMotion instance2 = null;
    private int historyIndex = 0;
    private int limit1 = 30;
    private Stack<Hmotion> stack1;
    private Stack<Hmotion> stack2;

    public static class Hmotion {
        public int order;

        public Hmotion(int order, Bitmap bitmap, boolean z) {
            this.order = order;
        }

        public Hmotion(int order, Utility2 utility2, boolean z) {
            this.order = order;
        }
    }

    private HisMotion() {
        this.stack2 = new Stack<>();
        this.stack1 = new Stack<>();
        reset();
    }

    public static HisMotion getHmotion() {
        if (instance2 == null) {
            instance2 = new HisMotion();
        }
        return instance2;
    }

    private void trimtheHistory() {
        try {
            // Trimming starts once historyIndex reaches limit1, which is 30 after reset. limit1
            // then grows by one, so every later push trims again. Exceptions from the loop are
            // only printed.
            if (this.historyIndex >= this.limit1) {
                int newLimit = this.limit1 + 1;
                this.limit1 = newLimit;
                do {
                    System.out.println("1");
                } while (this.stack1.remove(0).order == this.stack1.get(0).order);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void reset() {
        this.historyIndex = 0;
        this.stack2.clear();
        this.stack1.clear();
        this.limit1 = 30;
    }

    public void pushBitmap(Bitmap bitmap, boolean z) {
        this.stack1.push(new Hmotion(this.historyIndex, bitmap, z));
        this.stack2.clear();
        trimtheHistory();
        this.historyIndex++;
    }

    /**
     * Every entry from one call gets the same order, so the whole list counts as one step. An
     * empty list still clears stack2 and advances historyIndex.
     */
    public void pushUtilities(List<Utility2> list, boolean z) {
        try {
            for (Utility2 u2 : list) {
                this.stack1.push(new Hmotion(this.historyIndex, u2, z));
            }
            this.stack2.clear();
            trimtheHistory();
            this.historyIndex++;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void pushUtility(Utility2 u2, boolean z) {
        this.stack1.push(new Hmotion(this.historyIndex, u2, z));
        this.stack2.clear();
        trimtheHistory();
        this.historyIndex++;
    }
}

package com.cyletia.PhotoMotionAnimation.Utility;

public class Utility5 {
    public Utility2 end;
    public Utility2 start;

    /**
     * Rise over run. A vertical edge gives infinity; coincident endpoints give NaN.
     */
    public float slope() {
        return (this.end.getFloat6() - this.start.getFloat6()) / (this.end.getFloat3() - this.start.getFloat3());
    }

    public Utility5(Utility2 start, Utility2 end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Direction-independent: (a,b) equals (b,a).
     */
    @Override
    public boolean equals(Object other) {
        Utility5 otherEdge = (Utility5) other;
        return (otherEdge.start.equals(this.start) && otherEdge.end.equals(this.end)) || (otherEdge.start.equals(this.end) && otherEdge.end.equals(this.start));
    }
}

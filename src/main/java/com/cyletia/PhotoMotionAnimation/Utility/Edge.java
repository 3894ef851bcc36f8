/*
 * Models an undirected segment between two MotionPoints: its slope uses their start coordinates,
 * and equality accepts either direction.
 */
package com.cyletia.PhotoMotionAnimation.Utility;

public class Edge {
    public MotionPoint end;
    public MotionPoint start;

    public float slope() {
        // Float division, so a vertical edge gives an infinite or NaN slope instead of throwing.
        return (this.end.getStartY() - this.start.getStartY()) / (this.end.getStartX() - this.start.getStartX());
    }

    public Edge(MotionPoint start, MotionPoint end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object other) {
        Edge otherEdge = (Edge) other;
        return (otherEdge.start.equals(this.start) && otherEdge.end.equals(this.end)) || (otherEdge.start.equals(this.end) && otherEdge.end.equals(this.start));
    }
}

/*
 * Keeps a list of triangles covering a bitmap and the points added to it. addPoint splits the
 * triangle holding a new point into three, then legalizeEdge checks each outer edge and calls
 * flipEdge, recursing on the edges a flip exposes. removePoints and rebuild start again from
 * Triangle.createTriangles and add the remaining points back in order. renderBitmap draws only the
 * cells whose isFixed returns true.
 */
package com.cyletia.PhotoMotionAnimation.Utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Triangle mesh over a bitmap, built from Triangle.createTriangles and refined one point at a
 * time. The copy-on-write lists make loops iterate a snapshot while cells are added or removed.
 */
public class Mesh {

	/**
	 * Each point passed to addPoint is kept here in order, including one that fell in no cell;
	 * rebuild replays this list.
	 */
	private List<MotionPoint> points;
	private List<Triangle> cells;
	private Bitmap bitmap;

	public Mesh(Bitmap bitmap) {
		this.points = new CopyOnWriteArrayList<MotionPoint>();
		this.cells = new CopyOnWriteArrayList<Triangle>();

		this.bitmap = bitmap;
		this.cells.addAll(Triangle.createTriangles(this.bitmap));
	}

	private boolean isInCircumcircle(Triangle cell, MotionPoint pt) {
		return cell.isInCircumcircle(pt);
	}

	/**
	 * Returns the first other cell sharing both edge endpoints, or null for a border edge, which
	 * ends the recursion in legalizeEdge.
	 */
	private Triangle findNeighbor(Triangle cell, Edge edge) {
		for (Triangle neighbor : cells) {
			if (!neighbor.equals(cell) && neighbor.containsBoth(edge.start, edge.end)) {
				return neighbor;
			}
		}
		return null;
	}

	/**
	 * edge is the side of cell1 facing pt. The edge is flipped when the neighbour's far vertex c2
	 * lies in cell1's circumcircle, or when the angles facing the edge add up to more than pi. The
	 * new edge then runs from pt to c2, and the two sides of the new cells facing pt are checked
	 * in turn.
	 */
	private void legalizeEdge(MotionPoint pt, Triangle cell1, Edge edge) {
		Triangle cell2 = findNeighbor(cell1, edge);
		if (cell2 != null) {
			MotionPoint c2 = cell2.findThirdVertex(edge);
			double a1 = cell1.computeAngle(edge);
			double a2 = cell2.computeAngle(edge);
			double total = a1 + a2;
			if (isInCircumcircle(cell1, c2) || total > Math.PI) {
				List<Triangle> result = flipEdge(cell2, cell1);
				Edge newEdge = new Edge(pt, c2);
				MotionPoint c1_1 = result.get(0).findThirdVertex(newEdge);
				MotionPoint c1_2 = result.get(1).findThirdVertex(newEdge);
				legalizeEdge(pt, result.get(0), new Edge(c1_1, c2));
				legalizeEdge(pt, result.get(1), new Edge(c2, c1_2));
			}
		}
	}

	/**
	 * Swaps the shared edge for the one joining the two far vertices. For example, cells (v1, s,
	 * e) and (v2, s, e) become (v1, s, v2) and (v1, e, v2). Both old cells leave the list and
	 * their caches are cleared.
	 */
	private List<Triangle> flipEdge(Triangle cell1, Triangle cell2) {
		List<Triangle> result = new CopyOnWriteArrayList<Triangle>();
		cells.remove(cell1);
		cells.remove(cell2);
		cell1.clearCache();
		cell2.clearCache();

		Edge edge = cell1.findSharedEdge(cell2);
		MotionPoint v1 = cell1.findThirdVertex(edge);
		MotionPoint v2 = cell2.findThirdVertex(edge);

		Triangle newCell1 = new Triangle(bitmap, v1, edge.start, v2);
		Triangle newCell2 = new Triangle(bitmap, v1, edge.end, v2);
		cells.add(newCell1);
		cells.add(newCell2);
		result.add(newCell1);
		result.add(newCell2);

		return result;
	}


	/**
	 * The result has the source bitmap's size, and cells are drawn in list order.
	 */
	public Bitmap renderBitmap(Bitmap.Config config) {
		Bitmap result = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), config);
		Canvas c = new Canvas(result);
		for (Triangle t : getCells()) {
			if (t.isFixed()) {
				t.drawTexture(c, config);
			}
		}
		return result;
	}

	public List<MotionPoint> getPoints() {
		return points;
	}

	public List<Triangle> getCells() {
		return cells;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void clearCaches() {
		for (Triangle cell : cells) {
			cell.clearCache();
		}
		System.gc();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		for (Triangle cell : this.cells) {
			cell.setBitmap(bitmap);
		}
	}

	public void removePoints(List<MotionPoint> vertices) {
		this.points.removeAll(vertices);
		rebuild();
	}

	/**
	 * When no cell contains the point, the point is still kept but the cells stay as they are.
	 */
	public void addPoint(MotionPoint newPoint) {
		this.points.add(newPoint);
		Triangle containingCell = null;
		for (Triangle cell : cells) {
			if (cell.isInside(newPoint)) {
				containingCell = cell;
				break;
			}
		}
		if (containingCell != null) {
			Triangle result1 = new Triangle(bitmap, containingCell.getVertexA(), containingCell.getVertexB(), newPoint);
			Triangle result2 = new Triangle(bitmap, containingCell.getVertexB(), containingCell.getVertexC(), newPoint);
			Triangle result3 = new Triangle(bitmap, containingCell.getVertexC(), containingCell.getVertexA(), newPoint);
			cells.add(result1);
			cells.add(result2);
			cells.add(result3);
			// The old cell is removed only after its three replacements are added, and its
			// vertices are still read below to name the edges to check.
			cells.remove(containingCell);
			legalizeEdge(newPoint, result1, new Edge(containingCell.getVertexA(), containingCell.getVertexB()));
			legalizeEdge(newPoint, result2, new Edge(containingCell.getVertexB(), containingCell.getVertexC()));
			legalizeEdge(newPoint, result3, new Edge(containingCell.getVertexC(), containingCell.getVertexA()));
		}
	}

	public void rebuild() {
		// Copied before clearing, because addPoint re-adds each point, in its original order.
		List<MotionPoint> oldPoints = new CopyOnWriteArrayList<MotionPoint>(points);
		this.cells.clear();
		this.points.clear();
		this.cells.addAll(Triangle.createTriangles(bitmap));
		for (MotionPoint p : oldPoints) {
			addPoint(p);
		}
	}

	/**
	 * Points that are not fixed go back to their start positions; fixed points are left as they
	 * are.
	 */
	public void refreshPositions() {
		for (MotionPoint p : getPoints()) {
			if (!p.isFixed()) {
				p.setCurrentPosition(p.getStartX(), p.getStartY());
			}
		}
	}
}

package com.cyletia.PhotoMotionAnimation.Utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Triangle mesh over a bitmap, built from Utility4.createTriangles and refined one point at a
 * time. The copy-on-write lists make loops iterate a snapshot while cells are added or removed.
 */
public class Utility1 {

	private List<Utility2> points;
	private List<Utility4> cells;
	private Bitmap bitmap;

	public Utility1(Bitmap bitmap) {
		this.points = new CopyOnWriteArrayList<Utility2>();
		this.cells = new CopyOnWriteArrayList<Utility4>();

		this.bitmap = bitmap;
		this.cells.addAll(Utility4.createTriangles(this.bitmap));
	}

	private boolean getBool(Utility4 cell, Utility2 pt) {
		return cell.getBoolu4(pt);
	}

	/**
	 * Returns the first other cell sharing both edge endpoints, or null for a border edge, which
	 * ends the recursion in splitCell.
	 */
	private Utility4 findNeighbor(Utility4 cell, Utility5 edge) {
		for (Utility4 neighbor : cells) {
			if (!neighbor.equals(cell) && neighbor.containsBoth(edge.start, edge.end)) {
				return neighbor;
			}
		}
		return null;
	}

	/**
	 * Flips the edge when c2 is visible from cell1, or when both cells' angles at the edge sum
	 * past pi. It then rechecks the two outer edges of the new cells.
	 */
	private void splitCell(Utility2 pt, Utility4 cell1, Utility5 edge) {
		Utility4 cell2 = findNeighbor(cell1, edge);
		if (cell2 != null) {
			Utility2 c2 = cell2.findThirdVertex(edge);
			double a1 = cell1.computeAngle(edge);
			double a2 = cell2.computeAngle(edge);
			double total = a1 + a2;
			if (getBool(cell1, c2) || total > Math.PI) {
				List<Utility4> result = splitTriangle(cell2, cell1);
				Utility5 newEdge = new Utility5(pt, c2);
				Utility2 c1_1 = result.get(0).findThirdVertex(newEdge);
				Utility2 c1_2 = result.get(1).findThirdVertex(newEdge);
				splitCell(pt, result.get(0), new Utility5(c1_1, c2));
				splitCell(pt, result.get(1), new Utility5(c2, c1_2));
			}
		}
	}

	/**
	 * Swaps two cells that share an edge for two cells across the v1-v2 diagonal. Index 0 holds
	 * edge.start and index 1 holds edge.end.
	 */
	private List<Utility4> splitTriangle(Utility4 cell1, Utility4 cell2) {
		List<Utility4> result = new CopyOnWriteArrayList<Utility4>();
		cells.remove(cell1);
		cells.remove(cell2);
		cell1.clearCache();
		cell2.clearCache();

		Utility5 edge = cell1.findVisibleEdge(cell2);
		Utility2 v1 = cell1.findThirdVertex(edge);
		Utility2 v2 = cell2.findThirdVertex(edge);

		Utility4 newCell1 = new Utility4(bitmap, v1, edge.start, v2);
		Utility4 newCell2 = new Utility4(bitmap, v1, edge.end, v2);
		cells.add(newCell1);
		cells.add(newCell2);
		result.add(newCell1);
		result.add(newCell2);

		return result;
	}


	public Bitmap renderBitmap(Bitmap.Config config) {
		Bitmap result = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), config);
		Canvas c = new Canvas(result);
		for (Utility4 t : getCells()) {
			if (t.getBoolu4()) {
				t.method1(c, config);
			}
		}
		return result;
	}

	public List<Utility2> getPoints() {
		return points;
	}

	public List<Utility4> getCells() {
		return cells;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void clearCaches() {
		for (Utility4 cell : cells) {
			cell.clearCache();
		}
		System.gc();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		for (Utility4 cell : this.cells) {
			cell.method3(bitmap);
		}
	}

	public void removeCells(List<Utility2> vertices) {
		this.points.removeAll(vertices);
		rebuild();
	}

	/**
	 * Splits the first cell containing the point. A point inside no cell is still recorded but
	 * leaves the cells unchanged.
	 */
	public void addCell(Utility2 newPoint) {
		this.points.add(newPoint);
		Utility4 largestCell = null;
		for (Utility4 cell : cells) {
			if (cell.isInside(newPoint)) {
				largestCell = cell;
				break;
			}
		}
		if (largestCell != null) {
			Utility4 result1 = new Utility4(bitmap, largestCell.getVertexA(), largestCell.getVertexB(), newPoint);
			Utility4 result2 = new Utility4(bitmap, largestCell.getVertexB(), largestCell.getVertexC(), newPoint);
			Utility4 result3 = new Utility4(bitmap, largestCell.getVertexC(), largestCell.getVertexA(), newPoint);
			cells.add(result1);
			cells.add(result2);
			cells.add(result3);
			cells.remove(largestCell);
			splitCell(newPoint, result1, new Utility5(largestCell.getVertexA(), largestCell.getVertexB()));
			splitCell(newPoint, result2, new Utility5(largestCell.getVertexB(), largestCell.getVertexC()));
			splitCell(newPoint, result3, new Utility5(largestCell.getVertexC(), largestCell.getVertexA()));
		}
	}

	public void rebuild() {
		// Copied before clearing, because addCell re-adds each point, in its original order.
		List<Utility2> oldPoints = new CopyOnWriteArrayList<Utility2>(points);
		this.cells.clear();
		this.points.clear();
		this.cells.addAll(Utility4.createTriangles(bitmap));
		for (Utility2 p : oldPoints) {
			addCell(p);
		}
	}

	public void refreshPositions() {
		for (Utility2 p : getPoints()) {
			if (!p.isHighlighted()) {
				p.setCurrentPosition(p.getFloat3(), p.getFloat6());
			}
		}
	}
}

// Stand-in for the achartengine chart library (not served by any registry here): a plain
// series of x/y points, with only the members this project calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final List<double[]> mPoints = new ArrayList<double[]>();

	/** The title names the series for the reader; this plain view draws no legend. */
	public XYSeries(String title) {
	}

	/**
	 * Kept in insertion order; achartengine's series orders its points by x.
	 */
	public synchronized void add(double x, double y) {
		mPoints.add(new double[] { x, y });
	}

	public synchronized void remove(int index) {
		mPoints.remove(index);
	}

	public synchronized int getItemCount() {
		return mPoints.size();
	}

	public synchronized double getX(int index) {
		return mPoints.get(index)[0];
	}

	/** A copy of the points as {x, y} pairs, taken under the series' lock. */
	public synchronized double[][] getPoints() {
		return mPoints.toArray(new double[mPoints.size()][]);
	}
}

// Stand-in for the achartengine chart library (not served by any registry here): a plain view
// that draws each series as straight lines in its renderer's colour. repaint() may be called
// from any thread.
package org.achartengine;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Scales every series into the view from its point extremes or the renderer's set axis limits,
 * then draws each one as straight segments in its renderer's colour.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
	}

	public void repaint() {
		postInvalidate();
	}

	/**
	 * Only the lines are drawn here, unlike achartengine's line charts, which also paint axes,
	 * labels and a legend.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
		double[][][] series = new double[count][][];
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (int s = 0; s < count; s++) {
			series[s] = mDataset.getSeriesAt(s).getPoints();
			for (double[] p : series[s]) {
				xMin = Math.min(xMin, p[0]);
				xMax = Math.max(xMax, p[0]);
				yMin = Math.min(yMin, p[1]);
				yMax = Math.max(yMax, p[1]);
			}
		}
		xMin = bound(mRenderer.getXAxisMin(), xMin);
		xMax = bound(mRenderer.getXAxisMax(), xMax);
		yMin = bound(mRenderer.getYAxisMin(), yMin);
		yMax = bound(mRenderer.getYAxisMax(), yMax);
		if (!(xMax > xMin) || !(yMax > yMin))
			return;
		float w = getWidth(), h = getHeight();
		for (int s = 0; s < count; s++) {
			XYSeriesRenderer r = mRenderer.getSeriesRendererAt(s);
			mPaint.setColor(r.getColor());
			for (int i = 1; i < series[s].length; i++) {
				double[] a = series[s][i - 1], b = series[s][i];
				canvas.drawLine((float) ((a[0] - xMin) / (xMax - xMin) * w), (float) ((yMax - a[1]) / (yMax - yMin) * h),
						(float) ((b[0] - xMin) / (xMax - xMin) * w), (float) ((yMax - b[1]) / (yMax - yMin) * h), mPaint);
			}
		}
	}

	private static double bound(double set, double fromData) {
		return Double.isNaN(set) ? fromData : set;
	}
}

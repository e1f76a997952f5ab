// Stand-in for the achartengine chart library (not served by any registry here): only the
// line chart factory this project calls.
package org.achartengine;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.content.Context;

public class ChartFactory {
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Mismatched series counts pass here; achartengine throws instead.
		return new GraphicalView(context, dataset, renderer);
	}
}

/*
 * Wraps one chart series with its dataset and renderer. The constructor wires them and fixes the y
 * range, and getView builds a chart over these same objects. addNewPoints both appends and trims,
 * so the series holds only the visible window.
 */
package com.calvirel.mylynel.classes;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.content.Context;
import android.graphics.Color;

/**
 * The live session's level graph. Points arrive from the recording thread; the graph shows the
 * window of blocks the caller names and forgets the points that left it.
 */
public class LineGraph
{
	// LiveActivity's levels run from 0 (silence) to about 110 dB (full scale).
	private static final double MAX_DB = 110;

	private final XYSeries series = new XYSeries("Level");
	private final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private final XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

	public LineGraph()
	{
		dataset.addSeries(series);
		XYSeriesRenderer levelRenderer = new XYSeriesRenderer();
		levelRenderer.setColor(Color.GREEN);
		renderer.addSeriesRenderer(levelRenderer);
		// A fixed y range keeps the axis from rescaling with each new point.
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(MAX_DB);
	}

	public GraphicalView getView(Context context)
	{
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}

	public void addNewPoints(Point p, int xMin, int xMax)
	{
		series.add(p.getX(), p.getY());
		// Points are dropped from the front and the loop stops at the first one still inside,
		// which relies on points arriving with rising x. Example: window 40 to 100 removes every
		// earlier point with x below 40.
		while (series.getItemCount() > 0 && series.getX(0) < xMin)
			series.remove(0);
		// The caller supplies the axis bounds with every point, so the view scrolls as xMin and
		// xMax grow.
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
	}
}

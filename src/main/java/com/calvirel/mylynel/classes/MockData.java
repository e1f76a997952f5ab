package com.calvirel.mylynel.classes;

public class MockData
{
	/**
	 * Wraps the two values in a Point unchanged; nothing is read from a receiver here.
	 */
	public static Point getDataFromReceiver(int SC, double MAP)
	{
		Point point = new Point(SC,MAP);
		return point;
	}
}

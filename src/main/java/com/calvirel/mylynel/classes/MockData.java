/*
 * Wraps a block index and a level into a new Point on each call.
 */
package com.calvirel.mylynel.classes;

public class MockData
{
	public static Point getDataFromReceiver(int block, double level)
	{
		return new Point(block,level);
	}
}

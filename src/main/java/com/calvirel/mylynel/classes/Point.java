/*
 * Immutable value pair; both coordinates are set once in the constructor and only read afterwards.
 */
package com.calvirel.mylynel.classes;

/**
 * One point of the live level graph: x is the block number, y the level in dB.
 */
public class Point
{
	private final int x;
	private final double y;

	public Point(int x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}
}

// Stand-in for the achartengine chart library (not served by any registry here): how one
// series is drawn, with only the members this project calls.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
	private int mColor = Color.BLUE;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}
}

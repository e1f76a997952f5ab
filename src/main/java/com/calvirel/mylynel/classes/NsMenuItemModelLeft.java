/*
 * Holds one side-menu row: title, optional subtitle, icon resource id, header flag and a counter.
 * The shorter constructors chain to longer ones, setting the counter to 0 and, where no header
 * flag is given, making a non-header row.
 */
package com.calvirel.mylynel.classes;

public class NsMenuItemModelLeft {
	public String title;
	public String subtitle;
	public int iconRes;
	public boolean isHeader;
	public int counter;

	public NsMenuItemModelLeft(String title, String subtitle, int icon, boolean isHeader, int counter) {
		this.title = title;
		this.subtitle = subtitle;
		this.iconRes = icon;
		this.isHeader = isHeader;
		this.counter = counter;
	}
	
	/**
	 * This constructor leaves subtitle null.
	 */
	public NsMenuItemModelLeft(String title, int icon, boolean isHeader, int counter) {
		this.title = title;
		this.iconRes = icon;
		this.isHeader = isHeader;
		this.counter = counter;
	}	
	
	public NsMenuItemModelLeft(String title, int icon, boolean isHeader) {
		this(title, icon, isHeader, 0);
	}
	
	public NsMenuItemModelLeft(String title, String subtitle, int icon, boolean isHeader) {
		this(title, subtitle, icon, isHeader, 0);
	}
	
	public NsMenuItemModelLeft(String title, String subtitle, int icon) {
		this(title, subtitle, icon, false);
	}
}

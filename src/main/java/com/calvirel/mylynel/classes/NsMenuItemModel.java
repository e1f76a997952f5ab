/*
 * Holds one menu row's title and a flag marking it as a header; the one-argument constructor makes
 * a non-header row.
 */
package com.calvirel.mylynel.classes;

public class NsMenuItemModel {
	public String title;
	public boolean isHeader;
	
	public NsMenuItemModel(String title, boolean isHeader) {
		this.title = title;
		this.isHeader = isHeader;
	}
	
	public NsMenuItemModel(String title) {
		this(title, false);
	}
}

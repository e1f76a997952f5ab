/*
 * Plain holder with public mutable fields, read by Drill_Menu_Adapter when it binds a row.
 */
package com.calvirel.mylynel.classes;

/**
 * A drill row: its title and the stars (0 to 3) earned in it.
 */
public class Drill_MenuItemModel {

	public String title;
	public int starCount;

	public Drill_MenuItemModel(String title, int starCount) {
		this.title = title;
		this.starCount = starCount;
	}
}

/*
 * Holds the title that one techniques menu row displays.
 */
package com.calvirel.mylynel.classes;

public class Tech_MenuItemModel {
	
	public String title;
	
	public Tech_MenuItemModel(String title)
	{
		this.title = title;
		
	}
}

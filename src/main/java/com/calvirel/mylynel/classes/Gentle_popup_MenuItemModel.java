/*
 * Mutable row holder; checked is a boxed Integer and may be null, which the adapter treats as not
 * recorded.
 */
package com.calvirel.mylynel.classes;

/**
 * A template popup row: the word and 1 when its template is recorded, else 0.
 */
public class Gentle_popup_MenuItemModel {

	public String title;
	public Integer checked;

	public Gentle_popup_MenuItemModel(String title, Integer checked) {
		this.title = title;
		this.checked = checked;
	}
}

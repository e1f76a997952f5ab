/*
 * Immutable pair of a session folder name and its display date, read through getters by the delete
 * lists.
 */
package com.calvirel.mylynel.classes;

/**
 * A saved session in the delete lists: its folder name and the date shown under it.
 */
public class LiveModel {

	private String name;
	private String date;

	public LiveModel(String name, String date) {
		this.name = name;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}
}

/*
 * Immutable marker pair; only the id has a getter, so the name is stored but not read through this
 * class.
 */
package com.calvirel.mylynel.classes;

/**
 * One disfluency marker of Count_Mark_Fragment: its label and its position on the track.
 */
public class LabelIDClass {

	private String name;
	private int id;

	public LabelIDClass(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public int getID() {
		return id;
	}
}

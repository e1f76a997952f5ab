/*
 * Plain holder with public mutable fields, set in the constructor and read by popup_MenuAdapter.
 */
package com.calvirel.mylynel.classes;

/**
 * A score popup row: the word and its score.
 */
public class popup_MenuItemModel {

	public String word;
	public String score;

	public popup_MenuItemModel(String word, String score) {
		this.word = word;
		this.score = score;
	}
}

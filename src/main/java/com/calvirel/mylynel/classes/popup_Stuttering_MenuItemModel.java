/*
 * Plain holder; the counts are kept as strings so the adapter can show them without conversion.
 */
package com.calvirel.mylynel.classes;

/**
 * A yes/no popup row: the word and how often it was rated YES and NO.
 */
public class popup_Stuttering_MenuItemModel {

	public String word;
	public String yes;
	public String no;

	public popup_Stuttering_MenuItemModel(String word, String yes, String no) {
		this.word = word;
		this.yes = yes;
		this.no = no;
	}
}

/*
 * Holds one row of the pack list: title, subtitle, pack id, buy-button visibility, header flag and
 * bought flag.
 */
package com.calvirel.mylynel.classes;

public class Packs_MenuItemModel {
	public String title;
	public String Subtitle;
	public String pack_id;
	/**
	 * Packs_Menu_Adapter hides the buy button when this is 0 and shows it for any other value,
	 * unless the pack is bought.
	 */
	public int buyVisibility;
	public boolean isHeader;
	public boolean ifBought;
	
	public Packs_MenuItemModel(String title, String subtitle, String packID, int buyVisi, boolean isHeader, boolean ifBought) {
		this.title = title;
		this.Subtitle  = subtitle;
		this.pack_id=packID;
		this.buyVisibility = buyVisi;
		this.isHeader = isHeader;
		this.ifBought = ifBought;
	}
	
	public Packs_MenuItemModel(String title, String subtitle, String packID, int buyVisi, boolean ifBought) {
		this(title, subtitle, packID, buyVisi, false,ifBought);
	}

	/**
	 * Header rows get an empty subtitle and pack id, visibility 0, and are not bought.
	 */
	public Packs_MenuItemModel(String title, boolean isHeader) {
		
		this(title, "", "", 0, isHeader, false);
	}
}

/*
 * Help page built from the home title and text strings.
 */
package com.calvirel.mylynel.help;

import com.calvirel.mylynel.R;

public class HomeHelp extends HelpPage {

	public HomeHelp() {
		super(R.string.help_home_title, R.string.help_home_text);
	}
}

/*
 * Help page built from the about title and text strings.
 */
package com.calvirel.mylynel.help;

import com.calvirel.mylynel.R;

public class AboutHelp extends HelpPage {

	public AboutHelp() {
		super(R.string.help_about_title, R.string.help_about_text);
	}
}

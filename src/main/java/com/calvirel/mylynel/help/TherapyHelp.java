/*
 * Help page built from the therapy title and text strings.
 */
package com.calvirel.mylynel.help;

import com.calvirel.mylynel.R;

public class TherapyHelp extends HelpPage {

	public TherapyHelp() {
		super(R.string.help_therapy_title, R.string.help_therapy_text);
	}
}

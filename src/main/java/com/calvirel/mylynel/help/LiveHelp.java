/*
 * Help page built from the live title and text strings.
 */
package com.calvirel.mylynel.help;

import com.calvirel.mylynel.R;

public class LiveHelp extends HelpPage {

	public LiveHelp() {
		super(R.string.help_live_title, R.string.help_live_text);
	}
}

/*
 * Help page built from the troubleshooting title and text strings.
 */
package com.calvirel.mylynel.help;

import com.calvirel.mylynel.R;

public class TroubleshootingHelp extends HelpPage {

	public TroubleshootingHelp() {
		super(R.string.help_troubleshooting_title, R.string.help_troubleshooting_text);
	}
}

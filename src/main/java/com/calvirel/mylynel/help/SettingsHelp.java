/*
 * Help page built from the settings title and text strings.
 */
package com.calvirel.mylynel.help;

import com.calvirel.mylynel.R;

public class SettingsHelp extends HelpPage {

	public SettingsHelp() {
		super(R.string.help_settings_title, R.string.help_settings_text);
	}
}

/*
 * Help page built from the evaluate title and text strings.
 */
package com.calvirel.mylynel.help;

import com.calvirel.mylynel.R;

public class EvaluateHelp extends HelpPage {

	public EvaluateHelp() {
		super(R.string.help_evaluate_title, R.string.help_evaluate_text);
	}
}

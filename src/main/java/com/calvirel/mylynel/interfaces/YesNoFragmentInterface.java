/*
 * Single-method callback that passes the implementer the tapped button's text.
 */
package com.calvirel.mylynel.interfaces;

public interface YesNoFragmentInterface {
    public void callFunctionOnYesNoEvent(String tappedButtonText);
}

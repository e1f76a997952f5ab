package com.calvirel.mylynel.interfaces;

/**
 * Callback passing the recorded string, a substring and an output location.
 */
public interface LiveFragmentInterface {
    public void callFunctionQuestionairreEvent(String recordedString, String subString, String outputLocation);
}

package com.calvirel.mylynel.interfaces;

/**
 * Callback passing the three answers of the questionnaire shown after a live recording.
 */
public interface LiveFragmentInterface {
    public void callFunctionQuestionairreEvent(String answer1, String answer2, String answer3);
}

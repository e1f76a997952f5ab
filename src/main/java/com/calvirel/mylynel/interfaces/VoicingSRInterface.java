package com.calvirel.mylynel.interfaces;

/**
 * Two overloads: a case selector alone, or with an extra number.
 */
public interface VoicingSRInterface {
    public void updateUI(int caseSelector);
    public void updateUI(int caseSelector, int number);
}

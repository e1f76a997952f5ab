package com.calvirel.mylynel.interfaces;

/**
 * Shows a measured result: one value (a practice score), or the speaking rate and the voicing.
 */
public interface VoicingSRInterface {
    public void updateUI(int value);
    public void updateUI(int speakingRate, int voicing);
}

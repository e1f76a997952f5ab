/*
 * No-argument callback that an implementer gets once playback has finished.
 */
package com.calvirel.mylynel.interfaces;

public interface PlaybackInterface {
    void didFinishPlayback();
}

/*
 * No-argument callback that an implementer gets once restoring has finished.
 */
package com.calvirel.mylynel.interfaces;

public interface RestoreInterface {
    public void finishedRestoring();
}

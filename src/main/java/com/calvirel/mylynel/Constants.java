package com.calvirel.mylynel;

import java.util.logging.Level;

/**
 * Constants class that can be used across all activities of the application
 */
public class Constants{
    /*
     * Change to the desired logging level
     */
    public static final Level LOGGING_LEVEL = Level.ALL;

    public static final String APP_NAME = "Smashpix";
    /**
     * TAKE_PICTURE and SELECT_PICTURE must keep different values (1 and 2) so the two can be told
     * apart.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int SELECT_PICTURE = 2;
    static final String WED_CLIENT_ID = "YOUR_WEB_CLIENT_ID";

    static final String API_KEY = "YOUR_API_CLIENT_ID";
}

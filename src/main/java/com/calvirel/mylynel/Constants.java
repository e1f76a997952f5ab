package com.calvirel.mylynel;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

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
    static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID";

    static final String API_KEY = "YOUR_API_CLIENT_ID";

    /**
     * Names the stand-in server (e.g. http://localhost:8089) that takes the place of the maker's
     * hosts; without it every host stays as written.
     */
    public static final String SERVER_PROPERTY = "mylynel.server";

    /** The S3 bucket that receives the research uploads. */
    public static String getPictureBucket() {
        return "mylynel-research";
    }

    /** Replaces the scheme and host of url with the server setting, when it is set. */
    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    /** Points the client at the server setting, path-style, when it is set. */
    public static AmazonS3Client s3(AmazonS3Client client) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            client.setEndpoint(server);
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        return client;
    }
}

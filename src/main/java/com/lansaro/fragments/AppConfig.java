package com.lansaro.fragments;

/**
 * applicationID, clientKey and serverURL are non-final statics, so they can be reassigned at runtime; the
 * channel name and id cannot.
 */
public class AppConfig {
    // Name of the topic where push messages will be sent
    public static final String PARSE_CHANNEL = "AndroidHive";
    public static final int NOTIFICATION_ID = 100;

    // Change the following applicationID and clientKey to match your Parse
    // application's credentials.
    public static String applicationID = "YOUR_PARSE_APPLICATION_ID";
    public static String clientKey = "YOUR_PARSE_CLIENT_KEY";
    // Address of the Parse server: the stand-in of stubs/parse-server on this machine.
    public static String serverURL = "http://127.0.0.1:1337/parse/";
}

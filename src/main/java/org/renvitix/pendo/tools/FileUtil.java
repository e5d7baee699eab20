package org.renvitix.pendo.tools;

/**
 * File locations.
 */
public class FileUtil {

    /**
     * The app's files directory, ending in "/". Set by renvitixApp.onCreate.
     */
    public static String filePath;
}

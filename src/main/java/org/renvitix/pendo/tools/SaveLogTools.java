package org.renvitix.pendo.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.renvitix.pendo.global.renvitixApp;

/**
 * 保存日志到本地文件
 */
public class SaveLogTools {

    private static final String LOG_FILE_NAME = "pendo_log.txt";

    /**
     * Appends line as given (callers add their own "\n") to pendo_log.txt in the app's files
     * directory. Write errors are only printed.
     */
    public static synchronized void string2File(String line) {
        File file = new File(renvitixApp.getContext().getFilesDir(), LOG_FILE_NAME);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeYMDHMS() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

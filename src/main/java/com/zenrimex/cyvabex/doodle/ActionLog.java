/*
 * Holds a doodle moves log as a JSON array of entries, along with the time of the last entry.
 * DoodleSync appends to this log and clears it; the static writeFile writes a string to a file.
 */
package com.zenrimex.cyvabex.doodle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;

public final class ActionLog {

    JSONArray entries = new JSONArray();
    /**
     * Zero means no entry has been recorded since the log was created or cleared, so recordAction
     * gives the next entry an interval of 0.
     */
    long lastTimeMillis;

    static boolean writeFile(String data, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset. The method returns true only after write
            // and flush both succeed, and false after any exception, whose stack trace is printed.
            fos.write(data.getBytes());
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}

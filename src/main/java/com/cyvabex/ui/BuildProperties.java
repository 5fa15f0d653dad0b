/*
 * Reads the system directory's build.prop once, in the constructor, which throws IOException if
 * the file is unreadable. getProperty returns null for keys that are absent.
 */
package com.cyvabex.ui;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 用于获取build.prop的内容
 */
public final class BuildProperties {

    private final Properties properties = new Properties();

    BuildProperties() throws IOException {
        FileInputStream fis = new FileInputStream(
                new File(Environment.getRootDirectory(), "build.prop"));
        properties.load(fis);
        fis.close();
    }

    public final String getProperty(String name) {
        return properties.getProperty(name, null);
    }

}

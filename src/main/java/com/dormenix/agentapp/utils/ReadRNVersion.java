/*
 * Reads the local bundle's version number from the first line of its version file, with
 * surrounding spaces trimmed.
 */
package com.dormenix.agentapp.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 读取本地RN包的版本号
 */
public class ReadRNVersion {

    /**
     * @param path 版本号文件
     * @return 版本号，没有文件时为0
     */
    public static int getRnVersion(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // Any failure returns 0: a missing file, an empty file (readLine gives null, so trim
            // throws), or text that is not an integer.
            return Integer.parseInt(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

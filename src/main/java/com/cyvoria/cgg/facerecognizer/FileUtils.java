package com.cyvoria.cgg.facerecognizer;

import java.io.File;

/**
 * File checks for the face photos.
 */
public class FileUtils {

    /**
     * True when path names an existing regular file.
     */
    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }
}

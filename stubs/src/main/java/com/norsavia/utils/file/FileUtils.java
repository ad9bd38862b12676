// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// Recursive folder copy.
package com.norsavia.utils.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies the content of a folder into another, created as needed, replacing existing files.
     * A missing source copies nothing.
     *
     * @param src the folder to copy from
     * @param dst the folder to copy into
     * @throws IOException when a copy fails
     */
    public static void copyFolder(File src, File dst) throws IOException {
        File[] children = src.listFiles();
        if (children == null) {
            return;
        }
        Files.createDirectories(dst.toPath());
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                copyFolder(child, target);
            } else {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

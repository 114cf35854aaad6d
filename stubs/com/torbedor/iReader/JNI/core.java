package com.torbedor.iReader.JNI;

import com.torbedor.iReader.JNI.parser.BookInfo;

import java.io.File;

/**
 * Stand-in for the native reader engine's static entry points (class core). The native library
 * cannot be had; the stand-in knows a book only as an existing file.
 */
public class core {

    private core() {
    }

    /** Info on the book at path, or null when there is no such file. */
    public static BookInfo getFileBookInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new BookInfo(path);
    }
}

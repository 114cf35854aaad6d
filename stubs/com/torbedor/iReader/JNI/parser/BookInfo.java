package com.torbedor.iReader.JNI.parser;

/**
 * Stand-in for the native reader engine's BookInfo: what the engine knows of one book file.
 */
public class BookInfo {

    /** The book's format code as the engine reports it; 0 when the engine does not know it. */
    public int mBookType;

    /** The path of the book file. */
    public String mFilePath;

    public BookInfo(String filePath) {
        this.mFilePath = filePath;
    }
}

package com.torbedor.iReader.JNI.parser;

/**
 * Stand-in for the native reader engine's ChapterItem: one entry of a book's chapter list.
 */
public class ChapterItem {
}

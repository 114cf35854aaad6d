package com.torbedor.iReader.JNI;

import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.BookInfo;

/**
 * Stand-in for the native reader engine's UICore: the engine instance behind a reading view. It
 * holds the state the callers set (gesture areas, effect mode, enable flags, auto-scroll) and the
 * opened book; the native layout and rendering cannot be had, so nothing is drawn.
 */
public class UICore {

    /** Error code for a book file that does not exist. */
    public static final int ERROR_FILE_NOT_FOUND = 1;

    protected final JNIHandler jniHandler;
    private int gestureAreaCount;
    private int[][] gestureAreas = new int[0][];
    private int configEffectMode;
    private int configEnableFlag;
    private boolean autoScrolling;
    private BookInfo bookInfo;

    public UICore(JNIHandler jniHandler) {
        this.jniHandler = jniHandler;
    }

    /** Splits the page into count areas; each array lists the cells of one area. */
    public void setGestureArea(int count, int[]... areas) {
        this.gestureAreaCount = count;
        this.gestureAreas = areas != null ? areas : new int[0][];
    }

    public boolean appendEpub(String path) {
        BookInfo info = core.getFileBookInfo(path);
        if (info == null) {
            return false;
        }
        bookInfo = info;
        return true;
    }

    public boolean appendChap(String path, ZLError error) {
        BookInfo info = core.getFileBookInfo(path);
        if (info == null) {
            if (error != null) {
                error.set(ERROR_FILE_NOT_FOUND, "file not found: " + path);
            }
            return false;
        }
        bookInfo = info;
        return true;
    }

    /** The opened book, or null before a book is appended. */
    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void onTryStartAutoScroll() {
        autoScrolling = true;
    }

    public void onStopAutoScroll() {
        autoScrolling = false;
    }

    public void setConfigEffectMode(int mode) {
        this.configEffectMode = mode;
    }

    public void setConfigEnableFlag(int flag) {
        this.configEnableFlag = flag;
    }

    public boolean isDebugAble() {
        return false;
    }
}

/*
 * Extends the reading core UICore with book loading, a cached book-info wrapper and hooks that
 * adjust the effect mode and enable flags before passing them to the superclass.
 * setConfigEffectMode swaps simulation for slide when the ReadConfigProvider reports immersive
 * mode, and it records the mode actually used in effectMode. setConfigEnableFlag rewrites bits
 * according to lockFlags, so setLockFlags must be called before the flags are pushed.
 * autoScrolling follows the auto-scroll start and stop callbacks.
 */
package reader;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.router.api.Router;

import reader.provider.ReadConfigProvider;

import reader.book.BookInfoWrapper;

public class ReaderEngine extends UICore {
    /**
     * Built lazily by getBookInfoWrapper and reused on later calls.
     */
    public BookInfoWrapper bookInfo = null;

    /**
     * Effect-mode codes used by setConfigEffectMode. They differ from the PageFlipMode values:
     * simulation is 3 here but 1 there.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SLIDE = 1;
    public static final int MODE_COVER = 2;
    public static final int MODE_SIMULATION = 3;
    public static final int MODE_SCROLL = 4;
    public static final int MODE_FADE = 5;
    public static final int MODE_TRANSLATE = 6;

    public int effectMode;
    public boolean lockFlags;
    public boolean autoScrolling;

    public static BookInfoWrapper getBookByPath(String path) {
        BookInfo bb = core.getFileBookInfo(path);
        return bb == null ? null : new BookInfoWrapper(bb);
    }

    public ReaderEngine(JNIHandler jniHandler) {
        super(jniHandler);
        setGestureArea(4, new int[]{1, 4, 7, 10}, new int[]{2, 5, 8, 11}, new int[]{3, 6, 9, 12});
    }

    public boolean appendFile(String path, int coding, ZLError error) {
        // Coding 5 is loaded with appendEpub, which takes no error holder; every other coding goes
        // through appendChap.
        if (coding == 5) {
            return super.appendEpub(path);
        } else {
            return super.appendChap(path, error);
        }
    }

    public BookInfoWrapper getBookInfoWrapper() {
        // If getBookInfo returns null, nothing is cached and the next call asks again.
        if (bookInfo == null) {
            BookInfo b = getBookInfo();
            if (b != null) {
                bookInfo = new BookInfoWrapper(b);
            }
        }
        return bookInfo;
    }

    public int getEffectMode() {
        return effectMode;
    }

    public void setLockFlags(boolean f){
        lockFlags = f;
    }

    @Override public void onStopAutoScroll() {
        autoScrolling = false;
        super.onStopAutoScroll();
    }

    @Override public void onTryStartAutoScroll() {
        autoScrolling = true;
        super.onTryStartAutoScroll();
    }

    @Override public void setConfigEffectMode(int mode) {
        boolean isTranverse = ((ReadConfigProvider) Router.getInstance().getProvider("/reader/ReadConfigProviderImpl")).isImmersive();
        if (isTranverse && mode == MODE_SIMULATION) {
            mode = MODE_SLIDE;
        }
        effectMode = mode;
        super.setConfigEffectMode(mode);
    }

    @Override public void setConfigEnableFlag(int configEnableFlag) {
        if (lockFlags) {
            // When locked, bit 0x2 is cleared and bits 0x10 and 0x20 are set. For example, 0x3
            // becomes 0x31.
            configEnableFlag &= ~0x2;
            configEnableFlag |= 0x10;
            configEnableFlag |= 0x20;
        } else {
            // When not locked, bit 0x200 is cleared for any loaded book whose type is not 24. With
            // no book info, the flags pass through unchanged.
            if (getBookInfo() != null && getBookInfo().mBookType != 24){
                configEnableFlag &= ~0x200;
            }
        }

        super.setConfigEnableFlag(configEnableFlag);
    }

    @Override public boolean isDebugAble() {
        return false;
    }


}

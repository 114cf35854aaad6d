/*
 * Router service contract for loading a book's chapter list with paging state. Two route constants
 * select the EPUB or the EBK implementation. getChapters takes a callback through which an
 * implementation reports visibility, progress, page changes and load completion.
 */
package reader.provider;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.router.api.IProvider;

import java.util.ArrayList;

import reader.book.BookItem;

public interface ChapterListProvider extends IProvider {
    public static final String EPUB_CHAPTER_PATH = "/reader/ChapterListHandlerEPUBImpl";
    public static final String EBK_CHAPTER_PATH = "/reader/ChapterListHandlerEBKImpl";

    public int getPageCount();

    public int getCurrentPage();

    ArrayList<ChapterItem> getChapters(BookItem item, ChapterListCallback callback);

    boolean isComplete();

    int getIndex();

    /**
     * Receives loading updates: whether to show state, progress flags, current and total page
     * flags, and the final success or refresh result.
     */
    public interface ChapterListCallback {
        void onStateChanged(boolean show);

        void onProgress(int flag);

        void onPageChanged(int flag, int totalFlag);

        void onLoaded(boolean success, boolean needRefresh);
    }

    public ArrayList<ChapterItem> getChapterList(boolean search, int index, boolean forceGet);
}

/*
 * Router service contract for bookmark records of type T: creating, adding, inserting, batch
 * saving, listing, and finding them by id or by a book id plus chapter offset.
 */
package reader.provider;

import com.torbedor.router.api.IProvider;

import java.util.ArrayList;

import reader.book.BookMark;

public interface BookMarkProvider<T extends BookMark> extends IProvider {

    /**
     * Route path used to obtain the implementation.
     */
    public static final String BOOK_MARK_PATH = "/reader/BookMarkProviderImpl";

    ArrayList<T> getAllBookMarks();

    boolean deleteBookMark(int bookId);

    boolean addBookMark(T bookMarkEntity);

    T createBookMark();

    T findBookMarkById(long id);

    boolean saveBookMarks(final ArrayList<T> bookMarkEntities);

    long insertBookMark(T bookMarkEntity);

    long findIdByKey(long bookId, String chapOffset );
}

/*
 * Router service contract for storing, updating, removing and finding book records of type T by
 * id, name or file path.
 */
package reader.provider;

import com.torbedor.router.api.IProvider;

import reader.book.BookItem;

public interface BookItemProvider<T extends BookItem> extends IProvider {
    /**
     * Route path under which the implementation is looked up.
     */
    public static final String BOOK_ITEM_PATH = "/reader/BookItemProviderImpl";

    public void removeBookById(int bookId);

    public T findBookByName(String name);

    public void updateBook(T book);

    public T findBookByPath(String filePath);

    public long insertBook(T book);

    T findBookById(long bookId);
}

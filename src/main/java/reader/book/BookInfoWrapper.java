package reader.book;

import com.torbedor.iReader.JNI.parser.BookInfo;

/**
 * The reader's view of the engine's info on one book.
 */
public class BookInfoWrapper {

    public final BookInfo bookInfo;

    public BookInfoWrapper(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }
}

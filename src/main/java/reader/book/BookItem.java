package reader.book;

/**
 * A book on the shelf, the record type of the book-item provider.
 */
public class BookItem {
}

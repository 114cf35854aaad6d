package reader.book;

/**
 * A bookmark, the record type of the bookmark provider.
 */
public class BookMark {
}

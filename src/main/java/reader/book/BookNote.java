package reader.book;

/**
 * A note in a book, the record type of the note provider.
 */
public class BookNote {
}

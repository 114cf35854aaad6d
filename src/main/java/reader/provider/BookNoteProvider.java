/*
 * Router service contract for book notes of type T: creating, inserting, updating, listing and
 * deleting them per book, and checking whether one exists by id.
 */
package reader.provider;

import com.torbedor.router.api.IProvider;

import java.util.ArrayList;

import reader.book.BookNote;

public interface BookNoteProvider<T extends BookNote> extends IProvider {

    public static final String NOTE_PATH = "/reader/BookNoteProviderImpl";

    boolean hasNoteById(long id);

    boolean deleteNote(int bookId);

    long insertNote(T note);

    T createNote();

    void updateNote(T note);

    ArrayList<T> getNotes(int bookId);

}

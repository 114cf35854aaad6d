/*
 * Fixed-size array of strings addressed by index; unset entries read as null, and out-of-range
 * indexes throw ArrayIndexOutOfBoundsException.
 */
package storage;

public class StringTable {
    public String[] entries;

    public StringTable(int count) {
        this.entries = new String[count];
    }

    public String getEntry(int index) {
        return this.entries[index];
    }

    public void setEntry(int index, String s) {
        this.entries[index] = s;
    }
}

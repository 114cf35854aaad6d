/*
 * Holds an int id with two describe() forms: ShortCell formats its short value and id as text, and
 * TableCell looks its id up in a StringTable.
 */
package storage;

public abstract class Cell {
    public final int id;

    public abstract String describe();

    public static Cell ofShort(int id, short value) {
        return new ShortCell(id, value);
    }

    public static Cell ofTable(int id, StringTable table) {
        return new TableCell(id, table);
    }

    public static class ShortCell extends Cell {
        public final short value;

        public ShortCell(int id, short value) {
            super(id);
            this.value = value;
        }

        @Override
        public String describe() {
            StringBuilder sb = new StringBuilder();
            sb.append('{');
            sb.append((int) this.value);
            sb.append(':');
            // Masking with a long prints id as unsigned: value -5 with id -1 gives
            // {-5:4294967295}.
            sb.append(this.id & 0xFFFFFFFFL);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class TableCell extends Cell {
        public final StringTable table;

        public TableCell(int id, StringTable table) {
            super(id);
            this.table = table;
        }

        @Override
        public String describe() {
            // Negative ids give null; an id at or past the table size throws
            // ArrayIndexOutOfBoundsException, and an unset slot returns null.
            return this.id >= 0 ? this.table.getEntry(this.id) : null;
        }
    }

    public Cell(int id) {
        this.id = id;
    }
}

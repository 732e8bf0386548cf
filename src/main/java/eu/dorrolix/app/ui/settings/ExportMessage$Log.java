package eu.dorrolix.app.ui.settings;

/** Log exportiert, mit Zeilenanzahl. */
public final class ExportMessage$Log implements ExportMessage {
    public final int rows;

    public ExportMessage$Log(int rows) {
        this.rows = rows;
    }

    public int hashCode() {
        return Integer.hashCode(this.rows);
    }

    public String toString() {
        return "Log(rows=" + this.rows + ")";
    }

    /**
     * Only the row count decides equality; Log(3) never equals Hours(3) despite the same hash.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ExportMessage$Log)) {
            return false;
        } else {
            ExportMessage$Log log = (ExportMessage$Log)o;
            return this.rows == log.rows;
        }
    }
}

package eu.dorrolix.app.ui.settings;

/** Stundenwerte exportiert, mit Zeilenanzahl. */
public final class ExportMessage$Hours implements ExportMessage {
    public final int rows;

    public ExportMessage$Hours(int rows) {
        this.rows = rows;
    }

    /**
     * Hours(5) and Log(5) share the hash 5 but are unequal, because equals also checks the class.
     */
    public int hashCode() {
        return Integer.hashCode(this.rows);
    }

    public String toString() {
        return "Hours(rows=" + this.rows + ")";
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ExportMessage$Hours)) {
            return false;
        } else {
            ExportMessage$Hours hours = (ExportMessage$Hours)o;
            return this.rows == hours.rows;
        }
    }
}

/*
 * Reports the result of an export as one of three message types: a failure, or a success for
 * hourly values or for the log, each success carrying a row count. The nested classes are
 * implicitly public and static, so callers tell them apart with instanceof and read rows directly.
 */
package eu.dorrolix.app.ui.settings;

/** Meldung zum Ergebnis eines Exports. */
public interface ExportMessage {

    /** Export fehlgeschlagen. */
    public final class Failed implements ExportMessage {
        /**
         * Shared instance. The implicit public constructor still allows others to be created, so
         * equals relies on instanceof rather than on identity.
         */
        public static final Failed INSTANCE = new Failed();

        public String toString() {
            return "Failed";
        }

        /**
         * A fixed constant, so every Failed instance hashes alike, consistent with equals treating
         * them all as equal.
         */
        public int hashCode() {
            return 576666355;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else {
                return o instanceof Failed;
            }
        }
    }

    /** Stundenwerte exportiert, mit Zeilenanzahl. */
    public final class Hours implements ExportMessage {
        public final int rows;

        public Hours(int rows) {
            this.rows = rows;
        }

        public int hashCode() {
            return Integer.hashCode(this.rows);
        }

        public String toString() {
            return "Hours(rows=" + this.rows + ")";
        }

        /**
         * Hours(5) and Log(5) share the hash 5 but stay unequal, because each equals checks its
         * own class first.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof Hours)) {
                return false;
            } else {
                Hours hours = (Hours)o;
                return this.rows == hours.rows;
            }
        }
    }

    /** Log exportiert, mit Zeilenanzahl. */
    public final class Log implements ExportMessage {
        public final int rows;

        public Log(int rows) {
            this.rows = rows;
        }

        public int hashCode() {
            return Integer.hashCode(this.rows);
        }

        public String toString() {
            return "Log(rows=" + this.rows + ")";
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof Log)) {
                return false;
            } else {
                Log log = (Log)o;
                return this.rows == log.rows;
            }
        }
    }
}

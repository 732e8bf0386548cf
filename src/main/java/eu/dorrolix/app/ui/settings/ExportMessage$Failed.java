package eu.dorrolix.app.ui.settings;

/** Export fehlgeschlagen. */
public final class ExportMessage$Failed implements ExportMessage {
    public static final ExportMessage$Failed INSTANCE = new ExportMessage$Failed();

    public String toString() {
        return "Failed";
    }

    /**
     * The fixed value keeps every instance, not only INSTANCE, consistent with equals, which
     * accepts any instance of this class.
     */
    public int hashCode() {
        return 576666355;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            return o instanceof ExportMessage$Failed;
        }
    }
}

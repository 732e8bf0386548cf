package eu.dorrolix.app.data

/** Farbschema; [key] ist der gespeicherte Wert. */
enum class ThemeMode(val key: String) {
    LIGHT("light"),
    DARK("dark"),
    SYSTEM("system"),
}

package eu.dorrolix.app.data

/** App-Sprache; [key] ist der gespeicherte Sprach-Tag, null = Systemsprache. */
enum class LanguageMode(val key: String?) {
    DE("de"),
    EN("en"),
    SYSTEM(null),
}

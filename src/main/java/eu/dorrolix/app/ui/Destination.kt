package eu.dorrolix.app.ui

/** Die vier Bildschirme, zwischen denen die Wurzel umschaltet. */
enum class Destination { OVERVIEW, PLAN, DIARY, SETTINGS }

package eu.dorrolix.app.ui.plan

/** Warum die Bewertung der Route kein Ergebnis zeigt. */
enum class RouteProblem { NO_FORECAST, FAILED }

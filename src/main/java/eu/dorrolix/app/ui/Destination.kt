package eu.dorrolix.app.ui

/** The four screens the root composable switches between. */
enum class Destination { OVERVIEW, PLAN, DIARY, SETTINGS }

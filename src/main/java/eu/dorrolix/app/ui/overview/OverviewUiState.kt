package eu.dorrolix.app.ui.overview

import eu.dorrolix.app.core.Conditions
import eu.dorrolix.app.core.Diary
import eu.dorrolix.app.core.FeedbackEntry
import eu.dorrolix.app.core.Labels
import eu.dorrolix.app.core.NutritionSettings
import eu.dorrolix.app.core.PlannedSession
import eu.dorrolix.app.core.ScoreSettings
import eu.dorrolix.app.data.LanguageMode
import eu.dorrolix.app.data.Place
import eu.dorrolix.app.data.ThemeMode
import eu.dorrolix.app.data.Warnings

/** UI-Zustand des Übersicht-Screens als ein Objekt. */
data class OverviewUiState(
    val place: Place?,
    val sport: String,
    val labels: Labels? = null,
    val warnings: Warnings? = null,
    val content: OverviewContent,
    val search: SearchState = SearchState(),
    val sessionMinutes: Int,
    val planned: PlannedSession?,
    val nutrition: NutritionSettings,
    val score: ScoreSettings? = null,
    val conditions: Conditions? = null,
    val diary: Diary? = null,
    val feedback: List<FeedbackEntry>,
    val diaryMessage: String? = null,
    val metric: Boolean,
    val themeMode: ThemeMode,
    val languageMode: LanguageMode,
    val importBusy: Boolean = false,
    val importMessage: String? = null,
    /** The user accepted the consent card (pref consent.v1). */
    val consented: Boolean = false,
)

package eu.dorrolix.app.ui.settings

import android.content.SharedPreferences
import eu.dorrolix.app.R
import eu.dorrolix.app.data.apiBaseUrl
import eu.dorrolix.app.ui.overview.OverviewViewModel

/** Whether the notes were accepted (prefs key "consent.v1", which the backup also carries). */
val OverviewViewModel.consented: Boolean
    get() = (settings.core as SharedPreferences).getBoolean("consent.v1", false)

/** Stores the consent: true accepts the notes, false revokes them. */
fun OverviewViewModel.setConsent(accepted: Boolean) =
    (settings.core as SharedPreferences).edit().putBoolean("consent.v1", accepted).apply()

/** The legal pages, on the site of the backend the app talks to. */
fun legalLinks(): List<Pair<Int, String>> = apiBaseUrl().substringBefore("/api/").let { site ->
    listOf(R.string.legal_privacy to "$site/privacy", R.string.legal_terms to "$site/terms", R.string.legal_licenses to "$site/licenses")
}

package eu.dorrolix.app.ui.settings

import eu.dorrolix.app.R
import eu.dorrolix.app.data.apiBaseUrl
import eu.dorrolix.app.ui.overview.OverviewViewModel

/** The legal pages, on the site of the backend the app talks to. */
fun legalLinks(): List<Pair<Int, String>> = apiBaseUrl().substringBefore("/api/").let { site ->
    listOf(R.string.legal_privacy to "$site/privacy", R.string.legal_terms to "$site/terms", R.string.legal_licenses to "$site/licenses")
}

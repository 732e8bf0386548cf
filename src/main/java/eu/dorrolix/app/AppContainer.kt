package eu.dorrolix.app

import android.app.Application
import android.content.Context
import eu.dorrolix.app.core.Assessor
import eu.dorrolix.app.core.CoreLocale
import eu.dorrolix.app.core.QuickJSEngine
import eu.dorrolix.app.data.DeviceLocation
import eu.dorrolix.app.data.HttpWeatherApi
import java.util.Locale

/** Laufzeit-Container: die Teile, aus denen das Übersichts-Modell entsteht, einmal pro Prozess. */
class AppContainer(app: Application) {
    /** Die gespeicherten Einstellungen. */
    val settings = Assessor(app.getSharedPreferences("dorrolix", Context.MODE_PRIVATE))

    /** Die Score-Engine. */
    val assessor = Assessor(QuickJSEngine(app))

    val api = HttpWeatherApi()

    val location = DeviceLocation(app)

    /** Sprache (gewählt, sonst die des Geräts) und Einheiten für die Engine. */
    val locale: CoreLocale
        get() = CoreLocale(settings.languageMode.key ?: Locale.getDefault().language, settings.metric)
}

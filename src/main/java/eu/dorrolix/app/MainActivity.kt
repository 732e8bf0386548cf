/*
 * MainActivity applies the saved app language to its resources when its context is attached, then
 * hosts the Compose UI driven by OverviewViewModel's state. attachBaseContext records the language
 * it applied in appliedLanguage. onCreate compares that value with the state's language mode and
 * recreates the activity when they differ, which runs attachBaseContext again. The state's theme
 * mode chooses dark or light colours, and SystemBars keeps the system bar icons and window
 * background in step with that choice.
 */
package eu.dorrolix.app

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.LocaleList
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import eu.dorrolix.app.data.LanguageMode
import eu.dorrolix.app.data.ThemeMode
import eu.dorrolix.app.ui.overview.OverviewUiState
import eu.dorrolix.app.ui.overview.OverviewViewModel
import eu.dorrolix.app.ui.overview.factory
import eu.dorrolix.app.ui.theme.LocalDarkTheme
import eu.dorrolix.app.ui.theme.DorroLixTheme
import java.util.Locale

class MainActivity : ComponentActivity() {
    // The language that attachBaseContext applied to this activity's resources.
    var appliedLanguage: LanguageMode = LanguageMode.SYSTEM

    // Wraps the base context in the saved app language. A matching device
    // locale is preferred so that its region is kept; otherwise the plain
    // language tag is used.
    override fun attachBaseContext(newBase: Context) {
        val container = (newBase.applicationContext as DorroLixApplication).container
        val mode = container.settings.languageMode
        // Recorded before the context is built, so onCreate can compare the state's language with
        // it.
        appliedLanguage = mode
        val tag = mode.key
        // A null key leaves the base context unchanged, so the device's own locale list stays in
        // effect.
        val context = if (tag != null) {
            val deviceLocales = newBase.resources.configuration.locales
            // Only the language part is compared, and the first match wins. With device locales
            // de-AT and en-US and tag "de", de-AT is used; with tag "fr", the result is plain fr
            // with no region.
            val systemLocale = (0 until deviceLocales.size())
                .map { deviceLocales[it] }
                .firstOrNull { it.language == tag }
                ?: Locale.forLanguageTag(tag)
            // The device configuration is copied before its locales are replaced. The new list
            // holds one locale, so the other device locales are not kept as fallbacks.
            val config = Configuration(newBase.resources.configuration).apply {
                setLocales(LocaleList(systemLocale))
            }
            newBase.createConfigurationContext(config)
        } else {
            newBase
        }
        super.attachBaseContext(context)
    }

    // Matches the system bar icons to the app theme and paints the window
    // background in the theme's background colour.
    @Composable
    fun SystemBars() {
        val isDark = LocalDarkTheme.current
        val backgroundColor = MaterialTheme.colorScheme.background.toArgb()
        // SideEffect runs after each successful composition, so the bar styles follow any theme
        // switch.
        SideEffect {
            if (isDark) {
                enableEdgeToEdge(
                    statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
                    navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
                )
            } else {
                enableEdgeToEdge(
                    statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                    navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                )
            }
            window.setBackgroundDrawable(ColorDrawable(backgroundColor))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Default styles apply until the first composition, when SystemBars replaces them with
        // themed ones.
        enableEdgeToEdge()
        val appContainer = (application as DorroLixApplication).container
        setContent {
            val viewModel: OverviewViewModel = viewModel(factory = appContainer.factory())
            val uiState by viewModel.state.collectAsStateWithLifecycle()

            // A language change only reaches the resources through
            // attachBaseContext, so the activity is recreated.
            LaunchedEffect(uiState.languageMode) {
                // After recreate(), attachBaseContext reads container.settings again. The check
                // only stops firing once that setting reports the same mode as the state.
                if (uiState.languageMode != appliedLanguage) {
                    recreate()
                }
            }

            // SYSTEM follows the device's dark mode setting. LIGHT and DARK ignore it.
            val darkTheme = when (uiState.themeMode) {
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            DorroLixTheme(darkTheme = darkTheme) {
                SystemBars()
                DorroLixRoot(appContainer)
            }
        }
    }
}

/** Startet die Activity neu, sobald die gewählte Sprache von der angewendeten abweicht. */
internal fun MainActivity.recreateOnLanguageChange(state: State<OverviewUiState>) {
    // Reads the state's current value once and applies the same comparison as the LaunchedEffect
    // in onCreate.
    if (state.value.languageMode != appliedLanguage) {
        recreate()
    }
}

package eu.dorrolix.app.ui

/* Imports of ids 1-12 below, library defaults the libraries serve:
import androidx.compose.material3.Typography
import androidx.compose.material3.tokens.DefaultTextStyle
import androidx.compose.material3.tokens.TypographyTokens
import androidx.compose.runtime.composeRuntimeError
import androidx.compose.runtime.retain.ForgetfulRetainedValuesStore
import androidx.compose.runtime.saveable.SaveableStateHolderImpl
import androidx.compose.ui.unit.Dp
*/
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import eu.dorrolix.app.ui.theme.LightSignal

import java.util.LinkedHashMap

// Liefert je nach bodyId einen Startwert für State bzw. den Default eines CompositionLocal.
internal class UnitsDefaultValue(private val bodyId: Int) : () -> Any? {
    /**
     * Each call builds a new object for the stateful branches, so two callers with the same
     * bodyId never share one MutableState or holder. Ids not listed return false.
     */
    override fun invoke() = when (bodyId) {
        0 -> UnitFormat(true)

        /* Ids 1-12: CompositionLocal defaults of Compose material3, runtime, runtime-retain, runtime-saveable,
           lifecycle and savedstate; those libraries serve them.
        1 -> Dp(0f)

        2 -> DefaultTextStyle

        3 -> Typography(
            TypographyTokens.DisplayLarge,
            TypographyTokens.DisplayMedium,
            TypographyTokens.DisplaySmall,
            TypographyTokens.HeadlineLarge,
            TypographyTokens.HeadlineMedium,
            TypographyTokens.HeadlineSmall,
            TypographyTokens.TitleLarge,
            TypographyTokens.TitleMedium,
            TypographyTokens.TitleSmall,
            TypographyTokens.BodyLarge,
            TypographyTokens.BodyMedium,
            TypographyTokens.BodySmall,
            TypographyTokens.LabelLarge,
            TypographyTokens.LabelMedium,
            TypographyTokens.LabelSmall,
        )

        // Ids 4, 10 and 12 throw when used, so reading such a local without a provider fails at
        // once.
        4 -> composeRuntimeError("Unexpected call to default provider")

        5 -> ForgetfulRetainedValuesStore

        // Starts from an empty map, so a new holder has no saved entries.
        6 -> SaveableStateHolderImpl(LinkedHashMap())

        7 -> null

        8 -> null

        9 -> null

        10 -> error("CompositionLocal LocalLifecycleOwner not present")

        11 -> null

        12 -> error("CompositionLocal LocalSavedStateRegistryOwner not present")
        */

        13 -> mutableStateOf(Destination.OVERVIEW)

        14 -> mutableStateOf("60")

        // Int-specialised state avoids boxing the count.
        15 -> mutableIntStateOf(3)

        16 -> mutableStateOf("")

        17 -> mutableStateOf(value = false)

        18 -> mutableStateOf(value = false)

        19 -> mutableStateOf(null)

        20 -> mutableStateOf(null)

        21 -> mutableStateOf(false)

        22 -> mutableStateOf(value = false)

        23 -> mutableStateOf(value = false)

        24 -> mutableStateOf(false)

        25 -> mutableStateOf(value = false)

        26 -> false

        27 -> LightSignal

        else -> false
    }
}

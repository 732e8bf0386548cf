package eu.dorrolix.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// Button content that shows the text of a string resource.
@Composable
fun ResourceText(textResId: Int) = Text(stringResource(textResId))

package eu.dorrolix.app.ui.plan

import android.content.Context
import android.net.Uri

/** Liest die im Dateiauswahldialog gewählte Datei als Text. */
internal suspend fun readRouteCardFile(context: Context, uri: Uri): String = readTextFile(context, uri)

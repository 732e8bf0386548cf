package eu.dorrolix.app.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Liest die gewählten Dateien als (Name, Inhalt); unlesbare werden übersprungen. */
internal suspend fun readImportFiles(uris: List<Uri>, context: Context) = withContext(Dispatchers.IO) {
    uris.mapNotNull { uri ->
        readTextFile(context, uri)?.let { (it.first ?: "datei") to it.second }
    }
}

/** Liest eine Datei als (Anzeigename, Text); null, wenn sie sich nicht lesen lässt. */
internal fun readTextFile(context: Context, uri: Uri): Pair<String?, String>? = try {
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment
    context.contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { name to it.readText() }
} catch (e: Exception) {
    null
}

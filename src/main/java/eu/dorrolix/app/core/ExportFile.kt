/*
 * Immutable record of one export's filename, MIME type, text content and row count.
 */
package eu.dorrolix.app.core

data class ExportFile(
    val filename: String,
    val mime: String,
    val content: String,
    val rows: Int,
)

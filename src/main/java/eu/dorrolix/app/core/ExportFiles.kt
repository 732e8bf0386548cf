/*
 * Groups the CSV and JSON exports with a log export that may be null.
 */
package eu.dorrolix.app.core

data class ExportFiles(
    val csv: ExportFile,
    val json: ExportFile,
    val log: ExportFile?,
)

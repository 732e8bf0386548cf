package eu.dorrolix.app.core

import java.util.ArrayList

/** The diary sessions with their stats and calibration. */
data class Diary(
    val sessions: List<DiaryEntry>,
    val stats: DiaryStats?,
    val calibration: Calibration,
)

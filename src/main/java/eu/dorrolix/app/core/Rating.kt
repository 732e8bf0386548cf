package eu.dorrolix.app.core

/** Bewertung einer Stunde, eines Abschnitts oder eines Fensters. */
enum class Rating {
    IDEAL, GUT, VORSICHT, MEIDEN;

    companion object {
        @JvmStatic
        fun of(s: String?): Rating = ReferenceCheck.ratingOf(s)
    }
}

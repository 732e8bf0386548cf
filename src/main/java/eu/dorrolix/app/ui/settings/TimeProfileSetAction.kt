/*
 * Click action on a time-profile set that either removes a profile or makes it the fallback. The
 * constructor chooses which job runs: both take the same types in a different order, and kind
 * records the choice.
 */
package eu.dorrolix.app.ui.settings

import eu.dorrolix.app.core.TimeProfile
import eu.dorrolix.app.core.TimeProfileSet

class TimeProfileSetAction : () -> Unit {
    val kind: Int
    val set: TimeProfileSet
    val onChange: (TimeProfileSet) -> Unit
    val profile: TimeProfile

    // removes the profile from the set
    constructor(set: TimeProfileSet, onChange: (TimeProfileSet) -> Unit, profile: TimeProfile) {
        kind = 0
        this.set = set
        this.onChange = onChange
        this.profile = profile
    }

    // makes the profile the fallback of the set
    constructor(onChange: (TimeProfileSet) -> Unit, set: TimeProfileSet, profile: TimeProfile) {
        kind = 1
        this.onChange = onChange
        this.set = set
        this.profile = profile
    }

    override fun invoke() {
        if (kind != 0) {
            onChange(set.copy(fallbackId = profile.id))
            return
        }
        val kept = set.profiles.filterNot { it.id == profile.id }
        // The fallback stays unless it is the removed profile, in which case it moves to the first
        // remaining profile. If that profile was the only one, first() throws
        // NoSuchElementException.
        val fallback = set.fallbackId.takeIf { it != profile.id } ?: kept.first().id
        onChange(TimeProfileSet(kept, fallback))
    }
}

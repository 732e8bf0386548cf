/*
 * Wraps one composable call as a two-argument function object: the constructors capture a view
 * model, a flag, a callback and a modifier (or the import card's labels and handler) into four
 * slots, and invoke later receives a composer and a changed-flags value and routes to a composable
 * chosen by bodyId. Ids 0 and 1 ask the composer first and may skip; the other ids call without
 * that check, using flags built from a fixed constant instead of the passed value. Each path
 * returns Unit.
 */
package eu.dorrolix.app.ui.plan

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import eu.dorrolix.app.ui.diary.DiaryScreen
import eu.dorrolix.app.ui.diary.DiaryScreenContent
import eu.dorrolix.app.ui.diary.ImportCard
import eu.dorrolix.app.ui.overview.OverviewViewModel

// bodyId selects which composable this lambda invokes.
class PlanScreenComposable private constructor(
    private val bodyId: Int,
    private val slot0: Any?,
    private val flag: Boolean,
    private val slot2: Any?,
    private val slot3: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Slot order is model, flag, callback, modifier. The casts in invoke expect this order for
     * every bodyId from 0 to 9.
     */
    constructor(
        model: OverviewViewModel,
        fullPlan: Boolean,
        onFullPlanChange: () -> Unit,
        modifier: Modifier,
        bodyId: Int,
    ) : this(bodyId, model, fullPlan, onFullPlanChange, modifier)

    /**
     * Takes the same values as the constructor above plus an Int that is accepted and then
     * dropped, so both constructors fill the slots the same way for a given bodyId.
     */
    constructor(
        model: OverviewViewModel,
        fullPlan: Boolean,
        onFullPlanChange: () -> Unit,
        modifier: Modifier,
        unused: Int,
        bodyId: Int,
    ) : this(bodyId, model, fullPlan, onFullPlanChange, modifier)

    /**
     * bodyId is fixed at 10, so invoke always takes the else branch. cancelLabel goes into slot0,
     * json into flag, importLabel into slot2 and onImport into slot3.
     */
    constructor(
        json: Boolean,
        cancelLabel: String,
        importLabel: String,
        onImport: (Any?) -> Unit,
        unused: Int,
    ) : this(10, cancelLabel, json, importLabel, onImport)

    /**
     * p0 is the composer and p1 the changed flags; only branches 0 and 1 read p1.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p0: Any?, p1: Any?): Any? {
        // Each branch casts its slots to the types its constructor stored. A bodyId paired with
        // slots from another constructor fails with ClassCastException.
        when (bodyId) {
            0 -> {
                val composer = p0 as ComposerImpl
                val changed = p1 as Int
                // The first argument is false only when the low two bits of changed equal 2; for
                // example changed = 2 gives false and changed = 3 gives true, while the lowest bit
                // is passed on separately.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // The composable receives the constant 8 as its flags, not the value read from
                    // p1.
                    PlanScreenContent(
                        model = slot0 as OverviewViewModel,
                        fullPlan = flag,
                        onFullPlanChange = slot2 as () -> Unit,
                        modifier = slot3 as Modifier,
                        composer = composer,
                        changed = 8,
                    )
                } else {
                    // When the composer declines execution, skipping to the group end keeps the
                    // previously composed content in place.
                    composer.skipToGroupEnd()
                }
            }

            1 -> {
                val composer = p0 as ComposerImpl
                val changed = p1 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Same guard as branch 0, but this branch renders the diary content with
                    // identical arguments.
                    DiaryScreenContent(
                        model = slot0 as OverviewViewModel,
                        fullPlan = flag,
                        onFullPlanChange = slot2 as () -> Unit,
                        modifier = slot3 as Modifier,
                        composer,
                        8,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // From here on p1 is ignored and no skip check is made, so the composable is always
            // called.
            2 -> DiaryScreen(slot0 as OverviewViewModel, flag, slot2 as () -> Unit, slot3 as Modifier, p0 as ComposerImpl, Updater.updateChangedFlags(9))
            // Ids 3, 4 and 5 make identical calls, so any of them produces the same result.
            3 -> DiaryScreenContent(
                model = slot0 as OverviewViewModel,
                fullPlan = flag,
                onFullPlanChange = slot2 as () -> Unit,
                modifier = slot3 as Modifier,
                composer = p0 as ComposerImpl,
                changed = Updater.updateChangedFlags(9),
            )

            4 -> DiaryScreenContent(
                model = slot0 as OverviewViewModel,
                fullPlan = flag,
                onFullPlanChange = slot2 as () -> Unit,
                modifier = slot3 as Modifier,
                composer = p0 as ComposerImpl,
                changed = Updater.updateChangedFlags(9),
            )

            5 -> DiaryScreenContent(
                model = slot0 as OverviewViewModel,
                fullPlan = flag,
                onFullPlanChange = slot2 as () -> Unit,
                modifier = slot3 as Modifier,
                composer = p0 as ComposerImpl,
                changed = Updater.updateChangedFlags(9),
            )

            6 -> PlanScreen(slot0 as OverviewViewModel, flag, slot2 as () -> Unit, slot3 as Modifier, p0 as ComposerImpl, Updater.updateChangedFlags(9))
            // Ids 7, 8 and 9 likewise make the same PlanScreenContent call.
            7 -> PlanScreenContent(
                model = slot0 as OverviewViewModel,
                fullPlan = flag,
                onFullPlanChange = slot2 as () -> Unit,
                modifier = slot3 as Modifier,
                composer = p0 as ComposerImpl,
                changed = Updater.updateChangedFlags(9),
            )

            8 -> PlanScreenContent(
                model = slot0 as OverviewViewModel,
                fullPlan = flag,
                onFullPlanChange = slot2 as () -> Unit,
                modifier = slot3 as Modifier,
                composer = p0 as ComposerImpl,
                changed = Updater.updateChangedFlags(9),
            )

            9 -> PlanScreenContent(
                model = slot0 as OverviewViewModel,
                fullPlan = flag,
                onFullPlanChange = slot2 as () -> Unit,
                modifier = slot3 as Modifier,
                composer = p0 as ComposerImpl,
                changed = Updater.updateChangedFlags(9),
            )

            else -> ImportCard(
                json = flag,
                cancelLabel = slot0 as String,
                importLabel = slot2 as String,
                onImport = slot3 as (Any?) -> Unit,
                composer = p0 as ComposerImpl,
                changed = Updater.updateChangedFlags(1),
            )
        }
        // The composables act through the composer, so the returned value carries nothing.
        return Unit
    }
}

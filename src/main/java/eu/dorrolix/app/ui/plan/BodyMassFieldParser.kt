/*
 * Turns the raw text of a numeric input field into a value by calling one of three parse helpers
 * with captured units and limits. The constructor picks the helper through bodyId and hands
 * FunctionReferenceImpl an arity of 1, the name parse and a signature that names that helper.
 * invoke then casts the stored units and limits back to the types the helper expects.
 */
package eu.dorrolix.app.ui.plan

import eu.dorrolix.app.ui.UnitFormat
import eu.dorrolix.app.ui.settings.parseNumberField
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/* Function reference to the parse helpers of the numeric input fields. */
class BodyMassFieldParser : FunctionReferenceImpl, (Any?) -> Any? {
    /**
     * The chosen constructor sets bodyId: 0 is body mass, 1 is override and 2 is number field.
     * units and limits are cast back to match.
     */
    private val bodyId: Int
    private val units: Any?
    private val limits: ClosedRange<*>

    constructor(units: UnitFormat, limits: IntRange) : super(
        1, Intrinsics.Kotlin::class.java, "parse",
        "BodyMassField\$parse(Leu/dorrolix/app/ui/UnitFormat;Lkotlin/ranges/IntRange;Ljava/lang/String;)Ljava/lang/Integer;",
        0,
    ) {
        bodyId = 0
        this.units = units
        this.limits = limits
    }

    constructor(units: Function1<*, *>, limits: ClosedFloatingPointRange<Double>) : super(
        1, Intrinsics.Kotlin::class.java, "parse",
        "NumberField\$parse(Lkotlin/jvm/functions/Function1;Lkotlin/ranges/ClosedFloatingPointRange;Ljava/lang/String;)Ljava/lang/Double;",
        0,
    ) {
        bodyId = 2
        this.units = units
        this.limits = limits
    }

    /**
     * This constructor and the Function1 one above differ only in the range type. An IntRange
     * selects the override parser, and a ClosedFloatingPointRange<Double> selects the number
     * parser.
     */
    constructor(units: Function1<*, *>, limits: IntRange) : super(
        1, Intrinsics.Kotlin::class.java, "parse",
        "OverrideField\$parse(Lkotlin/jvm/functions/Function1;Lkotlin/ranges/IntRange;Ljava/lang/String;)Ljava/lang/Integer;",
        0,
    ) {
        bodyId = 1
        this.units = units
        this.limits = limits
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(n: Any?): Any? {
        // The argument must be a String, since any other type fails this cast. The result is
        // whatever the chosen helper returns.
        val raw = n as String
        return when (bodyId) {
            0 -> parseBodyMassField(units as UnitFormat, limits as IntRange, raw)
            1 -> parseOverrideField(units as (Int) -> Int, limits as IntRange, raw)
            else -> parseNumberField(units as (Double) -> Double, limits as ClosedFloatingPointRange<Double>, raw)
        }
    }
}

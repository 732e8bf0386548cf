/*
 * Turns a value from one type reference to another using registered converters. Matching types
 * pass through unchanged. Otherwise the first converter whose source and target types both equal
 * the requested pair is applied, and a missing pair is reported through Trace.qjsError.
 */
package com.dokar.quickjs.converter

import androidx.tracing.Trace
import kotlin.jvm.internal.TypeReference

public class TypeConverters {

    @JvmField
    internal val converters = mutableListOf<TypeConverter<*, *>>()

    @JvmField
    internal val classTypeMap = mutableMapOf<Class<*>, TypeReference>()

    @Suppress("UNCHECKED_CAST")
    public fun convert(value: Any?, sourceType: TypeReference, targetType: TypeReference): Any? {
        // Matching types return the value at once, without consulting any converter.
        if (sourceType == targetType) {
            return value
        }

        // For a duplicate pair, the converter registered earliest wins.
        converters.forEach {
            val converter = it as TypeConverter<Any, Any>
            if (converter.sourceType == sourceType && converter.targetType == targetType) {
                return converter.convert(value)
            }
        }

        Trace.qjsError("No such type converter to convert '$sourceType' to '$targetType'")
    }
}

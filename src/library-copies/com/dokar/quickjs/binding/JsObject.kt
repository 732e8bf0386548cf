/*
 * Presents a string-keyed map as a read-only Map, forwarding each query and the hash code to the
 * wrapped map.
 */
package com.dokar.quickjs.binding

public class JsObject(private val map: Map<String, Any?>) : Map<String, Any?> {
    override val size: Int get() = map.size
    override val keys: Set<String> get() = map.keys
    override val values: Collection<Any?> get() = map.values
    override val entries: Set<Map.Entry<String, Any?>> get() = map.entries
    override fun isEmpty(): Boolean = map.isEmpty()
    override fun get(key: String): Any? = map[key]
    override fun containsValue(value: Any?): Boolean = map.containsValue(value)
    override fun containsKey(key: String): Boolean = map.containsKey(key)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only another JsObject can be equal; a plain Map with the same entries is not, even if
        // the reverse comparison succeeds.
        if (other !is JsObject) return false
        return map == other.map
    }

    override fun hashCode(): Int = map.hashCode()
}

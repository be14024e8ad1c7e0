/*
 * Turns a per-item key function into an index lookup over the given list.
 */
package com.pelnedor.ohar.activity.firmwares

private class OscillogramItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

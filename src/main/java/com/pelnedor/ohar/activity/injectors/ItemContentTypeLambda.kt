/*
 * Adapts a per-item content-type function to an index-based one by reading items[index].
 */
package com.pelnedor.ohar.activity.injectors

class ItemContentTypeLambda(
    private val contentType: (String) -> Nothing?,
    private val items: List<String>
) : (Int) -> Nothing? {

    override fun invoke(index: Int): Nothing? = contentType(items[index])
}

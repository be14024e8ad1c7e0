/*
 * Turns a per-item key function into an index-based one via items[index].
 */
package com.pelnedor.ohar.activity.injectors

class ItemKeyLambda(
    private val key: (String) -> String,
    private val items: List<String>
) : (Int) -> String {

    override fun invoke(index: Int): String = key(items[index])
}

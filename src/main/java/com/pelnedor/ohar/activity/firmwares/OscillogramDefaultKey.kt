/*
 * Key function that returns null for every item, whatever the input.
 */
package com.pelnedor.ohar.activity.firmwares

private object OscillogramDefaultKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}

package com.pelnedor.ohar.activity.injectors

/**
 * Content-type function that ignores its item and always returns null.
 */
object NullContentType : Function1<String, Nothing?> {
    override fun invoke(item: String): Nothing? = null
}

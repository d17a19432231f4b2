/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.dordetor.ui.league

object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}

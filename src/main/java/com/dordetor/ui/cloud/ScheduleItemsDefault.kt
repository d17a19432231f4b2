/*
 * A shared function object that ignores its argument and always returns null.
 */
package com.dordetor.ui.cloud

object ScheduleItemsDefault : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}

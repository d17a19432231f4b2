package com.dordetor.ui.league

// Default content type for schedule list items: always none.
object AssignorScheduleItemKey : (Any?) -> Nothing? {
    /**
     * Ignores the item; every entry, null included, shares one type.
     */
    override fun invoke(
        item: Any?,
    ): Nothing? = null
}

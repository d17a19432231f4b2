/*
 * Groups strings by themselves, so eachCount on it tells how often each distinct string occurs.
 */
package com.dordetor.ui.analytics

import kotlin.collections.Grouping

class StringGrouping(private val source: Iterable<String>) : Grouping<String, String> {

    override fun sourceIterator(): Iterator<String> {

        return source.iterator()

    }

    override fun keyOf(element: String): String {

        return element

    }

}

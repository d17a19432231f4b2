/*
 * Orders pairs by their Int second value, largest first, for descending sorts.
 */
package com.dordetor.ui.analytics

import java.util.Comparator

class PairSecondDescendingComparator<T> : Comparator<Pair<T, Int>> {

    override fun compare(a: Pair<T, Int>, b: Pair<T, Int>): Int {

        return compareValues(b.second, a.second)

    }

}

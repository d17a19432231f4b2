/*
 * Sorts player lines by points times ten plus goals, highest first; e.g. 3 points, 1 goal scores
 * 31.
 */
package com.dordetor.ui.analytics

import com.dordetor.domain.engine.PlayerLine

import java.util.Comparator

class PlayerLineScoreDescendingComparator<T> : Comparator<PlayerLine> {

    override fun compare(a: PlayerLine, b: PlayerLine): Int {

        return compareValues(b.points * 10 + b.goals, a.points * 10 + a.goals)

    }

}

/*
 * Pairs a home TeamBox and an away TeamBox into one box score.
 */
package com.dordetor.domain.engine

data class BoxScore(val home: TeamBox, val away: TeamBox)

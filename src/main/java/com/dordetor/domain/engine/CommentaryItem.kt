/*
 * One play-by-play text line tied to its event's id, period and clock.
 */
package com.dordetor.domain.engine

data class CommentaryItem(
    val id: String,
    val period: Int,
    val clockMs: Long,
    val text: String,
    val isHighlight: Boolean,
    val timestampEpochMs: Long = System.currentTimeMillis()
)

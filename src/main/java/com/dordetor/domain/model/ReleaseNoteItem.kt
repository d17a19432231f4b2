/*
 * Serializable release note combining version metadata, headline text and highlight entries.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseNoteItem(
    val version: String,
    val buildNumber: Int,
    val releaseDate: String,
    val title: String,
    val tagline: String,
    val highlights: List<ReleaseHighlightItem>,
    val isCurrent: Boolean = false
)

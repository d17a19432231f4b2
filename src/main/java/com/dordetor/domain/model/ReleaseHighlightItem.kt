/*
 * Serializable category-and-description pair forming one entry in a release note's highlights.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseHighlightItem(
    val category: String,
    val description: String
)

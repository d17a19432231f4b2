/*
 * Immutable holder for one policy section: heading, short summary and detail lines.
 */
package com.dordetor.domain.model

data class PrivacySection(
    val title: String,
    val summary: String,
    val details: List<String>
)

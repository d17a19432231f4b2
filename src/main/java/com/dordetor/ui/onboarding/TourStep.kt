/*
 * Immutable value type holding one tour step's text, icon, badge, bullet points and tip.
 */
package com.dordetor.ui.onboarding

import androidx.compose.ui.graphics.vector.ImageVector

internal data class TourStep(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val badgeText: String,
    val points: List<String>,
    val tip: String,
)

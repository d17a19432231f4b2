/*
 * Renders one selectable card in a lazy list of archive animation specs, styling it by whether it
 * is the selected spec and passing clicks to ArchiveSpecClickAction. The playing flag, manual
 * progress and selected spec are hoisted state shared by the click action and the inner card
 * content.
 */
package com.dordetor.ui.tv

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Takes state holders rather than plain values so the click action can write to them, and any item
 * reading selectedSpec recomposes when it changes.
 */
@Composable
fun LazyItemScope.ArchiveSpecItemContent(
    spec: ArchiveAnimationSpec,
    isPlaying: MutableState<Boolean>,
    manualProgress: MutableFloatState,
    selectedSpec: MutableState<ArchiveAnimationSpec>
) {
    // An item is selected when its id matches the currently selected spec
    val isSelected = spec.id == selectedSpec.value.id
    // The selected card gets a lighter container and a 2 dp accent-colored border, while the
    // others get a darker fill and a 1 dp neutral border.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                onClick = remember(spec) {
                    // Only spec is a remember key, so the action is rebuilt only when spec changes
                    // and keeps the holder objects it was first built with.
                    ArchiveSpecClickAction(spec, selectedSpec, manualProgress, isPlaying)
                }
            ),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) Color(0xFF161F2E) else Color(0xFF0D1117)
        ),
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = if (isSelected) spec.accentColor else Color(0xFF21262D)
        ),
        content = {
            ArchiveSpecCardContent(spec, isSelected, isPlaying)
        }
    )
}

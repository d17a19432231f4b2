/*
 * Picks a screen arrangement from window width and height in dp.
 */
package com.dordetor.ui.layout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun screenArrangement(widthDp: Dp, heightDp: Dp): ScreenArrangement = when {
    // The 1000 dp test must stay before the 560 dp one. A square window fails the strict
    // width-over-height tests, so it is treated as portrait.
    widthDp >= 1000.dp && widthDp > heightDp -> ScreenArrangement.LandscapeWide
    widthDp >= 560.dp && widthDp > heightDp  -> ScreenArrangement.LandscapeNarrow
    // Example: 700×900 dp gives PortraitWide, and 700×400 dp gives LandscapeNarrow.
    widthDp >= 600.dp                        -> ScreenArrangement.PortraitWide
    else                                     -> ScreenArrangement.PortraitNarrow
}

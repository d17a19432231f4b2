/*
 * Four layout cases split by orientation and width. isLandscape is true for the two landscape
 * cases.
 */
package com.dordetor.ui.layout

enum class ScreenArrangement {
    PortraitNarrow,
    PortraitWide,
    LandscapeNarrow,
    LandscapeWide;

    val isLandscape: Boolean get() = this == LandscapeNarrow || this == LandscapeWide
}

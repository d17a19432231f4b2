/*
 * Defines the app's Material 3 colour theming and two colour helpers. DordeTorTheme picks one of
 * two private colour schemes built from the palette constants and passes it to MaterialTheme,
 * which provides it to the composables given as content. parseHexColor turns hex strings into
 * Colors, falling back to a colour the caller supplies, and contrastTextColor picks dark or white
 * text for a background. Neither helper reads the active theme.
 */
package com.dordetor.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ── Obsidian Arena palette ────────────────────────────────────────────────────
private val ObsidianBackground        = Color(0xFF060911)
private val ObsidianSurface           = Color(0xFF0B101D)   // surface
private val ObsidianSurfaceVariant    = Color(0xFF131B2E)   // surface-variant
private val ObsidianCard              = Color(0xFF0E1525)   // surface-container
private val ObsidianCardHigh          = Color(0xFF162036)   // surface-container-high
private val ObsidianBorder            = Color(0xFF22304A)   // outline
private val ObsidianBorderSubtle      = Color(0xFF172135)   // outline-variant

private val IcePrimary                = Color(0xFF38BDF8)
private val IceOnPrimary              = Color(0xFF031826)
private val IcePrimaryContainer       = Color(0xFF0C2D48)
private val IceOnPrimaryContainer     = Color(0xFFE0F2FE)
private val ArenaEmerald              = Color(0xFF34D399)
private val PowerPlayGold             = Color(0xFFFBBF24)
private val SirenCrimson              = Color(0xFFF43F5E)

/**
 * Dark scheme: roles with a named palette constant reuse it, and the rest take inline values. It
 * sets all five surface-container roles explicitly.
 */
private val DarkColors = darkColorScheme(
    primary          = IcePrimary,
    onPrimary        = IceOnPrimary,
    primaryContainer = IcePrimaryContainer,
    onPrimaryContainer = IceOnPrimaryContainer,
    secondary        = ArenaEmerald,
    onSecondary      = Color(0xFF022C22),
    secondaryContainer = Color(0xFF064E3B),
    onSecondaryContainer = Color(0xFFA7F3D0),
    tertiary         = PowerPlayGold,
    onTertiary       = Color(0xFF2A1900),
    tertiaryContainer = Color(0xFF3B2506),
    onTertiaryContainer = Color(0xFFFDE68A),
    error            = SirenCrimson,
    onError          = Color(0xFFFFFFFF),
    errorContainer   = Color(0xFF3F111E),
    onErrorContainer = Color(0xFFFFE4E6),
    background       = ObsidianBackground,
    onBackground     = Color(0xFFF8FAFC),
    surface          = ObsidianSurface,
    onSurface        = Color(0xFFF8FAFC),
    surfaceVariant   = ObsidianSurfaceVariant,
    onSurfaceVariant = Color(0xFF94A3B8),
    outline          = ObsidianBorder,
    outlineVariant   = ObsidianBorderSubtle,
    surfaceContainerLowest = Color(0xFF04060C),
    surfaceContainerLow = Color(0xFF090E1A),
    surfaceContainer = ObsidianCard,
    surfaceContainerHigh = ObsidianCardHigh,
    surfaceContainerHighest = Color(0xFF1E293B)
)

/**
 * The light scheme sets fewer roles than the dark one, so the surface-container roles and any
 * other role left out take lightColorScheme's defaults rather than palette values.
 */
private val LightColors = lightColorScheme(
    primary          = Color(0xFF0284C7),
    onPrimary        = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFE0F2FE),
    onPrimaryContainer = Color(0xFF0C4A6E),
    secondary        = Color(0xFF059669),
    onSecondary      = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFD1FAE5),
    onSecondaryContainer = Color(0xFF064E3B),
    tertiary         = Color(0xFFD97706),
    onTertiary       = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFFEF3C7),
    onTertiaryContainer = Color(0xFF78350F),
    background       = Color(0xFFF4F6FA),
    onBackground     = Color(0xFF0F172A),
    surface          = Color(0xFFFFFFFF),
    onSurface        = Color(0xFF0F172A),
    surfaceVariant   = Color(0xFFEFF3F8),
    onSurfaceVariant = Color(0xFF475569),
    outline          = Color(0xFFCBD5E1),
    outlineVariant   = Color(0xFFE2E8F0)
)

/**
 * darkTheme defaults to true, so callers get DarkColors unless they pass false. The system
 * dark-mode setting is not read here.
 */
@Composable
fun DordeTorTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}

/**
 * Parse a hex color string (#RRGGBB or #AARRGGBB) to Compose Color.
 * Returns [fallback] if the string is null, blank, or invalid.
 */
fun parseHexColor(hex: String?, fallback: Color): Color {
    // Null, empty or whitespace-only input returns fallback before any parsing.
    if (hex.isNullOrBlank()) return fallback
    return try {
        val clean = hex.removePrefix("#")
        // toLong(16) throws on non-hex characters, as in "#GG0000", and the catch below turns that
        // into fallback. A second "#" left after removePrefix also fails here.
        val value = clean.toLong(16)
        // Example: "#38BDF8" leaves six digits, 0x38BDF8, and OR with 0xFF000000 gives the opaque
        // 0xFF38BDF8.
        if (clean.length == 6) {
            Color(0xFF000000L or value)   // RGB → ARGB
        } else if (clean.length == 8) {
            // Eight digits are read as 0xAARRGGBB, so "#8038BDF8" keeps its own alpha of 0x80.
            Color(value)
        } else {
            // Other lengths, such as the three-digit "#FFF", parse without error but are rejected
            // here.
            fallback
        }
    } catch (e: Exception) {
        fallback
    }
}

/**
 * Compute a readable text color (black or white) for a given background.
 */
fun contrastTextColor(background: Color): Color {
    // Channels are 0..1 floats and the weights sum to 1, so luminance stays in 0..1. For example,
    // a grey with every channel at 0.5 gives 0.5.
    val luminance = 0.299f * background.red + 0.587f * background.green + 0.114f * background.blue
    // Above 0.55 the near-black is used, otherwise white: the 0.5 grey gets white text and a 0.6
    // grey gets the dark one. Exactly 0.55 still gets white.
    return if (luminance > 0.55f) Color(0xFF121212) else Color.White
}

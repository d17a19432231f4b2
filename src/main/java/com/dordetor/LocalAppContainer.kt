/*
 * Static composition local for AppContainer; reading it with no provider throws
 * IllegalStateException.
 */
package com.dordetor

import androidx.compose.runtime.staticCompositionLocalOf

val LocalAppContainer = staticCompositionLocalOf<AppContainer> {
    error("AppContainer not provided")
}

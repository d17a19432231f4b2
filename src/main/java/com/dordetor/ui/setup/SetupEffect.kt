/*
 * Two effect types, each carrying the id of the game to open.
 */
package com.dordetor.ui.setup

sealed interface SetupEffect {
    data class OpenLive(val gameId: String) : SetupEffect
    
    data class OpenSheet(val gameId: String) : SetupEffect
}

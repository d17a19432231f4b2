package com.dordetor.ui.setup

import com.dordetor.data.remote.PlayerDto
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.Team

/**
 * Immutable UI state for the roster management screen.
 */
data class RosterUiState(
    /**
     * The team whose roster is being managed, or null if none.
     */
    val team: Team? = null,
    
    /**
     * List of core roster players (primary roster).
     */
    val players: List<Player> = emptyList(),
    
    /**
     * Player number input for new roster add.
     */
    val number: String = "",
    
    /**
     * Player name input for new roster add.
     */
    val name: String = "",
    
    /**
     * Player position input for new roster add.
     */
    val position: Position = Position.F,
    
    /**
     * Player phone input for new roster add.
     */
    val phone: String = "",
    
    /**
     * Player email input for new roster add.
     */
    val email: String = "",
    
    /**
     * List of call-up players.
     */
    val callUps: List<Player> = emptyList(),
    
    /**
     * List of affiliate players.
     */
    val affiliates: List<PlayerDto> = emptyList(),
    
    /**
     * Whether the current user can manage spares.
     */
    val canManageSpares: Boolean = false,
    
    /**
     * Whether the current user can edit the roster.
     */
    val canEdit: Boolean = false,
    
    /**
     * Status message to display to the user.
     */
    val status: String? = null,
    
    /**
     * Inline error shown under the number field when a duplicate number
     * is detected. Null when no conflict exists.
     */
    val duplicateNumberError: String? = null,

    /**
     * Whether the local user has given consent to share player contact details
     * with the team.
     */
    val privacyConsentGiven: Boolean = true,

    /**
     * True while the privacy disclosure dialog should be shown.
     */
    val showPrivacyConsentDialog: Boolean = false
)

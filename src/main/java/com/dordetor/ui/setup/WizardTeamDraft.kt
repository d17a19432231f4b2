/*
 * Team draft that holds its players as a list of player drafts; its id defaults to a new random
 * UUID for each instance.
 */
package com.dordetor.ui.setup

import java.util.UUID

data class WizardTeamDraft(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val division: String = "",
    val logoUri: String? = null,
    val players: List<WizardPlayerDraft> = emptyList()
)

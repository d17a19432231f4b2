/*
 * Player draft whose id defaults to a new random UUID for each instance; photoUri stays null until
 * set.
 */
package com.dordetor.ui.setup

import java.util.UUID

data class WizardPlayerDraft(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val number: Int = 0,
    val position: String = "F",
    val photoUri: String? = null
)

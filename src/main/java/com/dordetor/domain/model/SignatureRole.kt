/*
 * Serializable roles a signature can belong to: home, away or referee.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class SignatureRole { HOME, AWAY, REFEREE }

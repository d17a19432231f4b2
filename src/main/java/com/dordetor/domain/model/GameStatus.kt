package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/** Lifecycle of a game: scheduled, being scored, scored and awaiting sign-off, signed off. */
@Serializable
enum class GameStatus { SCHEDULED, LIVE, IN_REVIEW, FINAL }

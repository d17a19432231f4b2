package com.dordetor.domain.model

/** How far a game's pre-game setup has got. */
enum class GameSetupStatus { NOT_STARTED, IN_PROGRESS, COMPLETE }

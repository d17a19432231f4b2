package com.dordetor.domain.engine

/** A team's result in a single game. */
enum class TeamResult { WIN, OT_WIN, TIE, OT_LOSS, LOSS }

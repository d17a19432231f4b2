/*
 * Enumerates recommended disciplinary outcomes, ranging from no action up to requesting a league
 * hearing.
 */
package com.dordetor.domain.model

/** Suggested disciplinary action. */
enum class DisciplinaryRecommendation {
    NO_FURTHER_ACTION,
    AUTOMATIC_1_GAME,
    MULTI_GAME_SUSPENSION,
    LEAGUE_HEARING_REQUESTED
}

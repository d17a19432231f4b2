package com.dordetor.domain.model

object PreGameReminderEvaluator {

    // Verifica que el inicio caiga entre minLeadMinutes y maxLeadMinutes hacia adelante (por defecto 45 a 65 minutos)
    fun isWithinOneHourWindow(
        scheduledStartEpochMs: Long,
        nowEpochMs: Long,
        minLeadMinutes: Long = 45L,
        maxLeadMinutes: Long = 65L
    ): Boolean {
        val diffMs = scheduledStartEpochMs - nowEpochMs
        val minMs = minLeadMinutes * 60 * 1000
        val maxMs = maxLeadMinutes * 60 * 1000
        // Both bounds are inclusive, and a start already past gives a negative diff, so it returns
        // false. With defaults, a start 60 minutes ahead gives 3,600,000 ms, inside
        // 2,700,000..3,900,000.
        return diffMs in minMs..maxMs
    }

    // Resuelve qué rol asume el Profile en el Game
    fun resolveScheduledRoles(
        userTeamId: String?,
        homeTeamId: String,
        awayTeamId: String,
        userRoles: List<String>,
        playerPosition: Position? = null,
        isAssignedReferee: Boolean = false,
        isAssignedScorekeeper: Boolean = false
    ): List<ScheduledParticipantRole> {
        // A profile can hold several roles. They are added in the order SCOREKEEPER, REFEREE,
        // COACH, then GOALIE or PLAYER.
        val assignedRoles = mutableListOf<ScheduledParticipantRole>()

        // Si tiene la asignación oficial o sabe por sus roles que es de "Scorekeeper"
        if (isAssignedScorekeeper || userRoles.any {
                it.equals("Scorekeeper", ignoreCase = true) ||
                        it.equals("Timekeeper", ignoreCase = true)
            }) {
            assignedRoles.add(ScheduledParticipantRole.SCOREKEEPER)
        }

        // Si tiene la asignación de árbitro o un rol de oficial
        if (isAssignedReferee || userRoles.any {
                it.equals("Referee", ignoreCase = true) ||
                        it.equals("Linesman", ignoreCase = true) ||
                        it.equals("Official", ignoreCase = true)
            }) {
            assignedRoles.add(ScheduledParticipantRole.REFEREE)
        }

        // A null or blank team id yields only official roles. Team ids match ignoring case.
        val isParticipatingTeam = userTeamId != null && userTeamId.isNotBlank() &&
                (userTeamId.equals(homeTeamId, ignoreCase = true) || userTeamId.equals(awayTeamId, ignoreCase = true))

        if (isParticipatingTeam) {
            if (userRoles.any { it.equals("Coach", ignoreCase = true) || it.equals("Manager", ignoreCase = true) }) {
                assignedRoles.add(ScheduledParticipantRole.COACH)
            }

            // Detectar si es portero por posición en el roster o por rol; sin roles se asume jugador
            if (playerPosition == com.dordetor.domain.model.Position.G ||
                userRoles.any { it.equals("Goalie", ignoreCase = true) }
            ) {
                // GOALIE takes precedence, so a goalie never also gets PLAYER.
                assignedRoles.add(ScheduledParticipantRole.GOALIE)
            } else if (userRoles.any { it.equals("Player", ignoreCase = true) || it.equals("Captain", ignoreCase = true) } || userRoles.isEmpty()) {
                // An empty role list on a participating team defaults to PLAYER.
                assignedRoles.add(ScheduledParticipantRole.PLAYER)
            }
        }

        return assignedRoles.distinct()
    }
}

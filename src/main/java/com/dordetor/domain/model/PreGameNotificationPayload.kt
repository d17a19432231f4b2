package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class PreGameNotificationPayload(
    val gameId: String,
    val homeTeamName: String,
    val awayTeamName: String,
    val scheduledStartUtc: String,
    val scheduledTimeFormatted: String,
    val rinkName: String = "Centennial Arena — Rink 1",
    val divisionName: String = "AAA",
    val role: ScheduledParticipantRole = ScheduledParticipantRole.PLAYER
) {
    // Genera la ruta del deep link hacia el detalle del juego con el rol
    fun getDeepLinkUri(): String {
        // Uses the enum constant name rather than the display name, so renaming a
        // ScheduledParticipantRole constant changes every link.
        return "dordetor://game-details/$gameId?role=${role.name}"
    }

    // Formato: "<icono> Game in 1 Hour (<rol>): Visitante @ Local"
    fun getNotificationTitle(): String {
        // Away team comes first, then home, in the "Away @ Home" form.
        return "${role.iconEmoji} Game in 1 Hour (${role.displayName}): $awayTeamName @ $homeTeamName"
    }

    // Formato del cuerpo (Action Prompt según el rol):
    // "Puck drop at 8:00 PM • Centennial Arena — Rink 1. <action prompt>"
    fun getNotificationBody(): String {
        return "Puck drop at $scheduledTimeFormatted • $rinkName. ${role.actionPrompt}"
    }
}

/*
 * Converts Room entity rows to domain models and back, and turns domain objects into JSON strings
 * and back, all through one shared Json setup. Teams and RSVPs map field by field. Players pack an
 * affiliate games count into the rosterStatus string. Events, rule packs and game state are stored
 * as whole JSON documents. Unknown stored roster and RSVP names fall back to defaults, while
 * Position.valueOf throws on an unknown name.
 */
package com.dordetor.data.local

import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.GameRsvp
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.PlayerRsvpStatus
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.Team
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** A single Json instance with discriminator config for the polymorphic [EventPayload] sealed type. */
val dordeTorJson = Json {
    // Decoding skips JSON keys the models don't declare, and encoding also writes properties that
    // hold their default values.
    ignoreUnknownKeys = true
    encodeDefaults = true
    classDiscriminator = "kind"
}

// Entity <-> model

fun TeamEntity.toModel() = Team(id, name, abbreviation, logoUrl, email, leagueId, primaryColorHex, secondaryColorHex)

/**
 * Arguments are passed by position, so their order must match the TeamEntity constructor.
 */
fun Team.toEntity() =
    TeamEntity(id, name, abbreviation, logoUrl, email, leagueId, primaryColorHex, secondaryColorHex)

fun PlayerEntity.toModel(): Player {
    // `rosterStatus` may be stored as `STATUS:affiliateGames` — strip the suffix before handing
    // off to the enum lookup. Rows without it just store the bare enum name.
    val (statusName, apStr) = rosterStatus.split(':').let { it[0] to (it.getOrNull(1)?.toIntOrNull()?.coerceAtLeast(0) ?: 0) }
    // An unreadable status name becomes ACTIVE instead of failing the whole row.
    val parsed = runCatching { PlayerRosterStatus.valueOf(statusName) }.getOrDefault(PlayerRosterStatus.ACTIVE)
    return Player(
        id = id, teamId = teamId, number = number, name = name,
        position = Position.valueOf(position), memberId = memberId,
        safeSportVerified = safeSportVerified, rosterStatus = parsed,
        isStartingGoalie = isStartingGoalie, photoUrl = photoUrl,
        email = email, phone = phone,
        affiliateGamesPlayed = apStr,
    )
}

/**
 * This is the inverse of PlayerEntity.toModel, so the suffix written here is the one that function
 * parses back.
 */
fun Player.toEntity() = PlayerEntity(
    id, teamId, number, name, position.name, memberId, safeSportVerified,
    // Only emit the `:affiliateGames` suffix when there's something to record so the common case
    // (zero) stores the bare enum name.
    rosterStatus = if (affiliateGamesPlayed > 0) "${rosterStatus.name}:$affiliateGamesPlayed" else rosterStatus.name,
    isStartingGoalie, photoUrl, email, phone,
)

fun Event.toEntity(gameId: String) =
    EventEntity(id = id, gameId = gameId, sequence = sequence, undone = undone, payloadJson = dordeTorJson.encodeToString(this))

/**
 * For penalty payloads, adds a penaltyKind field right after the discriminator. For example,
 * "kind":"penalty" becomes "kind":"penalty","penaltyKind":"<enum name>". The match is plain text
 * and relies on the compact output of the default Json encoder, and replaceFirst changes only the
 * first occurrence.
 */
fun Event.toCloudPayloadJson(): String {
    val json = dordeTorJson.encodeToString(this)
    val penalty = payload as? EventPayload.Penalty ?: return json
    // If the field is already present, the JSON is returned as is so the key is not written twice.
    if (json.contains("\"penaltyKind\"")) return json
    return json.replaceFirst("\"kind\":\"penalty\"", "\"kind\":\"penalty\",\"penaltyKind\":\"${penalty.kind.name}\"")
}

/**
 * Malformed or mismatched JSON makes decodeFromString throw, so a bad row fails this call.
 */
fun EventEntity.toModel(): Event = dordeTorJson.decodeFromString(payloadJson)

fun RulePack.toJson(): String = dordeTorJson.encodeToString(this)
fun String.toRulePack(): RulePack = dordeTorJson.decodeFromString(this)

fun GameState.toJson(): String = dordeTorJson.encodeToString(this)
fun String.toGameState(): GameState = dordeTorJson.decodeFromString(this)

/**
 * An unknown stored status becomes IN.
 */
fun GameRsvpEntity.toModel(): GameRsvp = GameRsvp(
    gameId = gameId,
    playerId = playerId,
    status = runCatching { PlayerRsvpStatus.valueOf(status) }.getOrDefault(PlayerRsvpStatus.IN),
    note = note,
    updatedAtEpochMs = updatedAtEpochMs,
)

fun GameRsvp.toEntity(): GameRsvpEntity = GameRsvpEntity(
    gameId = gameId,
    playerId = playerId,
    status = status.name,
    note = note,
    updatedAtEpochMs = updatedAtEpochMs,
)

/*
 * Holds one user's saved server, profile and app preference values, and derives from them the
 * signed-in state and the permission checks. `signedIn` depends on `jwt` and on `isTokenExpired`,
 * which compares `tokenExpiresAtEpochMs` with the clock. Each role check reads the parsed `roles`
 * list, and the checks build on each other: `isIT` includes `isAppAdmin`, `isLeagueOps` includes
 * `isIT`, and `isLeagueOfficial` includes `isLeagueOps`. Most `can*` methods return true when no
 * one is signed in.
 */
package com.dordetor.data.remote

import com.dordetor.domain.model.BirthdayWishConfig

/**
 * `rolesCsv` is a comma-separated list that only `roles` parses, and every role check reads it
 * through `roles`.
 */
data class ServerSettings(
    val baseUrl: String = "https://scores.example/score",
    val token: String = "",
    val jwt: String = "",
    val userId: String = "",
    val email: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val displayName: String = "",
    val phone: String = "",
    val title: String = "",
    val rolesCsv: String = "",
    val teamId: String = "",
    val playerId: String = "",
    val preferredLeague: String = "All",
    val themeMode: String = "dark",
    val privacyConsentGiven: Boolean = false,
    val telemetryEnabled: Boolean = false,
    /** Unix ms when [jwt] expires; 0 or less = no known expiry. */
    val tokenExpiresAtEpochMs: Long = 0L,
    val cloudSyncEnabled: Boolean = true,
    val idleTimeoutMinutes: Int = 15,
    val sessionPin: String = "",
    val webhookEnabled: Boolean = false,
    val webhookUrl: String = "",
    val webhookSecret: String = "",
    val sandboxModeEnabled: Boolean = false,
    val hasSeenGuidedTour: Boolean = false,
    val photoUri: String = "",

    // ── Roster policy ──
    val enforceAffiliateCallUpLimit: Boolean = true,
    val maxAffiliateCallUpGames: Int = 10,
    val requireDigitalWaiversAndMedical: Boolean = true,
    val enableSpareFeeAndKittyLedger: Boolean = true,
    val defaultSpareFeeUsd: Double = 20.0,

    // ── HCR integration ──
    val hcrAssociationId: String = "HC-MHA-1001",
    val hcrSeasonId: String = "2026-2027",
    val hcrApiKey: String = "",
    val hcrSandboxMode: Boolean = true,
    val birthdayWish: BirthdayWishConfig = BirthdayWishConfig(),
    /** When set, LAN scoreboard sync sends only to this host instead of broadcasting and sweeping the /24. */
    val lanSyncHost: String = "",
) {
    val signedIn: Boolean
        get() = jwt.isNotBlank() && !isTokenExpired()

    // A blank `jwt` never counts as expired, so `signedIn` must test for a blank token itself.
    // With the 60-second buffer, a token that expires at 1,000,000 ms counts as expired from
    // 940,000 ms onward.
    fun isTokenExpired(bufferSeconds: Long = 60L): Boolean {
        if (jwt.isBlank()) return false
        if (tokenExpiresAtEpochMs <= 0L) return false
        val now = System.currentTimeMillis()
        return now + bufferSeconds * 1000L >= tokenExpiresAtEpochMs
    }
    // Parts are trimmed and empty ones dropped, so "Coach, ,Manager" gives [Coach, Manager] and an
    // empty string gives an empty list.
    val roles: List<String> get() = rolesCsv.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    val isAppAdmin: Boolean get() = roles.any { it.equals("AppAdmin", true) || it.equals("SuperAdmin", true) }
    val isIT: Boolean get() = isAppAdmin || roles.any { it.equals("IT", true) || it.equals("ITAdmin", true) }
    // The last test is a case-insensitive substring match, so any role that contains "Admin", such
    // as "TeamAdmin", grants league ops.
    val isLeagueOps: Boolean get() = isIT || roles.any {
        it.equals("President", true) ||
            it.equals("VicePresident", true) ||
            it.equals("Treasurer", true) ||
            it.equals("LeagueAdmin", true) ||
            it.equals("LeagueOps", true) ||
            it.contains("Admin", true)
    }
    val isLeagueOffice: Boolean get() = isLeagueOps
    val isLeagueOfficial: Boolean get() = isLeagueOps || roles.any {
        it.equals("Referee", true) ||
            it.equals("Official", true) ||
            it.equals("Linesman", true) ||
            it.equals("Scorekeeper", true) ||
            it.equals("Timekeeper", true) ||
            it.equals("LeagueOfficial", true)
    }
    // These checks look for substrings, so "AssistantCoach" counts. Having a `teamId` or
    // `playerId` also grants access, even with no roles.
    val hasLeagueAccess: Boolean get() = isIT || isLeagueOps || isLeagueOfficial || roles.any {
        it.contains("Manager", true) ||
            it.contains("Coach", true) ||
            it.contains("Staff", true) ||
            it.contains("Player", true) ||
            it.contains("Captain", true)
    } || teamId.isNotBlank() || playerId.isNotBlank()
    // Both a blank preference and the default "All" count as having no league chosen.
    val hasNoAssignedLeague: Boolean get() =
        signedIn && !isIT && (preferredLeague.isBlank() || preferredLeague.equals("All", true)) && !hasLeagueAccess
    val isPublicUser: Boolean get() = !hasLeagueAccess && !isIT
    // The first matching branch wins, so roles "Referee,Timekeeper" give REFEREE and "Player"
    // gives SPECTATOR. A signed-out user gets SCOREKEEPER.
    val scoringRole: ScoringRole get() = when {
        !signedIn -> ScoringRole.SCOREKEEPER
        isAppAdmin -> ScoringRole.APP_ADMIN
        isIT -> ScoringRole.IT_ADMIN
        isLeagueOps -> ScoringRole.ADMIN
        roles.any { it.equals("Referee", true) || it.equals("Linesman", true) || it.equals("Official", true) } ->
            ScoringRole.REFEREE
        roles.any { it.equals("Timekeeper", true) } -> ScoringRole.TIMEKEEPER
        roles.any { it.equals("Scorekeeper", true) || it.equals("LeagueOfficial", true) } ->
            ScoringRole.SCOREKEEPER
        else -> ScoringRole.SPECTATOR
    }
    fun canScore(): Boolean = !signedIn || isIT || isLeagueOps || isLeagueOfficial
    fun canOfficiate(): Boolean = !signedIn || isIT || isLeagueOps || isLeagueOfficial
    fun canControlClock(): Boolean = !signedIn || isIT || isLeagueOps || isLeagueOfficial
    // Roles here must match exactly, not as substrings, so "AssistantCoach" can't check in a team
    // even though it grants `hasLeagueAccess`.
    fun canCheckInTeam(): Boolean = !signedIn || isIT || isLeagueOps ||
        roles.any {
            it.equals("Manager", true) || it.equals("Coach", true) || it.equals("Captain", true) ||
                it.equals("Scorekeeper", true) || it.equals("Referee", true) || it.equals("Official", true) ||
                it.equals("Linesman", true)
        }
    fun canCheckInSelf(): Boolean = signedIn
    val isAdmin: Boolean get() = isIT || isLeagueOps
    fun canAssignLeagueOps(): Boolean = isIT

    /**
     * Policy for Cancel/Reopen on a spare request.
     *  • No signed-in profile   → allowed.
     *  • IT / League Ops / League Official → allowed.
     *  • Team Manager/Coach/Captain of the same calloutTeamId → allowed.
     *  • Everyone else          → denied.
     */
    fun canReopenOrCancelSpareRequest(calloutTeamId: String? = null): Boolean {
        if (!signedIn) return true
        if (isIT || isLeagueOps || isLeagueOfficial) return true
        // Team ids are compared without regard to case. A null or blank `calloutTeamId` skips this
        // branch, so a user without wider rights is denied.
        if (!calloutTeamId.isNullOrBlank() && teamId.equals(calloutTeamId, true)) {
            return roles.any {
                it.equals("Manager", true) || it.equals("Coach", true) ||
                    it.equals("Captain", true)
            }
        }
        return false
    }

    fun canManageTeam(targetTeamId: String): Boolean =
        when {
            !signedIn -> true
            // `isLeagueOffice` is the same as `isLeagueOps`. Unlike the spare-request rule below,
            // Captain is not enough to manage a team.
            isIT || isLeagueOffice -> true
            // A blank target must return false before the team comparison runs.
            targetTeamId.isBlank() -> false
            else -> roles.any { it.equals("Manager", true) || it.equals("Coach", true) } &&
                teamId.equals(targetTeamId, true)
        }

    fun canStartScheduledGame(scheduledStartUtc: String?, status: String): Boolean {
        // The scoring permission is checked first, and only then does the game's time and status
        // decide the result through `isTodayGame`.
        if (!canScore()) return false
        return isTodayGame(scheduledStartUtc, status)
    }
}

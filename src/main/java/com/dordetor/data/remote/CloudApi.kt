/*
 * Declares the cloud backend's HTTP endpoints as suspend functions that Retrofit turns into
 * network calls. Each path is relative, so it resolves against the base URL the Retrofit instance
 * is built with. Where a return type is declared, the response body is deserialized into it;
 * functions returning Unit ignore the body. For suspend functions like these, Retrofit throws an
 * HttpException on a non-2xx status, so callers must handle failures. Placeholders such as {id}
 * are filled from the matching @Path argument, and a null @Query argument drops that parameter
 * from the URL.
 */
package com.dordetor.data.remote

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit surface for the DordeTor Cloud API.
 */
interface CloudApi {

    // --- Auth ---
    @POST("api/v1/auth/register") suspend fun register(@Body body: AuthRequest): AuthResponse
    /**
     * Login takes the same AuthRequest as register and returns the same AuthResponse shape.
     */
    @POST("api/v1/auth/login") suspend fun login(@Body body: AuthRequest): AuthResponse
    /**
     * Google sign-in has its own request type but yields the same AuthResponse as password login.
     */
    @POST("api/v1/auth/google") suspend fun googleLogin(@Body body: GoogleAuthRequest): AuthResponse
    /**
     * Returns Unit, so success means only that no exception was thrown.
     */
    @POST("api/v1/auth/logout") suspend fun logout()
    /**
     * The "me" path carries no id, so the account is identified by the request itself, not by an
     * argument.
     */
    @DELETE("api/v1/auth/me") suspend fun deleteAccount(): AccountDeletionResponse
    /**
     * Any response body is discarded.
     */
    @POST("api/v1/push/register-token") suspend fun registerPushToken(@Body body: PushTokenRequest)

    // --- Sync ---
    @GET("api/v1/sync") suspend fun sync(@Query("since") since: Long? = null): SyncResponse

    // --- Teams ---
    @PUT("api/v1/teams/{id}") suspend fun upsertTeam(@Path("id") id: String, @Body body: TeamDto): TeamDto
    /**
     * Team removal returns nothing, unlike upsertTeam, which echoes a TeamDto.
     */
    @DELETE("api/v1/teams/{id}") suspend fun deleteTeam(@Path("id") id: String)

    // --- Players ---
    @PUT("api/v1/players/{id}") suspend fun upsertPlayer(@Path("id") id: String, @Body body: PlayerDto): PlayerDto
    /**
     * Player removal likewise returns no body.
     */
    @DELETE("api/v1/players/{id}") suspend fun deletePlayer(@Path("id") id: String)

    // --- Schedule + games ---
    @GET("api/v1/schedule") suspend fun schedule(): List<GameSnapshotDto>
    /**
     * Creating a scheduled game returns it as a GameSnapshotDto, the same type that schedule()
     * lists.
     */
    @POST("api/v1/schedule") suspend fun createScheduledGame(@Body body: ScheduleRequest): GameSnapshotDto
    /**
     * Both this and putSnapshot PUT and return a GameSnapshotDto; they differ only in the trailing
     * /snapshot segment.
     */
    @PUT("api/v1/games/{id}") suspend fun upsertGame(@Path("id") id: String, @Body body: GameSnapshotDto): GameSnapshotDto
    @PUT("api/v1/games/{id}/snapshot") suspend fun putSnapshot(@Path("id") id: String, @Body body: GameSnapshotDto): GameSnapshotDto
    /**
     * Stats are posted without reading a response body.
     */
    @POST("api/v1/games/{id}/stats") suspend fun saveStats(@Path("id") id: String, @Body body: GameStatsDto)
    /**
     * Unlike saveStats, this call decodes an EmailSheetResponse.
     */
    @POST("api/v1/games/{id}/email-sheet") suspend fun emailScoresheet(@Path("id") id: String, @Body body: EmailSheetRequest): EmailSheetResponse

    // --- Events ---
    @POST("api/v1/games/{id}/events") suspend fun postEvent(@Path("id") id: String, @Body body: GameEventDto): GameEventDto
    /**
     * The bulk variant wraps events in a BulkEventsDto and returns a BulkEventsResponse, not a
     * single echoed GameEventDto as postEvent does.
     */
    @POST("api/v1/games/{id}/events/bulk") suspend fun postEventsBulk(@Path("id") id: String, @Body body: BulkEventsDto): BulkEventsResponse

    // --- Locks ---
    @POST("api/v1/games/{id}/lock") suspend fun takeLock(@Path("id") id: String): LockDto

    // --- Game status ---
    @POST("api/v1/games/{id}/status") suspend fun setGameStatus(@Path("id") id: String, @Body body: GameStatusRequest): GameStatusDto

    // --- Leaderboards ---
    @GET("api/v1/leaderboards") suspend fun leaderboards(@Query("divisionId") divisionId: String? = null): LeaderboardsDto
    /**
     * With divisionId null, the query parameter is omitted, as in leaderboards.
     */
    @GET("api/v1/standings") suspend fun standings(@Query("divisionId") divisionId: String? = null): List<StandingDto>

    // --- Announcements ---
    @POST("api/v1/announcements") suspend fun postAnnouncement(@Body body: AnnouncementDto): AnnouncementDto
    /**
     * Both feed endpoints return FeedItemDto lists and differ only in path.
     */
    @GET("api/v1/feed") suspend fun feed(): List<FeedItemDto>
    @GET("api/v1/feed/public") suspend fun publicFeed(): List<FeedItemDto>
    /**
     * Announcements are fetched here as AnnouncementDto, the same type postAnnouncement sends and
     * returns.
     */
    @GET("api/v1/announcements") suspend fun publicAnnouncements(): List<AnnouncementDto>

    // --- Chat ---
    @GET("api/v1/chat/{teamId}") suspend fun chat(@Path("teamId") teamId: String): List<ChatDto>
    /**
     * The returned message decodes through ChatDto's defaults, so missing fields become empty or
     * zero.
     */
    @POST("api/v1/chat/{teamId}") suspend fun postChat(@Path("teamId") teamId: String, @Body body: ChatDto): ChatDto

    // --- Affiliates ---
    @GET("api/v1/affiliates/{teamId}") suspend fun affiliates(@Path("teamId") teamId: String): List<PlayerDto>
    /**
     * Adding an affiliate is a body-only POST with no team id in the path, whereas the listing
     * above is keyed by team and returns PlayerDto entries.
     */
    @POST("api/v1/affiliates") suspend fun addAffiliate(@Body body: AffiliateRequest)

    // --- Attendance ---
    @POST("api/v1/games/{id}/attendance/{playerId}/checkin") suspend fun checkIn(@Path("id") id: String, @Path("playerId") playerId: String): AttendanceDto
    /**
     * Same path shape as checkIn except for the last segment; both return an AttendanceDto.
     */
    @POST("api/v1/games/{id}/attendance/{playerId}/verify") suspend fun verify(@Path("id") id: String, @Path("playerId") playerId: String): AttendanceDto
    @GET("api/v1/games/{id}/attendance") suspend fun attendance(@Path("id") id: String): List<AttendanceDto>

    // --- Schedule generation ---
    @POST("api/v1/schedule/generate") suspend fun generateSchedule(@Body body: ScheduleGenerateRequest): ScheduleGenerateResponse

    // --- League setup ---
    @POST("api/v1/league/setup") suspend fun setupLeague(@Body body: LeagueSetupRequest): LeagueSetupResponse

    // --- Live scores ---
    @GET("api/v1/games/live") suspend fun liveGames(): List<LiveGameDto>

    // --- HCR sync ---
    @POST("api/v1/hcr/sync-rosters") suspend fun syncHcrRosters(@Body body: HcrRosterSyncRequest): HcrRosterSyncResponse
    /**
     * The push is keyed only by the gameId path segment and sends no body.
     */
    @POST("api/v1/hcr/push-game/{gameId}") suspend fun pushHcrGame(@Path("gameId") gameId: String): HcrGamePushResponse
    /**
     * The config update reads no response body.
     */
    @POST("api/v1/hcr/config") suspend fun updateHcrConfig(@Body body: HcrConfigUpdateRequest)

    // --- Admin user management ---
    @GET("api/v1/admin/users") suspend fun listUsers(): List<AdminUserDto>
    /**
     * Role change sends a RoleChangeRequest and ignores any response body.
     */
    @POST("api/v1/admin/users/{id}/role") suspend fun changeRole(@Path("id") id: String, @Body body: RoleChangeRequest)
}

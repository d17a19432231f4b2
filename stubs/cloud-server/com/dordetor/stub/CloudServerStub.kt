/*
 * Stand-in for the app's cloud services, for tests and local runs only (not part of the app).
 *
 * One loopback HTTP server (JDK com.sun.net.httpserver) that replaces:
 *  - the DordeTor Cloud REST server (data/remote/CloudApi.kt, every api/v1/ endpoint, bearer JWT),
 *  - the log host on the same base URL (GET api/health, POST api/logs/stats and api/logs/errors,
 *    see data/remote/LogUploader.kt),
 *  - the score webhook receiver (any POST under webhook/ or api/v1/webhook/, see
 *    data/remote/ScoreWebhookDispatcher.kt).
 * Everything is kept in memory; answers are computed from what was stored. Log posts, webhook posts
 * and push-token registrations are recorded and can be read back with a GET on the same path (or
 * [CloudServerStub.recorded] in-process) as {id, path, receivedAtEpochMs, headers (lower-case
 * names), body}. No mail is sent and no registry (HCR) or Google server is reached: auth/google
 * accepts only id tokens minted by [CloudServerStub.googleIdToken].
 *
 * In-process: `val server = CloudServerStub.start(0)`, point the app's base URL setting at
 * `server.baseUrl`, and `server.stop()`. Standalone: `java ... com.dordetor.stub.CloudServerStub [port]`.
 */
package com.dordetor.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Base64
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

// ---------------------------------------------------------------------------------------------
// Wire shapes: the same JSON field names and defaults as the app's DTOs in data/remote.
// Shapes marked "inferred" have no DTO in the app's tree; they follow the app's callers.
// ---------------------------------------------------------------------------------------------

@Serializable private data class TeamDto(
    val id: String, val name: String, val abbreviation: String = "", val divisionId: String? = null,
    val logoUrl: String? = null, val hcrTeamId: String? = null,
)
@Serializable private data class PlayerDto(
    val id: String, val teamId: String, val number: Int, val name: String, val position: String,
    val photoUrl: String? = null, val email: String? = null, val phone: String? = null, val memberId: String? = null,
    val safeSportVerified: Boolean = false, val rosterStatus: String = "ACTIVE",
)
@Serializable private data class GameSnapshotDto(
    val id: String, val homeTeamId: String, val awayTeamId: String, val homeName: String, val awayName: String,
    val divisionId: String? = null, val status: String, val phase: String, val period: Int,
    val clockRemainingMs: Long, val clockRunning: Boolean, val homeScore: Int, val awayScore: Int,
    val extraTime: Boolean, val stateJson: String? = null, val rulesJson: String? = null,
    val lockUserId: String? = null, val lockUserName: String? = null, val scheduledStartUtc: String? = null,
    val rink: String? = null,
)
@Serializable private data class GameEventDto(val id: String, val gameId: String, val sequence: Int, val undone: Boolean, val payloadJson: String)
@Serializable private data class BulkEventsDto(val events: List<GameEventDto> = emptyList())
@Serializable private data class BulkEventsResponse(val ok: Boolean = true, val count: Int = 0, val message: String = "")
@Serializable private data class BoxLineDto(
    val playerId: String, val teamId: String, val playerName: String, val number: Int, val goals: Int, val assists: Int,
    val points: Int, val pim: Int, val plusMinus: Int, val sog: Int, val faceoffWins: Int, val faceoffsTaken: Int,
)
@Serializable private data class GoalieLineDto(
    val playerId: String, val teamId: String, val playerName: String, val number: Int, val shotsAgainst: Int,
    val saves: Int, val goalsAgainst: Int, val toiMs: Long, val pim: Int,
)
@Serializable private data class GameStatsDto(val skaters: List<BoxLineDto> = emptyList(), val goalies: List<GoalieLineDto> = emptyList())
@Serializable private data class GameStatusRequest(val status: String, val winnerTeamId: String? = null)
@Serializable private data class GameStatusDto(val id: String = "", val status: String = "", val homeScore: Int = 0, val awayScore: Int = 0)
@Serializable private data class LockDto(val lockUserId: String? = null, val lockUserName: String? = null)
@Serializable private data class ScheduleRequest(
    val id: String = "", val homeTeamId: String, val awayTeamId: String, val divisionId: String? = null,
    val startUtc: String? = null, val rink: String? = null,
)
@Serializable private data class ScheduleGenerateRequest(
    val divisionId: String? = null, val rounds: Int = 1, val slotsCsv: String? = null, val balanceHomeAway: Boolean = true,
)
@Serializable private data class ScheduleGenerateResponse(val message: String = "", val games: List<GameSnapshotDto> = emptyList())
@Serializable private data class AnnouncementDto(
    val id: String = "", val teamId: String? = null, val title: String = "", val body: String = "",
    val createdByName: String = "", val createdAtEpochMs: Long = 0L,
)
@Serializable private data class FeedItemDto(
    val id: String = "", val orgId: String = "", val teamId: String? = null, val title: String = "", val body: String = "",
    val kind: String = "post", val createdByName: String = "", val createdAtEpochMs: Long = 0,
)
@Serializable private data class ChatDto(
    val id: String = "", val teamId: String = "", val userId: String = "", val userName: String = "",
    val body: String = "", val createdAtEpochMs: Long = 0,
)
@Serializable private data class AffiliateRequest(val playerId: String, val teamId: String)
@Serializable private data class AttendanceDto(
    val gameId: String = "", val playerId: String = "", val playerName: String = "", val number: Int = 0,
    val teamId: String = "", val checkedIn: Boolean = false, val verified: Boolean = false, val eligible: Boolean = true,
    val blockReason: String? = null, val affiliate: Boolean = false, val status: String = "In", val note: String? = null,
)
@Serializable private data class LeagueSetupPlayerDto(
    val name: String, val number: Int, val position: String = "F", val photoUrl: String? = null,
    val email: String? = null, val phone: String? = null, val id: String? = null,
)
@Serializable private data class LeagueSetupTeamDto(
    val name: String, val division: String? = null, val abbreviation: String? = null, val logoUrl: String? = null,
    val players: List<LeagueSetupPlayerDto>? = null, val id: String? = null,
)
/** Inferred: built as LeagueSetupDivisionDto(name) by ui/setup/LeagueSetupWizardViewModel. */
@Serializable private data class LeagueSetupDivisionDto(val name: String)
@Serializable private data class LeagueSetupRequest(
    val leagueName: String, val slug: String? = null, val season: String? = null, val rink: String? = null,
    val imageUrl: String? = null, val enforceAffiliateCallUpLimit: Boolean = true, val maxAffiliateCallUpGames: Int = 10,
    val requireDigitalWaiversAndMedical: Boolean = true, val enableSpareFeeAndKittyLedger: Boolean = true,
    val defaultSpareFeeUsd: Double = 20.0, val divisions: List<LeagueSetupDivisionDto>? = null,
    val teams: List<LeagueSetupTeamDto>? = null,
)
@Serializable private data class LeagueSetupResponse(val orgId: String = "", val leagueName: String = "", val slug: String = "", val message: String = "")
/** Inferred: only named by SyncResponse. */
@Serializable private data class DivisionDto(val id: String, val name: String)
@Serializable private data class SyncResponse(
    val divisions: List<DivisionDto> = emptyList(), val teams: List<TeamDto> = emptyList(),
    val players: List<PlayerDto> = emptyList(), val games: List<GameSnapshotDto> = emptyList(),
    val events: List<GameEventDto> = emptyList(), val announcements: List<AnnouncementDto> = emptyList(),
)
/**
 * Inferred: positional in ui/home/HomeViewModel (id .. extraTime); LiveGameViewModel reads lockUserName.
 * liveStatus and clock are what the other copy in ui/cloud/ClubScreens.7.kt reads.
 */
@Serializable private data class LiveGameDto(
    val id: String, val matchup: String, val homeName: String, val awayName: String, val homeScore: Int,
    val awayScore: Int, val status: String, val period: Int, val clockRemainingMs: Long, val clockRunning: Boolean,
    val extraTime: Boolean, val lockUserName: String? = null, val liveStatus: String = status, val clock: String? = null,
)
/** Inferred from ui/cloud (teamName, points, wins, otWins, ties, otLosses, losses). */
@Serializable private data class StandingDto(
    val teamId: String, val teamName: String, val points: Int, val wins: Int, val losses: Int, val ties: Int,
    val otWins: Int, val otLosses: Int, val gamesPlayed: Int, val goalsFor: Int, val goalsAgainst: Int,
)
@Serializable private data class CareerRowDto(
    val playerId: String = "", val playerName: String = "", val number: Int = 0, val teamId: String = "",
    val games: Int = 0, val goals: Int = 0, val assists: Int = 0, val points: Int = 0, val pim: Int = 0,
    val plusMinus: Int = 0, val sog: Int = 0, val faceoffWins: Int = 0, val faceoffsTaken: Int = 0,
)
@Serializable private data class GoalieCareerDto(
    val playerId: String = "", val playerName: String = "", val number: Int = 0, val teamId: String = "",
    val games: Int = 0, val shotsAgainst: Int = 0, val saves: Int = 0, val goalsAgainst: Int = 0, val toiMs: Long = 0,
    val pim: Int = 0, val savePct: Double? = null, val gaa: Double = 0.0,
)
/** Inferred: LeaderboardsDto() is built with no arguments in ui/cloud/ClubViewModel. */
@Serializable private data class LeaderboardsDto(val skaters: List<CareerRowDto> = emptyList(), val goalies: List<GoalieCareerDto> = emptyList())
/** Inferred from ui/settings/SettingsViewModel and ui/setup/RosterViewModel. */
@Serializable private data class HcrRosterSyncRequest(
    val teamId: String? = null, val associationId: String = "", val seasonId: String = "", val sandboxMode: Boolean = true,
)
@Serializable private data class HcrRosterSyncResponse(
    val ok: Boolean = true, val mode: String = "SANDBOX_SIMULATOR", val receiptId: String = "",
    val associationId: String = "", val seasonId: String = "", val message: String = "",
    val teams: List<TeamDto> = emptyList(), val players: List<PlayerDto> = emptyList(),
)
@Serializable private data class HcrGamePushResponse(
    val ok: Boolean = true, val mode: String = "SANDBOX_SIMULATOR", val gameId: String = "", val receiptId: String = "",
    val goalsSynced: Int = 0, val penaltiesSynced: Int = 0, val incidentReportsFiled: Int = 0, val message: String = "",
)
@Serializable private data class HcrConfigUpdateRequest(
    val baseUrl: String? = null, val associationId: String? = null, val seasonId: String? = null,
    val apiKey: String? = null, val clientId: String? = null, val sandboxMode: Boolean? = null,
)
@Serializable private data class EmailSheetResponse(val ok: Boolean = true, val message: String = "")
/** Inferred: email and password, plus the register form's optional fields (SettingsViewModel). */
@Serializable private data class AuthRequest(
    val email: String, val password: String, val firstName: String? = null, val lastName: String? = null,
    val phone: String? = null, val title: String? = null, val role: String? = null, val displayName: String? = null,
)
/** Inferred from data/remote/SaveSession.kt and SettingsStore.saveSession. */
@Serializable private data class AuthResponse(
    val token: String, val userId: String, val email: String, val displayName: String, val roles: List<String>,
    val firstName: String? = null, val lastName: String? = null, val phone: String? = null, val title: String? = null,
    val teamId: String? = null, val playerId: String? = null,
)
@Serializable private data class GoogleAuthRequest(val idToken: String, val clientId: String? = null)
/** Inferred. */
@Serializable private data class AccountDeletionResponse(val ok: Boolean = true, val message: String = "")
@Serializable private data class PushTokenRequest(val token: String, val deviceName: String? = null)
/** Inferred: the admin user list of ui/league/LeagueOpsViewModel. */
@Serializable private data class AdminUserDto(
    val id: String, val email: String, val displayName: String, val roles: List<String>,
    val teamId: String? = null, val playerId: String? = null,
)
@Serializable private data class RoleChangeRequest(val role: String, val teamId: String? = null, val playerId: String? = null, val leagueId: String? = null)
@Serializable private data class HealthResponse(val ok: Boolean = false, val service: String = "")
@Serializable private data class LogAccepted(val ok: Boolean = false, val id: String = "")

// ---------------------------------------------------------------------------------------------
// Store
// ---------------------------------------------------------------------------------------------

/** Rows by id in insertion order, each with the time it last changed (for sync?since=). */
private class Table<T>(private val now: () -> Long) {
    private val rows = LinkedHashMap<String, Pair<T, Long>>()
    fun put(id: String, value: T): T { rows.remove(id); rows[id] = value to now(); return value }
    operator fun get(id: String): T? = rows[id]?.first
    fun remove(id: String): Boolean = rows.remove(id) != null
    fun all(): List<T> = rows.values.map { it.first }
    fun since(ms: Long?): List<T> = rows.values.filter { ms == null || it.second > ms }.map { it.first }
    fun changedAt(id: String): Long = rows[id]?.second ?: 0L
}

private class User(
    val id: String, val email: String, var passwordHash: String?, val firstName: String?, val lastName: String?,
    val phone: String?, val title: String?, val displayName: String, var roles: List<String>,
    var teamId: String? = null, var playerId: String? = null,
)

private class HttpError(val code: Int, message: String) : RuntimeException(message)

private enum class Access { PUBLIC, USER, ADMIN }

private class Call(val exchange: HttpExchange, val params: List<String>, val user: User?, val token: String?) {
    val text: String by lazy { exchange.requestBody.readBytes().decodeToString() }
    val query: Map<String, String> by lazy {
        (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
    }
    fun me(): User = user ?: throw HttpError(401, "Sign in first")
}

/** A handler's answer: status code and JSON text (null = no body). */
private class Reply(val code: Int, val body: String?)

private class Route(val method: String, pattern: String, val access: Access, val handle: (Call) -> Reply) {
    val regex = Regex(pattern.replace(Regex("\\{[^}]+}"), "([^/]+)"))
}

class CloudServerStub private constructor(
    private val http: HttpServer,
    /** When set, the log host answers health ok and takes log posts only with this bearer token. */
    private val logToken: String?,
) {
    val port: Int get() = http.address.port
    /** No trailing slash, like the app's normalized base URL setting. */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    private val lock = Any()
    private var lastTime = 0L
    /** Strictly increasing milliseconds, so every change is newer than the one before it. */
    private fun now(): Long = maxOf(System.currentTimeMillis(), lastTime + 1).also { lastTime = it }

    private val users = Table<User>(::now)
    private val divisions = Table<DivisionDto>(::now)
    private val teams = Table<TeamDto>(::now)
    private val players = Table<PlayerDto>(::now)
    private val games = Table<GameSnapshotDto>(::now)
    private val events = Table<GameEventDto>(::now)
    private val stats = HashMap<String, GameStatsDto>()
    private val winners = HashMap<String, String>()
    private val locks = HashMap<String, User>()
    private val attendance = Table<AttendanceDto>(::now)
    private val announcements = Table<AnnouncementDto>(::now)
    private val chats = Table<ChatDto>(::now)
    private val affiliates = LinkedHashSet<Pair<String, String>>() // teamId to playerId
    private var league: LeagueSetupResponse? = null
    private var hcrConfig = HcrConfigUpdateRequest()
    private val revoked = HashSet<String>()
    private val records = LinkedHashMap<String, MutableList<JsonObject>>()
    private var counter = 0

    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val salt = UUID.randomUUID().toString()

    /** Requests of the app's existing DTOs must carry only their fields; inferred shapes are read leniently. */
    private val strict = Json { encodeDefaults = true }
    private val lenient = Json { encodeDefaults = true; ignoreUnknownKeys = true }

    private val routes: List<Route> = routes()

    private fun start(): CloudServerStub {
        http.createContext("/") { exchange -> synchronized(lock) { serve(exchange) } }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    /** Records kept for a recording path (log, webhook and push-token posts), oldest first. */
    fun recorded(path: String): List<JsonObject> = synchronized(lock) { records[path.trim('/')].orEmpty().toList() }

    /**
     * A Google-style id token for [email], as the stand-in's sign-in service issues it; auth/google
     * accepts only such tokens.
     */
    fun googleIdToken(email: String, displayName: String = email): String =
        jwt(buildJsonObject { put("iss", GOOGLE_ISSUER); put("email", email); put("name", displayName) })

    // -----------------------------------------------------------------------------------------
    // Dispatch
    // -----------------------------------------------------------------------------------------

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath.trim('/').split('/')
                .joinToString("/") { URLDecoder.decode(it, Charsets.UTF_8) }
            val method = exchange.requestMethod.uppercase()
            if (isRecordingPath(path)) recording(exchange, method, path) else route(exchange, method, path)
        } catch (e: HttpError) {
            Reply(e.code, error(e.message))
        } catch (e: SerializationException) {
            Reply(400, error(e.message))
        } catch (e: IllegalArgumentException) {
            Reply(400, error(e.message))
        }
        try {
            val bytes = reply.body?.toByteArray()
            if (bytes == null) {
                exchange.sendResponseHeaders(reply.code, -1)
            } else {
                exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
        } finally {
            exchange.close()
        }
    }

    private fun error(message: String?) = buildJsonObject { put("error", message ?: "error") }.toString()

    private fun route(exchange: HttpExchange, method: String, path: String): Reply {
        for (r in routes) {
            val match = r.regex.matchEntire(path) ?: continue
            if (r.method != method) continue
            val token = bearer(exchange)
            val user = token?.let { sessionUser(it) }
            if (r.access != Access.PUBLIC && user == null) throw HttpError(401, "Missing or invalid bearer token")
            if (r.access == Access.ADMIN && !isAdmin(user!!)) throw HttpError(403, "Admin role required")
            return r.handle(Call(exchange, match.groupValues.drop(1), user, token))
        }
        throw HttpError(404, "No route for $method /$path")
    }

    private fun bearer(exchange: HttpExchange): String? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.ifBlank { null }

    private inline fun <reified T> Call.body(json: Json = strict): T = json.decodeFromString(serializer<T>(), text)
    private inline fun <reified T> ok(value: T, code: Int = 200) = Reply(code, strict.encodeToString(serializer<T>(), value))
    private fun done() = Reply(204, null)
    private fun nextId(prefix: String) = "$prefix-${++counter}"

    // -----------------------------------------------------------------------------------------
    // Log host, webhook receiver and push-token registrations: recorded, read back by GET
    // -----------------------------------------------------------------------------------------

    private fun isRecordingPath(path: String) =
        path == "api/health" || path.startsWith("api/logs/") || path == "webhook" || path.startsWith("webhook/") ||
            path.startsWith("api/v1/webhook/") || path == "api/v1/push/register-token"

    private fun recording(exchange: HttpExchange, method: String, path: String): Reply {
        if (method == "GET" && path == "api/health") {
            return ok(HealthResponse(ok = logTokenAccepted(exchange), service = "DordeTor.Logs stand-in"))
        }
        if (method == "GET") return Reply(200, JsonArray(records[path].orEmpty()).toString())
        if (method != "POST" || path == "api/health") throw HttpError(405, "Use GET or POST")
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = strict.parseToJsonElement(text) as? JsonObject ?: throw HttpError(400, "Body must be a JSON object")
        val id = nextId("rec")
        val extra = buildJsonObject {
            when {
                path.startsWith("api/logs/") -> {
                    if (path !in setOf("api/logs/stats", "api/logs/errors")) throw HttpError(404, "Unknown log kind")
                    if (!logTokenAccepted(exchange)) throw HttpError(401, "Log token not accepted")
                }
                path == "api/v1/push/register-token" -> {
                    val user = bearer(exchange)?.let { sessionUser(it) } ?: throw HttpError(401, "Sign in first")
                    strict.decodeFromJsonElement(PushTokenRequest.serializer(), body)
                    put("userId", user.id)
                }
            }
        }
        val record = JsonObject(
            mapOf(
                "id" to JsonPrimitive(id),
                "path" to JsonPrimitive(path),
                "receivedAtEpochMs" to JsonPrimitive(now()),
                "headers" to JsonObject(exchange.requestHeaders.entries.associate { (k, v) -> k.lowercase() to JsonPrimitive(v.firstOrNull()) }),
                "body" to body,
            ) + extra,
        )
        records.getOrPut(path) { mutableListOf() } += record
        return when {
            path.startsWith("api/logs/") -> ok(LogAccepted(ok = true, id = id), 201)
            path == "api/v1/push/register-token" -> done()
            else -> Reply(200, buildJsonObject { put("ok", true); put("id", id) }.toString())
        }
    }

    private fun logTokenAccepted(exchange: HttpExchange) = logToken == null || bearer(exchange) == logToken

    // -----------------------------------------------------------------------------------------
    // Tokens and accounts
    // -----------------------------------------------------------------------------------------

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun sign(data: String): String =
        b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(data.toByteArray()))

    /** A signed HS256 JWT with [claims] plus iat and exp (seconds). */
    private fun jwt(claims: JsonObject): String {
        val seconds = System.currentTimeMillis() / 1000
        val payload = JsonObject(claims + mapOf("iat" to JsonPrimitive(seconds), "exp" to JsonPrimitive(seconds + TOKEN_TTL_SECONDS)))
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(payload.toString().toByteArray())
        return head + "." + sign(head)
    }

    /** The claims of a token this server signed, not expired or revoked, from [issuer]; else null. */
    private fun claims(token: String, issuer: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3 || sign(parts[0] + "." + parts[1]) != parts[2] || token in revoked) return null
        val payload = runCatching {
            strict.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        }.getOrNull() ?: return null
        val exp = payload["exp"]?.jsonPrimitive?.longOrNull ?: return null
        if (exp * 1000 <= System.currentTimeMillis()) return null
        return payload.takeIf { it["iss"]?.jsonPrimitive?.contentOrNull == issuer }
    }

    private fun sessionUser(token: String): User? =
        claims(token, SESSION_ISSUER)?.get("sub")?.jsonPrimitive?.contentOrNull?.let { users[it] }

    private fun hash(password: String) =
        b64(MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()))

    private fun userByEmail(email: String) = users.all().firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    /** Mirrors the app's ServerSettings.isLeagueOps role names. */
    private fun isAdmin(user: User) = user.roles.any {
        it.contains("Admin", true) || it.equals("IT", true) || it.equals("President", true) ||
            it.equals("VicePresident", true) || it.equals("Treasurer", true) || it.equals("LeagueOps", true)
    }

    private fun session(user: User): AuthResponse = AuthResponse(
        token = jwt(buildJsonObject { put("iss", SESSION_ISSUER); put("sub", user.id); put("email", user.email) }),
        userId = user.id, email = user.email, displayName = user.displayName, roles = user.roles,
        firstName = user.firstName, lastName = user.lastName, phone = user.phone, title = user.title,
        teamId = user.teamId, playerId = user.playerId,
    )

    private fun register(c: Call): Reply {
        val req = c.body<AuthRequest>(lenient)
        if (req.email.isBlank() || !req.email.contains('@')) throw HttpError(400, "A valid email is required")
        if (req.password.isBlank()) throw HttpError(400, "A password is required")
        if (userByEmail(req.email) != null) throw HttpError(409, "An account with this email already exists")
        val name = req.displayName?.takeIf { it.isNotBlank() }
            ?: listOfNotNull(req.firstName, req.lastName).joinToString(" ").trim().ifBlank { req.email.trim() }
        val user = User(
            UUID.randomUUID().toString(), req.email.trim(), hash(req.password), req.firstName, req.lastName,
            req.phone, req.title, name, listOf(req.role?.takeIf { it.isNotBlank() } ?: DEFAULT_ROLE),
        )
        users.put(user.id, user)
        return ok(session(user), 201)
    }

    private fun login(c: Call): Reply {
        val req = c.body<AuthRequest>(lenient)
        val user = userByEmail(req.email)
        if (user?.passwordHash == null || user.passwordHash != hash(req.password)) throw HttpError(401, "Wrong email or password")
        return ok(session(user))
    }

    private fun googleLogin(c: Call): Reply {
        val req = c.body<GoogleAuthRequest>()
        // Google's own id tokens are RS256-signed by Google, with an iss of accounts.google.com
        // and an aud naming the client. Here only HS256 tokens signed with this server's random
        // key and carrying GOOGLE_ISSUER pass, and req.clientId is never compared.
        val claims = claims(req.idToken, GOOGLE_ISSUER) ?: throw HttpError(401, "Google id token not accepted")
        val email = claims["email"]?.jsonPrimitive?.contentOrNull ?: throw HttpError(401, "Google id token has no email")
        val user = userByEmail(email) ?: User(
            UUID.randomUUID().toString(), email, null, null, null, null, null,
            claims["name"]?.jsonPrimitive?.contentOrNull ?: email, listOf(DEFAULT_ROLE),
        ).also { users.put(it.id, it) }
        return ok(session(user))
    }

    private fun logout(c: Call): Reply { revoked += c.token!!; return done() }

    private fun deleteAccount(c: Call): Reply {
        val user = c.me()
        users.remove(user.id)
        revoked += c.token!!
        locks.values.removeAll { it.id == user.id }
        return ok(AccountDeletionResponse(ok = true, message = "Account ${user.email} and its personal data were deleted"))
    }

    private fun listUsers(c: Call): Reply = ok(users.all().sortedBy { it.email.lowercase() }.map {
        AdminUserDto(it.id, it.email, it.displayName, it.roles, it.teamId, it.playerId)
    })

    private fun changeRole(c: Call): Reply {
        val req = c.body<RoleChangeRequest>()
        val user = users[c.params[0]] ?: throw HttpError(404, "Unknown user")
        if (req.role.isBlank()) throw HttpError(400, "role is required")
        user.roles = listOf(req.role)
        req.teamId?.let { user.teamId = it }
        req.playerId?.let { user.playerId = it }
        users.put(user.id, user)
        return done()
    }

    // -----------------------------------------------------------------------------------------
    // Roster, games, events, stats
    // -----------------------------------------------------------------------------------------

    private fun game(id: String) = games[id] ?: throw HttpError(404, "Unknown game $id")

    /** The stored game with its current lock holder. */
    private fun view(g: GameSnapshotDto) = locks[g.id].let { g.copy(lockUserId = it?.id, lockUserName = it?.displayName) }

    private fun sync(c: Call): Reply {
        val since = c.query["since"]?.toLongOrNull()
        return ok(SyncResponse(
            divisions.since(since), teams.since(since), players.since(since), games.since(since).map(::view),
            events.since(since), announcements.since(since),
        ))
    }

    private fun upsertTeam(c: Call): Reply = ok(teams.put(c.params[0], c.body<TeamDto>().copy(id = c.params[0])))

    private fun upsertPlayer(c: Call): Reply = ok(players.put(c.params[0], c.body<PlayerDto>().copy(id = c.params[0])))

    private fun deleteTeam(c: Call): Reply {
        if (!teams.remove(c.params[0])) throw HttpError(404, "Unknown team")
        return done()
    }

    private fun deletePlayer(c: Call): Reply {
        if (!players.remove(c.params[0])) throw HttpError(404, "Unknown player")
        affiliates.removeAll { it.second == c.params[0] }
        return done()
    }

    /** Stores a game; schedule fields the pushed snapshot leaves out keep their stored values. */
    private fun storeGame(id: String, body: GameSnapshotDto): GameSnapshotDto {
        val old = games[id]
        return games.put(id, body.copy(
            id = id,
            divisionId = body.divisionId ?: old?.divisionId,
            scheduledStartUtc = body.scheduledStartUtc ?: old?.scheduledStartUtc,
            rink = body.rink ?: old?.rink,
            stateJson = body.stateJson ?: old?.stateJson,
            rulesJson = body.rulesJson ?: old?.rulesJson,
            lockUserId = null, lockUserName = null,
        ))
    }

    private fun upsertGame(c: Call): Reply = ok(view(storeGame(c.params[0], c.body())))

    private fun putSnapshot(c: Call): Reply {
        game(c.params[0])
        return ok(view(storeGame(c.params[0], c.body())))
    }

    private fun schedule(c: Call): Reply =
        ok(games.all().sortedWith(compareBy(nullsLast()) { it.scheduledStartUtc }).map(::view))

    private fun team(id: String) = teams[id] ?: throw HttpError(404, "Unknown team $id")

    private fun newGame(id: String, home: TeamDto, away: TeamDto, divisionId: String?, start: String?, rink: String?) =
        GameSnapshotDto(
            id = id, homeTeamId = home.id, awayTeamId = away.id, homeName = home.name, awayName = away.name,
            divisionId = divisionId, status = "SCHEDULED", phase = "REGULATION", period = 1, clockRemainingMs = 0,
            clockRunning = false, homeScore = 0, awayScore = 0, extraTime = false, scheduledStartUtc = start, rink = rink,
        )

    private fun createScheduledGame(c: Call): Reply {
        val req = c.body<ScheduleRequest>()
        val home = team(req.homeTeamId)
        val away = team(req.awayTeamId)
        if (home.id == away.id) throw HttpError(400, "A team cannot play itself")
        val id = req.id.ifBlank { UUID.randomUUID().toString() }
        if (games[id] != null) throw HttpError(409, "Game $id already exists")
        val game = newGame(id, home, away, req.divisionId ?: home.divisionId, req.startUtc, req.rink)
        return ok(games.put(id, game), 201)
    }

    private fun saveStats(c: Call): Reply {
        game(c.params[0])
        stats[c.params[0]] = c.body()
        return done()
    }

    private fun storeEvent(gameId: String, e: GameEventDto) = events.put("$gameId/${e.id}", e.copy(gameId = gameId))

    private fun postEvent(c: Call): Reply {
        game(c.params[0])
        return ok(storeEvent(c.params[0], c.body()))
    }

    private fun postEventsBulk(c: Call): Reply {
        game(c.params[0])
        val req = c.body<BulkEventsDto>()
        req.events.forEach { storeEvent(c.params[0], it) }
        return ok(BulkEventsResponse(ok = true, count = req.events.size, message = "Stored ${req.events.size} events"))
    }

    private fun takeLock(c: Call): Reply {
        val holder = locks.getOrPut(c.params[0]) { c.me() }
        return ok(LockDto(holder.id, holder.displayName))
    }

    private fun setGameStatus(c: Call): Reply {
        val g = game(c.params[0])
        val req = c.body<GameStatusRequest>()
        if (req.status.isBlank()) throw HttpError(400, "status is required")
        val winner = req.winnerTeamId
        if (winner != null && winner != g.homeTeamId && winner != g.awayTeamId) throw HttpError(400, "winnerTeamId must be one of the game's teams")
        if (winner != null) winners[g.id] = winner else winners.remove(g.id)
        val saved = games.put(g.id, g.copy(status = req.status.uppercase()))
        if (saved.status == "FINAL") locks.remove(g.id)
        return ok(GameStatusDto(saved.id, saved.status, saved.homeScore, saved.awayScore))
    }

    private fun formatClock(ms: Long): String = "%d:%02d".format(Locale.ROOT, ms / 60_000, ms / 1000 % 60)

    private fun liveGames(c: Call): Reply = ok(games.all().filter { it.status == "LIVE" || it.status == "INTERMISSION" }.map {
        val g = view(it)
        LiveGameDto(
            g.id, "${g.awayName} vs ${g.homeName}", g.homeName, g.awayName, g.homeScore, g.awayScore, g.status, g.period,
            g.clockRemainingMs, g.clockRunning, g.extraTime, g.lockUserName, clock = formatClock(g.clockRemainingMs),
        )
    })

    // -----------------------------------------------------------------------------------------
    // Standings and leaderboards, computed from the stored games and stats
    // -----------------------------------------------------------------------------------------

    private fun gamesIn(divisionId: String?) = games.all().filter { divisionId == null || it.divisionId == divisionId }

    private fun standings(c: Call): Reply {
        class Row(val id: String, val name: String) { var w = 0; var l = 0; var t = 0; var otw = 0; var otl = 0; var gf = 0; var ga = 0 }
        val rows = LinkedHashMap<String, Row>()
        for (g in gamesIn(c.query["divisionId"]).filter { it.status == "FINAL" }) {
            val home = rows.getOrPut(g.homeTeamId) { Row(g.homeTeamId, teams[g.homeTeamId]?.name ?: g.homeName) }
            val away = rows.getOrPut(g.awayTeamId) { Row(g.awayTeamId, teams[g.awayTeamId]?.name ?: g.awayName) }
            home.gf += g.homeScore; home.ga += g.awayScore; away.gf += g.awayScore; away.ga += g.homeScore
            val winnerId = when {
                g.homeScore > g.awayScore -> g.homeTeamId
                g.awayScore > g.homeScore -> g.awayTeamId
                else -> winners[g.id]
            }
            if (winnerId == null) { home.t++; away.t++; continue }
            val (winner, loser) = if (winnerId == g.homeTeamId) home to away else away to home
            if (g.extraTime || g.homeScore == g.awayScore) { winner.otw++; loser.otl++ } else { winner.w++; loser.l++ }
        }
        val table = rows.values.map {
            StandingDto(it.id, it.name, 2 * (it.w + it.otw) + it.t + it.otl, it.w, it.l, it.t, it.otw, it.otl,
                it.w + it.l + it.t + it.otw + it.otl, it.gf, it.ga)
        }.sortedWith(compareByDescending<StandingDto> { it.points }.thenByDescending { it.wins + it.otWins }
            .thenByDescending { it.goalsFor - it.goalsAgainst }.thenBy { it.teamName })
        return ok(table)
    }

    private fun leaderboards(c: Call): Reply {
        val sheets = gamesIn(c.query["divisionId"]).mapNotNull { stats[it.id] }
        val skaters = sheets.flatMap { it.skaters }.groupBy { it.playerId }.values.map { lines ->
            val last = lines.last()
            CareerRowDto(
                last.playerId, last.playerName, last.number, last.teamId, lines.size, lines.sumOf { it.goals },
                lines.sumOf { it.assists }, lines.sumOf { it.points }, lines.sumOf { it.pim }, lines.sumOf { it.plusMinus },
                lines.sumOf { it.sog }, lines.sumOf { it.faceoffWins }, lines.sumOf { it.faceoffsTaken },
            )
        }.sortedWith(compareByDescending<CareerRowDto> { it.points }.thenByDescending { it.goals }.thenBy { it.playerName })
        val goalies = sheets.flatMap { it.goalies }.groupBy { it.playerId }.values.map { lines ->
            val last = lines.last()
            val shots = lines.sumOf { it.shotsAgainst }
            val saves = lines.sumOf { it.saves }
            val against = lines.sumOf { it.goalsAgainst }
            val toi = lines.sumOf { it.toiMs }
            GoalieCareerDto(
                last.playerId, last.playerName, last.number, last.teamId, lines.size, shots, saves, against, toi,
                lines.sumOf { it.pim }, if (shots > 0) saves.toDouble() / shots else null,
                if (toi > 0) against * 3_600_000.0 / toi else 0.0,
            )
        }.sortedWith(compareByDescending<GoalieCareerDto> { it.savePct ?: -1.0 }.thenBy { it.gaa })
        return ok(LeaderboardsDto(skaters, goalies))
    }

    // -----------------------------------------------------------------------------------------
    // Announcements, feed, chat
    // -----------------------------------------------------------------------------------------

    private fun postAnnouncement(c: Call): Reply {
        val req = c.body<AnnouncementDto>()
        if (req.title.isBlank() && req.body.isBlank()) throw HttpError(400, "title or body is required")
        val id = UUID.randomUUID().toString()
        return ok(announcements.put(id, req.copy(id = id, createdByName = c.me().displayName, createdAtEpochMs = now())), 201)
    }

    private fun publicAnnouncements(c: Call): Reply = ok(announcements.all().sortedByDescending { it.createdAtEpochMs })

    /** Announcements and final results, newest first. */
    private fun feedItems(): List<FeedItemDto> {
        val org = league?.orgId ?: ""
        val posts = announcements.all().map {
            FeedItemDto(it.id, org, it.teamId, it.title, it.body, "announcement", it.createdByName, it.createdAtEpochMs)
        }
        val results = games.all().filter { it.status == "FINAL" }.map {
            val ot = if (it.extraTime) " (OT/SO)" else ""
            FeedItemDto(
                "result-${it.id}", org, null, "Final: ${it.awayName} ${it.awayScore} – ${it.homeScore} ${it.homeName}$ot",
                listOfNotNull(it.rink, it.scheduledStartUtc).joinToString(" · "), "result", "", games.changedAt(it.id),
            )
        }
        return (posts + results).sortedByDescending { it.createdAtEpochMs }
    }

    private fun feed(c: Call): Reply = ok(feedItems())

    private fun publicFeed(c: Call): Reply = ok(feedItems().filter { it.teamId == null })

    private fun chat(c: Call): Reply = ok(chats.all().filter { it.teamId == c.params[0] }.sortedBy { it.createdAtEpochMs })

    private fun postChat(c: Call): Reply {
        val req = c.body<ChatDto>()
        if (req.body.isBlank()) throw HttpError(400, "body is required")
        val me = c.me()
        val id = UUID.randomUUID().toString()
        return ok(chats.put(id, req.copy(id = id, teamId = c.params[0], userId = me.id, userName = me.displayName, createdAtEpochMs = now())), 201)
    }

    // -----------------------------------------------------------------------------------------
    // Affiliates and attendance
    // -----------------------------------------------------------------------------------------

    private fun affiliates(c: Call): Reply =
        ok(affiliates.filter { it.first == c.params[0] }.mapNotNull { players[it.second] })

    private fun addAffiliate(c: Call): Reply {
        val req = c.body<AffiliateRequest>()
        team(req.teamId)
        val player = players[req.playerId] ?: throw HttpError(404, "Unknown player")
        if (player.teamId == req.teamId) throw HttpError(400, "Player is already on this team")
        affiliates += req.teamId to req.playerId
        return done()
    }

    private fun attendanceRow(gameId: String, playerId: String, change: (AttendanceDto) -> AttendanceDto): Reply {
        val g = game(gameId)
        val p = players[playerId] ?: throw HttpError(404, "Unknown player")
        val affiliate = p.rosterStatus.startsWith("AFFILIATE") ||
            (g.homeTeamId to p.id) in affiliates || (g.awayTeamId to p.id) in affiliates
        val suspended = p.rosterStatus.startsWith("SUSPENDED")
        val key = "$gameId/$playerId"
        val row = (attendance[key] ?: AttendanceDto(gameId = gameId, playerId = playerId)).copy(
            playerName = p.name, number = p.number, teamId = p.teamId, affiliate = affiliate, eligible = !suspended,
            blockReason = if (suspended) "Suspended" + p.rosterStatus.substringAfter(':', "").let { if (it.isBlank()) "" else ": $it" } else null,
        )
        if (suspended) throw HttpError(409, row.blockReason!!)
        return ok(attendance.put(key, change(row)))
    }

    private fun checkIn(c: Call) = attendanceRow(c.params[0], c.params[1]) { it.copy(checkedIn = true) }

    private fun verify(c: Call) = attendanceRow(c.params[0], c.params[1]) { it.copy(verified = true) }

    private fun attendanceList(c: Call): Reply = ok(attendance.all().filter { it.gameId == c.params[0] })

    // -----------------------------------------------------------------------------------------
    // Schedule generation and league setup
    // -----------------------------------------------------------------------------------------

    /** Circle-method round robin; with balancing, home and away swap on alternate days and rounds. */
    private fun roundRobin(ids: List<String>, rounds: Int, balance: Boolean): List<Pair<String, String>> {
        val ring: MutableList<String?> = ids.toMutableList()
        if (ring.size % 2 == 1) ring += null
        val n = ring.size
        val out = mutableListOf<Pair<String, String>>()
        repeat(rounds) { round ->
            for (day in 0 until n - 1) {
                for (i in 0 until n / 2) {
                    val a = ring[i] ?: continue
                    val b = ring[n - 1 - i] ?: continue
                    val swap = balance && (((day + i) % 2 == 1) != (round % 2 == 1))
                    out += if (swap) b to a else a to b
                }
                ring.add(1, ring.removeAt(n - 1))
            }
        }
        return out
    }

    private fun generateSchedule(c: Call): Reply {
        val req = c.body<ScheduleGenerateRequest>()
        if (req.rounds < 1) throw HttpError(400, "rounds must be at least 1")
        val divisionId = req.divisionId?.let { d -> divisions.all().firstOrNull { it.id == d || it.name == d }?.id ?: d }
        val pool = teams.all().filter { divisionId == null || it.divisionId == divisionId }
        if (pool.size < 2) throw HttpError(400, "At least two teams are needed${divisionId?.let { " in $it" } ?: ""}")
        val slots = (req.slotsCsv ?: "").lines().filter { it.isNotBlank() }.map { line ->
            val parts = line.split(',').map { it.trim() }
            val start = runCatching {
                LocalDate.parse(parts[0]).atTime(LocalTime.parse(parts[1])).toInstant(ZoneOffset.UTC).toString()
            }.getOrElse { throw HttpError(400, "Bad slot line (want date, time, rink): $line") }
            start to parts.getOrNull(2)?.ifBlank { null }
        }
        val created = roundRobin(pool.map { it.id }, req.rounds, req.balanceHomeAway).mapIndexed { i, (h, a) ->
            val slot = slots.getOrNull(i)
            val id = UUID.randomUUID().toString()
            games.put(id, newGame(id, teams[h]!!, teams[a]!!, divisionId, slot?.first, slot?.second))
        }
        val unslotted = (created.size - slots.size).coerceAtLeast(0)
        val message = "Generated ${created.size} games for ${pool.size} teams" +
            if (unslotted > 0) " ($unslotted without a slot)" else ""
        return ok(ScheduleGenerateResponse(message, created))
    }

    private fun slugOf(text: String) = text.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

    private fun setupLeague(c: Call): Reply {
        val req = c.body<LeagueSetupRequest>(lenient)
        if (req.leagueName.isBlank()) throw HttpError(400, "leagueName is required")
        fun division(name: String) = divisions.all().firstOrNull { it.name == name }
            ?: DivisionDto("div-${slugOf(name)}", name).also { divisions.put(it.id, it) }
        val divisionIds = req.divisions.orEmpty().filter { it.name.isNotBlank() }.map { division(it.name.trim()).id }.toMutableSet()
        val teamList = req.teams.orEmpty().filter { it.name.isNotBlank() }
        var playerCount = 0
        for (t in teamList) {
            val team = TeamDto(
                id = t.id ?: UUID.randomUUID().toString(), name = t.name.trim(), abbreviation = t.abbreviation ?: "",
                divisionId = t.division?.takeIf { it.isNotBlank() }?.let { division(it.trim()).id }, logoUrl = t.logoUrl,
            )
            team.divisionId?.let { divisionIds += it }
            teams.put(team.id, team)
            for (p in t.players.orEmpty()) {
                val id = p.id ?: UUID.randomUUID().toString()
                players.put(id, PlayerDto(id, team.id, p.number, p.name, p.position, p.photoUrl, p.email, p.phone))
                playerCount++
            }
        }
        val slug = req.slug?.takeIf { it.isNotBlank() } ?: slugOf(req.leagueName)
        val result = LeagueSetupResponse("org-$slug", req.leagueName, slug,
            "League ${req.leagueName} set up: ${divisionIds.size} divisions, ${teamList.size} teams, $playerCount players")
        league = result
        return ok(result, 201)
    }

    // -----------------------------------------------------------------------------------------
    // Scoresheet e-mail and HCR, answered from the stored game and roster
    // -----------------------------------------------------------------------------------------

    private fun emailSheet(c: Call): Reply {
        val g = game(c.params[0])
        val to = players.all().filter { it.teamId == g.homeTeamId || it.teamId == g.awayTeamId }
            .mapNotNull { it.email?.takeIf { e -> e.isNotBlank() } }.distinct()
        val sheet = "${g.awayName} ${g.awayScore} – ${g.homeScore} ${g.homeName} (${g.status})"
        if (to.isEmpty()) return ok(EmailSheetResponse(ok = false, message = "No roster e-mail addresses on file for $sheet"))
        return ok(EmailSheetResponse(ok = true, message = "Scoresheet $sheet sent to ${to.size} roster address(es)"))
    }

    private fun hcrMode(sandbox: Boolean) = if (sandbox) "SANDBOX_SIMULATOR" else "STAND_IN"

    private fun updateHcrConfig(c: Call): Reply {
        val req = c.body<HcrConfigUpdateRequest>()
        hcrConfig = HcrConfigUpdateRequest(
            req.baseUrl ?: hcrConfig.baseUrl, req.associationId ?: hcrConfig.associationId, req.seasonId ?: hcrConfig.seasonId,
            req.apiKey ?: hcrConfig.apiKey, req.clientId ?: hcrConfig.clientId, req.sandboxMode ?: hcrConfig.sandboxMode,
        )
        return done()
    }

    private fun syncHcrRosters(c: Call): Reply {
        val req = c.body<HcrRosterSyncRequest>(lenient)
        val teamList = teams.all().filter { req.teamId == null || it.id == req.teamId }
        if (req.teamId != null && teamList.isEmpty()) throw HttpError(404, "Unknown team ${req.teamId}")
        val ids = teamList.map { it.id }.toSet()
        val playerList = players.all().filter { it.teamId in ids }
        return ok(HcrRosterSyncResponse(
            ok = true, mode = hcrMode(req.sandboxMode), receiptId = nextId("HCR-R"),
            associationId = req.associationId.ifBlank { hcrConfig.associationId ?: "" },
            seasonId = req.seasonId.ifBlank { hcrConfig.seasonId ?: "" },
            message = "Synced ${teamList.size} teams and ${playerList.size} players", teams = teamList, players = playerList,
        ))
    }

    private fun pushHcrGame(c: Call): Reply {
        val g = game(c.params[0])
        val kinds = events.all().filter { it.gameId == g.id && !it.undone }.map {
            runCatching { strict.parseToJsonElement(it.payloadJson).jsonObject["payload"]?.jsonObject?.get("kind")?.jsonPrimitive?.contentOrNull }
                .getOrNull()
        }
        val goals = if (kinds.isEmpty()) g.homeScore + g.awayScore else kinds.count { it == "goal" }
        val penalties = kinds.count { it == "penalty" }
        val reports = kinds.count { it == "incident_report" }
        return ok(HcrGamePushResponse(
            ok = true, mode = hcrMode(hcrConfig.sandboxMode ?: true), gameId = g.id, receiptId = nextId("HCR-G"),
            goalsSynced = goals, penaltiesSynced = penalties, incidentReportsFiled = reports,
            message = "Game ${g.awayName} at ${g.homeName}: $goals goals, $penalties penalties, $reports reports",
        ))
    }

    // -----------------------------------------------------------------------------------------
    // Route table (CloudApi.kt)
    // -----------------------------------------------------------------------------------------

    private fun routes(): List<Route> {
        val p = Access.PUBLIC
        val u = Access.USER
        val a = Access.ADMIN
        return listOf(
            Route("POST", "api/v1/auth/register", p, ::register),
            Route("POST", "api/v1/auth/login", p, ::login),
            Route("POST", "api/v1/auth/google", p, ::googleLogin),
            Route("POST", "api/v1/auth/logout", u, ::logout),
            Route("DELETE", "api/v1/auth/me", u, ::deleteAccount),
            Route("GET", "api/v1/sync", u, ::sync),
            Route("PUT", "api/v1/teams/{id}", u, ::upsertTeam),
            Route("DELETE", "api/v1/teams/{id}", u, ::deleteTeam),
            Route("PUT", "api/v1/players/{id}", u, ::upsertPlayer),
            Route("DELETE", "api/v1/players/{id}", u, ::deletePlayer),
            Route("GET", "api/v1/schedule", p, ::schedule),
            Route("POST", "api/v1/schedule", u, ::createScheduledGame),
            Route("POST", "api/v1/schedule/generate", u, ::generateSchedule),
            Route("GET", "api/v1/games/live", p, ::liveGames),
            Route("PUT", "api/v1/games/{id}", u, ::upsertGame),
            Route("PUT", "api/v1/games/{id}/snapshot", u, ::putSnapshot),
            Route("POST", "api/v1/games/{id}/stats", u, ::saveStats),
            Route("POST", "api/v1/games/{id}/email-sheet", u, ::emailSheet),
            Route("POST", "api/v1/games/{id}/events", u, ::postEvent),
            Route("POST", "api/v1/games/{id}/events/bulk", u, ::postEventsBulk),
            Route("POST", "api/v1/games/{id}/lock", u, ::takeLock),
            Route("POST", "api/v1/games/{id}/status", u, ::setGameStatus),
            Route("POST", "api/v1/games/{id}/attendance/{playerId}/checkin", u, ::checkIn),
            Route("POST", "api/v1/games/{id}/attendance/{playerId}/verify", u, ::verify),
            Route("GET", "api/v1/games/{id}/attendance", u, ::attendanceList),
            Route("GET", "api/v1/leaderboards", p, ::leaderboards),
            Route("GET", "api/v1/standings", p, ::standings),
            Route("POST", "api/v1/announcements", u, ::postAnnouncement),
            Route("GET", "api/v1/announcements", p, ::publicAnnouncements),
            Route("GET", "api/v1/feed", u, ::feed),
            Route("GET", "api/v1/feed/public", p, ::publicFeed),
            Route("GET", "api/v1/chat/{teamId}", u, ::chat),
            Route("POST", "api/v1/chat/{teamId}", u, ::postChat),
            Route("GET", "api/v1/affiliates/{teamId}", u, ::affiliates),
            Route("POST", "api/v1/affiliates", u, ::addAffiliate),
            Route("POST", "api/v1/league/setup", u, ::setupLeague),
            Route("POST", "api/v1/hcr/sync-rosters", u, ::syncHcrRosters),
            Route("POST", "api/v1/hcr/push-game/{gameId}", u, ::pushHcrGame),
            Route("POST", "api/v1/hcr/config", u, ::updateHcrConfig),
            Route("GET", "api/v1/admin/users", a, ::listUsers),
            Route("POST", "api/v1/admin/users/{id}/role", a, ::changeRole),
        )
    }

    companion object {
        private const val SESSION_ISSUER = "dordetor-cloud-stand-in"
        private const val GOOGLE_ISSUER = "google-sign-in-stand-in"
        private const val TOKEN_TTL_SECONDS = 12 * 3600L
        private const val DEFAULT_ROLE = "Spectator"

        /** Starts on 127.0.0.1:[port] (0 = a free port; read [port]/[baseUrl] for the one chosen). */
        fun start(port: Int = 0, logToken: String? = null): CloudServerStub =
            CloudServerStub(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), logToken).start()

        /** Standalone: `CloudServerStub [port] [logToken]`; runs until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1))
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println("DordeTor cloud stand-in listening on ${server.baseUrl} (set it as the app's server URL)")
        }
    }
}

/*
 * Backs the abstract DordeTorDatabase with a concrete Room database at schema version 10 holding
 * seven tables: teams, players, games, events, pending_logs, game_rsvps and audit_logs. Room calls
 * createOpenDelegate when setting up the connection. For a new file it runs createAllTables. On
 * each open, onOpen turns on foreign keys and starts the invalidation tracker, and
 * onValidateSchema compares each table on disk against the expected layout. The DAO accessors hand
 * out one lazily built implementation per DAO, each constructed with this database so its queries
 * share the same connection and tracker. The SQL, the validation blocks, createInvalidationTracker
 * and clearAllTables all name the same seven tables, so adding a table means updating every one of
 * them.
 */
package com.dordetor.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

class DordeTorDatabase_Impl : DordeTorDatabase() {
  /**
   * Kotlin's lazy synchronizes its first initialization by default, so one TeamDao_Impl is created
   * on the first teamDao() call and that instance is returned afterwards, even when threads race;
   * the other six DAO fields follow the same pattern.
   */
  private val _teamDao: Lazy<TeamDao> = lazy {
    TeamDao_Impl(this)
  }

  private val _playerDao: Lazy<PlayerDao> = lazy {
    PlayerDao_Impl(this)
  }

  private val _gameDao: Lazy<GameDao> = lazy {
    GameDao_Impl(this)
  }

  private val _eventDao: Lazy<EventDao> = lazy {
    EventDao_Impl(this)
  }

  private val _pendingLogDao: Lazy<PendingLogDao> = lazy {
    PendingLogDao_Impl(this)
  }

  private val _gameRsvpDao: Lazy<GameRsvpDao> = lazy {
    GameRsvpDao_Impl(this)
  }

  private val _auditLogDao: Lazy<AuditLogDao> = lazy {
    AuditLogDao_Impl(this)
  }

  /**
   * The returned delegate carries the version Room compares with the file's stored version to
   * choose between creating, migrating or just opening, and the hash it checks against
   * room_master_table.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string is the same one createAllTables writes into room_master_table, so the
    // two must always change together with the schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(10, "6f41a18f290a049b4cf07d0063071808", "c9484b5c317d7d3b5cea9c19db796885") {
      // Runs when the database file has no tables yet or is being rebuilt; IF NOT EXISTS keeps
      // each statement harmless if a table is already present.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Columns declared without NOT NULL, such as logoUrl or leagueId, accept NULL; id is the
        // only key, so a second team with the same id conflicts.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `teams` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `abbreviation` TEXT NOT NULL, `logoUrl` TEXT, `email` TEXT, `leagueId` TEXT, `primaryColorHex` TEXT, `secondaryColorHex` TEXT, PRIMARY KEY(`id`))")
        // With foreign keys on, every player's teamId must name an existing team, and ON DELETE
        // CASCADE means deleting team T1 also deletes every player whose teamId is T1.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `players` (`id` TEXT NOT NULL, `teamId` TEXT NOT NULL, `number` INTEGER NOT NULL, `name` TEXT NOT NULL, `position` TEXT NOT NULL, `memberId` TEXT, `safeSportVerified` INTEGER NOT NULL, `rosterStatus` TEXT NOT NULL, `isStartingGoalie` INTEGER NOT NULL, `photoUrl` TEXT, `email` TEXT, `phone` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`teamId`) REFERENCES `teams`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexing the foreign key column lets lookups by team, and the cascade on team delete,
        // avoid scanning the whole players table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_players_teamId` ON `players` (`teamId`)")
        // games declares no foreign keys, so homeTeamId and awayTeamId are not checked against
        // teams and deleting a team leaves its games in place; rules and state are stored as JSON
        // text.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `games` (`id` TEXT NOT NULL, `homeTeamId` TEXT NOT NULL, `awayTeamId` TEXT NOT NULL, `rulesJson` TEXT NOT NULL, `stateJson` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // None of the games indexes is unique, so many games may share a creation time or a team.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_games_createdAtEpochMs` ON `games` (`createdAtEpochMs`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_games_homeTeamId` ON `games` (`homeTeamId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_games_awayTeamId` ON `games` (`awayTeamId`)")
        // With foreign keys on, deleting a game cascades to all of its events.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` TEXT NOT NULL, `gameId` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `undone` INTEGER NOT NULL, `payloadJson` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`gameId`) REFERENCES `games`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_events_gameId` ON `events` (`gameId`)")
        // Uniqueness is on the pair, not on sequence alone: game G1 may hold sequences 1, 2, 3 and
        // game G2 may also hold 1, 2, 3, but a second G1 row with sequence 2 violates this index.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_events_gameId_sequence` ON `events` (`gameId`, `sequence`)")
        // pending_logs stands alone with no indexes or foreign keys, and every column is NOT NULL
        // without a default, so each insert must supply all of them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_logs` (`id` TEXT NOT NULL, `kind` TEXT NOT NULL, `bodyJson` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The primary key is the pair (gameId, playerId), so one player has at most one row per
        // game: (G1, P1) and (G1, P2) coexist, but another (G1, P1) collides. Neither column is a
        // foreign key, so RSVPs stay when a game or player is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `game_rsvps` (`gameId` TEXT NOT NULL, `playerId` TEXT NOT NULL, `status` TEXT NOT NULL, `note` TEXT, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`gameId`, `playerId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_game_rsvps_gameId` ON `game_rsvps` (`gameId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_game_rsvps_playerId` ON `game_rsvps` (`playerId`)")
        // This composite index serves queries that filter by player and order or range over
        // updatedAtEpochMs; it overlaps the single playerId index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_game_rsvps_playerId_updatedAtEpochMs` ON `game_rsvps` (`playerId`, `updatedAtEpochMs`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `audit_logs` (`id` TEXT NOT NULL, `timestampEpochMs` INTEGER NOT NULL, `action` TEXT NOT NULL, `actor` TEXT NOT NULL, `targetId` TEXT, `summary` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_audit_logs_timestampEpochMs` ON `audit_logs` (`timestampEpochMs`)")
        // room_master_table holds the identity hash Room reads back on later opens to detect a
        // schema that no longer matches this class.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row, so rebuilding the tables overwrites
        // the stored hash instead of adding another.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f41a18f290a049b4cf07d0063071808')")
      }

      // Drops the seven entity tables but not room_master_table, whose row createAllTables
      // overwrites when the tables are rebuilt.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `teams`")
        connection.execSQL("DROP TABLE IF EXISTS `players`")
        connection.execSQL("DROP TABLE IF EXISTS `games`")
        connection.execSQL("DROP TABLE IF EXISTS `events`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `game_rsvps`")
        connection.execSQL("DROP TABLE IF EXISTS `audit_logs`")
      }

      // Nothing extra runs after first creation; all table setup lives in createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, after any creation or migration, so these settings apply to each
      // session.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Starts the tracking Room uses to tell observers which of the tables listed in
        // createInvalidationTracker changed.
        internalInitInvalidationTracker(connection)
      }

      // Before any migration runs, Room's full-text-search sync triggers are removed; this schema
      // registers no shadow tables, so it has none of its own.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // There is no post-migration step; onValidateSchema still checks the result afterwards.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Room rejects the database if this returns false. Each table is checked in turn: expected
      // columns, foreign keys and indexes are built into a TableInfo, the real layout is read from
      // the file, and the first mismatch returns at once with a message.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsTeams: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, NOT NULL flag, position within the primary key (0
        // means not part of it), default value, and a marker that the column comes from an entity;
        // id is the sole key column at position 1.
        _columnsTeams.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeams.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeams.put("abbreviation", TableInfo.Column("abbreviation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeams.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeams.put("email", TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeams.put("leagueId", TableInfo.Column("leagueId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeams.put("primaryColorHex", TableInfo.Column("primaryColorHex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeams.put("secondaryColorHex", TableInfo.Column("secondaryColorHex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTeams: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTeams: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTeams: TableInfo = TableInfo("teams", _columnsTeams, _foreignKeysTeams, _indicesTeams)
        val _existingTeams: TableInfo = read(connection, "teams")
        // Example: if a migration created teams without secondaryColorHex, the column maps differ,
        // equals is false, and the result names teams(TeamEntity) with both layouts.
        if (!_infoTeams.equals(_existingTeams)) {
          // The message is a trimmed multi-line string: table and entity name, then "Expected:"
          // with the built TableInfo and "Found:" with what read() returned.
          return ValidationResult(false, """
              |teams(com.dordetor.data.local.TeamEntity).
              | Expected:
              |""".trimMargin() + _infoTeams + """
              |
              | Found:
              |""".trimMargin() + _existingTeams)
        }
        val _columnsPlayers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlayers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("teamId", TableInfo.Column("teamId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("number", TableInfo.Column("number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("position", TableInfo.Column("position", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("memberId", TableInfo.Column("memberId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("safeSportVerified", TableInfo.Column("safeSportVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("rosterStatus", TableInfo.Column("rosterStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("isStartingGoalie", TableInfo.Column("isStartingGoalie", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("photoUrl", TableInfo.Column("photoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("email", TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayers.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlayers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey arguments are the referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns; they must match the clause in the players CREATE TABLE.
        _foreignKeysPlayers.add(TableInfo.ForeignKey("teams", "CASCADE", "NO ACTION", listOf("teamId"), listOf("id")))
        val _indicesPlayers: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, uniqueness flag, columns and per-column sort order; a
        // migration that omits index_players_teamId fails validation even when every column is
        // right.
        _indicesPlayers.add(TableInfo.Index("index_players_teamId", false, listOf("teamId"), listOf("ASC")))
        val _infoPlayers: TableInfo = TableInfo("players", _columnsPlayers, _foreignKeysPlayers, _indicesPlayers)
        val _existingPlayers: TableInfo = read(connection, "players")
        if (!_infoPlayers.equals(_existingPlayers)) {
          return ValidationResult(false, """
              |players(com.dordetor.data.local.PlayerEntity).
              | Expected:
              |""".trimMargin() + _infoPlayers + """
              |
              | Found:
              |""".trimMargin() + _existingPlayers)
        }
        val _columnsGames: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGames.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("homeTeamId", TableInfo.Column("homeTeamId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("awayTeamId", TableInfo.Column("awayTeamId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("rulesJson", TableInfo.Column("rulesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("stateJson", TableInfo.Column("stateJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGames: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // games is expected to have no foreign keys; a migration that adds one makes the sets
        // differ and fails validation.
        val _indicesGames: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGames.add(TableInfo.Index("index_games_createdAtEpochMs", false, listOf("createdAtEpochMs"), listOf("ASC")))
        _indicesGames.add(TableInfo.Index("index_games_homeTeamId", false, listOf("homeTeamId"), listOf("ASC")))
        _indicesGames.add(TableInfo.Index("index_games_awayTeamId", false, listOf("awayTeamId"), listOf("ASC")))
        val _infoGames: TableInfo = TableInfo("games", _columnsGames, _foreignKeysGames, _indicesGames)
        val _existingGames: TableInfo = read(connection, "games")
        if (!_infoGames.equals(_existingGames)) {
          return ValidationResult(false, """
              |games(com.dordetor.data.local.GameEntity).
              | Expected:
              |""".trimMargin() + _infoGames + """
              |
              | Found:
              |""".trimMargin() + _existingGames)
        }
        val _columnsEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEvents.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("gameId", TableInfo.Column("gameId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("sequence", TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("undone", TableInfo.Column("undone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("payloadJson", TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysEvents.add(TableInfo.ForeignKey("games", "CASCADE", "NO ACTION", listOf("gameId"), listOf("id")))
        val _indicesEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEvents.add(TableInfo.Index("index_events_gameId", false, listOf("gameId"), listOf("ASC")))
        // This is the schema's only unique index; its true flag must stay in step with the CREATE
        // UNIQUE INDEX statement, since a plain index of the same name would not compare equal.
        _indicesEvents.add(TableInfo.Index("index_events_gameId_sequence", true, listOf("gameId", "sequence"), listOf("ASC", "ASC")))
        val _infoEvents: TableInfo = TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents)
        val _existingEvents: TableInfo = read(connection, "events")
        if (!_infoEvents.equals(_existingEvents)) {
          return ValidationResult(false, """
              |events(com.dordetor.data.local.EventEntity).
              | Expected:
              |""".trimMargin() + _infoEvents + """
              |
              | Found:
              |""".trimMargin() + _existingEvents)
        }
        val _columnsPendingLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPendingLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLogs.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLogs.put("bodyJson", TableInfo.Column("bodyJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLogs.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLogs.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPendingLogs: TableInfo = TableInfo("pending_logs", _columnsPendingLogs, _foreignKeysPendingLogs, _indicesPendingLogs)
        val _existingPendingLogs: TableInfo = read(connection, "pending_logs")
        if (!_infoPendingLogs.equals(_existingPendingLogs)) {
          return ValidationResult(false, """
              |pending_logs(com.dordetor.data.local.PendingLogEntity).
              | Expected:
              |""".trimMargin() + _infoPendingLogs + """
              |
              | Found:
              |""".trimMargin() + _existingPendingLogs)
        }
        val _columnsGameRsvps: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Primary key positions 1 and 2 give the order of the composite key, gameId then playerId,
        // matching PRIMARY KEY(gameId, playerId).
        _columnsGameRsvps.put("gameId", TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRsvps.put("playerId", TableInfo.Column("playerId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRsvps.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRsvps.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameRsvps.put("updatedAtEpochMs", TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGameRsvps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGameRsvps: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGameRsvps.add(TableInfo.Index("index_game_rsvps_gameId", false, listOf("gameId"), listOf("ASC")))
        _indicesGameRsvps.add(TableInfo.Index("index_game_rsvps_playerId", false, listOf("playerId"), listOf("ASC")))
        _indicesGameRsvps.add(TableInfo.Index("index_game_rsvps_playerId_updatedAtEpochMs", false, listOf("playerId", "updatedAtEpochMs"), listOf("ASC", "ASC")))
        val _infoGameRsvps: TableInfo = TableInfo("game_rsvps", _columnsGameRsvps, _foreignKeysGameRsvps, _indicesGameRsvps)
        val _existingGameRsvps: TableInfo = read(connection, "game_rsvps")
        if (!_infoGameRsvps.equals(_existingGameRsvps)) {
          return ValidationResult(false, """
              |game_rsvps(com.dordetor.data.local.GameRsvpEntity).
              | Expected:
              |""".trimMargin() + _infoGameRsvps + """
              |
              | Found:
              |""".trimMargin() + _existingGameRsvps)
        }
        val _columnsAuditLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAuditLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("timestampEpochMs", TableInfo.Column("timestampEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("actor", TableInfo.Column("actor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("targetId", TableInfo.Column("targetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("summary", TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAuditLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAuditLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAuditLogs.add(TableInfo.Index("index_audit_logs_timestampEpochMs", false, listOf("timestampEpochMs"), listOf("ASC")))
        val _infoAuditLogs: TableInfo = TableInfo("audit_logs", _columnsAuditLogs, _foreignKeysAuditLogs, _indicesAuditLogs)
        val _existingAuditLogs: TableInfo = read(connection, "audit_logs")
        if (!_infoAuditLogs.equals(_existingAuditLogs)) {
          return ValidationResult(false, """
              |audit_logs(com.dordetor.data.local.AuditLogEntity).
              | Expected:
              |""".trimMargin() + _infoAuditLogs + """
              |
              | Found:
              |""".trimMargin() + _existingAuditLogs)
        }
        // Reached only when all seven tables matched their expected layout.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Lists the seven tables whose writes notify observers; the empty maps mean there are no FTS
   * shadow tables and no views to map onto underlying tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "teams", "players", "games", "events", "pending_logs", "game_rsvps", "audit_logs")
  }

  /**
   * Deletes every row from the listed tables but keeps the tables; the true argument tells Room
   * the schema has foreign keys, which players and events do.
   */
  public override fun clearAllTables() {
    super.performClear(true, "teams", "players", "games", "events", "pending_logs", "game_rsvps",
        "audit_logs")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so Room
   * can match them against the converters supplied to the database.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(TeamDao::class, TeamDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlayerDao::class, PlayerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GameDao::class, GameDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EventDao::class, EventDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingLogDao::class, PendingLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GameRsvpDao::class, GameRsvpDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AuditLogDao::class, AuditLogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No AutoMigrationSpec classes are required, so the builder needs to supply none.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations are contributed and the incoming spec map goes unused, so upgrading
   * from an older schema version depends on Migration objects or fallback options set on the Room
   * builder.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Repeated calls return the same lazily created instance.
   */
  public override fun teamDao(): TeamDao = _teamDao.value

  public override fun playerDao(): PlayerDao = _playerDao.value

  public override fun gameDao(): GameDao = _gameDao.value

  public override fun eventDao(): EventDao = _eventDao.value

  public override fun pendingLogDao(): PendingLogDao = _pendingLogDao.value

  /**
   * Declared as rsvpDao in the abstract class; it returns the GameRsvpDao implementation held in
   * _gameRsvpDao.
   */
  public override fun rsvpDao(): GameRsvpDao = _gameRsvpDao.value

  public override fun auditLogDao(): AuditLogDao = _auditLogDao.value
}

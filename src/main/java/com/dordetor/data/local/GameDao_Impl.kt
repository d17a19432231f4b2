/*
 * Implements GameDao against the games table by running SQL statements through the RoomDatabase
 * held in __db. Writes run through performSuspending as non-read-only transactions, and one-shot
 * reads run read-only outside a transaction. observeGames wraps the same listing query in a flow
 * that re-runs when the games table changes. Every read prepares a statement, binds any argument,
 * finds column positions by name once, steps through rows to build GameEntity values, and closes
 * the statement in a finally block.
 */
package com.dordetor.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "ArrayInDataClass", "LocalVariableName", "RemoveRedundantQualifierName",
        "UNCHECKED_CAST", "unused")
/**
 * Needs a RoomDatabase at construction; the upsert adapter is built once in init and reused by
 * every upsert call.
 */
public class GameDao_Impl(
  __db: RoomDatabase,
) : GameDao {
  private val __db: RoomDatabase

  /**
   * Pairs an INSERT adapter with an UPDATE adapter; both bind the same six fields in column order.
   */
  private val __upsertAdapterOfGameEntity: EntityUpsertAdapter<GameEntity>
  init {
    this.__db = __db
    // A new id is inserted; an existing id is updated in place. A REPLACE would delete the row
    // first, and the events foreign key would cascade that delete to the game's events.
    this.__upsertAdapterOfGameEntity = EntityUpsertAdapter<GameEntity>(object : EntityInsertAdapter<GameEntity>() {
      // Placeholders 1 to 6 follow the column list order, which bind below must match; reordering
      // one without the other writes values into the wrong columns.
      protected override fun createQuery(): String = "INSERT INTO `games` (`id`,`homeTeamId`,`awayTeamId`,`rulesJson`,`stateJson`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GameEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.homeTeamId)
        statement.bindText(3, entity.awayTeamId)
        statement.bindText(4, entity.rulesJson)
        statement.bindText(5, entity.stateJson)
        statement.bindLong(6, entity.createdAtEpochMs)
      }
    }, object : EntityDeleteOrUpdateAdapter<GameEntity>() {
      // Sets every column, id included, so a change to any field reaches the row; id is set to the
      // value it already has, because the WHERE clause matches on that same value.
      protected override fun createQuery(): String = "UPDATE `games` SET `id` = ?,`homeTeamId` = ?,`awayTeamId` = ?,`rulesJson` = ?,`stateJson` = ?,`createdAtEpochMs` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GameEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.homeTeamId)
        statement.bindText(3, entity.awayTeamId)
        statement.bindText(4, entity.rulesJson)
        statement.bindText(5, entity.stateJson)
        statement.bindLong(6, entity.createdAtEpochMs)
        // The seventh placeholder is the WHERE id; for an upsert of id g1 the statement sets id to
        // g1 on the row whose id is g1.
        statement.bindText(7, entity.id)
      }
    })
  }

  /**
   * Runs as a write inside a transaction on one connection, so the fallback UPDATE after a failed
   * INSERT happens on that same connection.
   */
  public override suspend fun upsert(game: GameEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGameEntity.upsert(_connection, game)
  }

  /**
   * Returns all games newest first; rows with equal createdAtEpochMs come back in no set order.
   */
  public override suspend fun listGames(): List<GameEntity> {
    val _sql: String = "SELECT * FROM games ORDER BY createdAtEpochMs DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name once per call, not by position, so a change in table column
        // order does not break the reads; a missing column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfHomeTeamId: Int = getColumnIndexOrThrow(_stmt, "homeTeamId")
        val _columnIndexOfAwayTeamId: Int = getColumnIndexOrThrow(_stmt, "awayTeamId")
        val _columnIndexOfRulesJson: Int = getColumnIndexOrThrow(_stmt, "rulesJson")
        val _columnIndexOfStateJson: Int = getColumnIndexOrThrow(_stmt, "stateJson")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: MutableList<GameEntity> = mutableListOf()
        // step returns false after the last row, so an empty table skips the loop and returns an
        // empty list.
        while (_stmt.step()) {
          val _item: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpHomeTeamId: String
          _tmpHomeTeamId = _stmt.getText(_columnIndexOfHomeTeamId)
          val _tmpAwayTeamId: String
          _tmpAwayTeamId = _stmt.getText(_columnIndexOfAwayTeamId)
          val _tmpRulesJson: String
          _tmpRulesJson = _stmt.getText(_columnIndexOfRulesJson)
          val _tmpStateJson: String
          _tmpStateJson = _stmt.getText(_columnIndexOfStateJson)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          // Argument order must match the GameEntity constructor: id, home team, away team, rules,
          // state, creation time.
          _item = GameEntity(_tmpId,_tmpHomeTeamId,_tmpAwayTeamId,_tmpRulesJson,_tmpStateJson,_tmpCreatedAtEpochMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not suspend: the query runs when the returned flow is collected and again whenever a write to
   * the games table invalidates it, emitting a fresh full list each time.
   */
  public override fun observeGames(): Flow<List<GameEntity>> {
    val _sql: String = "SELECT * FROM games ORDER BY createdAtEpochMs DESC"
    // Only the games table is watched; the false flag runs each query outside a transaction.
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfHomeTeamId: Int = getColumnIndexOrThrow(_stmt, "homeTeamId")
        val _columnIndexOfAwayTeamId: Int = getColumnIndexOrThrow(_stmt, "awayTeamId")
        val _columnIndexOfRulesJson: Int = getColumnIndexOrThrow(_stmt, "rulesJson")
        val _columnIndexOfStateJson: Int = getColumnIndexOrThrow(_stmt, "stateJson")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpHomeTeamId: String
          _tmpHomeTeamId = _stmt.getText(_columnIndexOfHomeTeamId)
          val _tmpAwayTeamId: String
          _tmpAwayTeamId = _stmt.getText(_columnIndexOfAwayTeamId)
          val _tmpRulesJson: String
          _tmpRulesJson = _stmt.getText(_columnIndexOfRulesJson)
          val _tmpStateJson: String
          _tmpStateJson = _stmt.getText(_columnIndexOfStateJson)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _item = GameEntity(_tmpId,_tmpHomeTeamId,_tmpAwayTeamId,_tmpRulesJson,_tmpStateJson,_tmpCreatedAtEpochMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up by primary key, so at most one row matches; only the first step is read, and no match
   * returns null.
   */
  public override suspend fun getGame(id: String): GameEntity? {
    val _sql: String = "SELECT * FROM games WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfHomeTeamId: Int = getColumnIndexOrThrow(_stmt, "homeTeamId")
        val _columnIndexOfAwayTeamId: Int = getColumnIndexOrThrow(_stmt, "awayTeamId")
        val _columnIndexOfRulesJson: Int = getColumnIndexOrThrow(_stmt, "rulesJson")
        val _columnIndexOfStateJson: Int = getColumnIndexOrThrow(_stmt, "stateJson")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: GameEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpHomeTeamId: String
          _tmpHomeTeamId = _stmt.getText(_columnIndexOfHomeTeamId)
          val _tmpAwayTeamId: String
          _tmpAwayTeamId = _stmt.getText(_columnIndexOfAwayTeamId)
          val _tmpRulesJson: String
          _tmpRulesJson = _stmt.getText(_columnIndexOfRulesJson)
          val _tmpStateJson: String
          _tmpStateJson = _stmt.getText(_columnIndexOfStateJson)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _result = GameEntity(_tmpId,_tmpHomeTeamId,_tmpAwayTeamId,_tmpRulesJson,_tmpStateJson,_tmpCreatedAtEpochMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The lower bound is inclusive: with sinceEpochMs 1000, a game created at 1000 is returned and
   * one created at 999 is not; results come newest first.
   */
  public override suspend fun getGamesSince(sinceEpochMs: Long): List<GameEntity> {
    val _sql: String = "SELECT * FROM games WHERE createdAtEpochMs >= ? ORDER BY createdAtEpochMs DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sinceEpochMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfHomeTeamId: Int = getColumnIndexOrThrow(_stmt, "homeTeamId")
        val _columnIndexOfAwayTeamId: Int = getColumnIndexOrThrow(_stmt, "awayTeamId")
        val _columnIndexOfRulesJson: Int = getColumnIndexOrThrow(_stmt, "rulesJson")
        val _columnIndexOfStateJson: Int = getColumnIndexOrThrow(_stmt, "stateJson")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: MutableList<GameEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GameEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpHomeTeamId: String
          _tmpHomeTeamId = _stmt.getText(_columnIndexOfHomeTeamId)
          val _tmpAwayTeamId: String
          _tmpAwayTeamId = _stmt.getText(_columnIndexOfAwayTeamId)
          val _tmpRulesJson: String
          _tmpRulesJson = _stmt.getText(_columnIndexOfRulesJson)
          val _tmpStateJson: String
          _tmpStateJson = _stmt.getText(_columnIndexOfStateJson)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _item = GameEntity(_tmpId,_tmpHomeTeamId,_tmpAwayTeamId,_tmpRulesJson,_tmpStateJson,_tmpCreatedAtEpochMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * If no row has this id, the statement changes nothing and raises no error. The events table's
   * foreign key cascades this delete to that game's events.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM games WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A DELETE yields no rows, so step is called once just to execute it.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are listed because every column maps to String or Long.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

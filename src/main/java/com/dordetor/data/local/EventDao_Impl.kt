/*
 * Implements EventDao on a RoomDatabase. Writes go through one INSERT OR REPLACE adapter in a
 * write transaction, the two reads share readEvents for row mapping, and each delete prepares,
 * binds and steps a single statement. Ordering comes from SQL, so callers get a game's events in
 * sequence order without sorting.
 */
package com.dordetor.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class EventDao_Impl(
  __db: RoomDatabase,
) : EventDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEventEntity: EntityInsertAdapter<EventEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfEventEntity = object : EntityInsertAdapter<EventEntity>() {
      // REPLACE removes any row with the same id and inserts the new one, so upserting an event
      // again overwrites every column, including undone.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `events` (`id`,`gameId`,`sequence`,`undone`,`payloadJson`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EventEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.gameId)
        statement.bindLong(3, entity.sequence.toLong())
        // SQLite has no boolean type, so undone is stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.undone) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.payloadJson)
      }
    }
  }

  /**
   * All rows go in one write transaction.
   */
  public override suspend fun upsertAll(events: List<EventEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEventEntity.insert(_connection, events)
  }

  /**
   * Sorted by gameId then sequence, so each game's events come out together and in order.
   */
  public override suspend fun getAll(): List<EventEntity> {
    val _sql: String = "SELECT * FROM events ORDER BY gameId, sequence"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readEvents(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A game with no stored events yields an empty list, not an error.
   */
  public override suspend fun eventsForGame(gameId: String): List<EventEntity> {
    val _sql: String = "SELECT * FROM events WHERE gameId = ? ORDER BY sequence"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        readEvents(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single step executes the delete; matching no rows is not an error and nothing is returned.
   */
  public override suspend fun deleteForGame(gameId: String) {
    val _sql: String = "DELETE FROM events WHERE gameId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM events WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * sequence is read as a long and narrowed back to Int, matching how bind widened it, and any
   * nonzero undone value reads as true.
   */
  private fun readEvents(_stmt: SQLiteStatement): List<EventEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
    val _columnIndexOfSequence: Int = getColumnIndexOrThrow(_stmt, "sequence")
    val _columnIndexOfUndone: Int = getColumnIndexOrThrow(_stmt, "undone")
    val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
    val _result: MutableList<EventEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(
        EventEntity(
          _stmt.getText(_columnIndexOfId),
          _stmt.getText(_columnIndexOfGameId),
          _stmt.getLong(_columnIndexOfSequence).toInt(),
          _stmt.getLong(_columnIndexOfUndone).toInt() != 0,
          _stmt.getText(_columnIndexOfPayloadJson),
        ),
      )
    }
    return _result
  }

  public companion object {
    /**
     * No type converters are needed, since every column maps directly to text, integer or boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

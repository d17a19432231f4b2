/*
 * Stores, lists and removes queued log rows in the pending_logs table, running all SQL through
 * performSuspending on the given database. Writes go through an insert adapter built once in init,
 * which binds entity fields to positional placeholders. Reads step through a prepared statement
 * and map each row back to a PendingLogEntity. Each method prepares and closes its own statement,
 * so no statement is shared between calls.
 */
package com.dordetor.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PendingLogDao_Impl(
  __db: RoomDatabase,
) : PendingLogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPendingLogEntity: EntityInsertAdapter<PendingLogEntity>
  init {
    this.__db = __db
    // Because the SQL uses INSERT OR REPLACE, an upsert with an existing id replaces the whole
    // row, including attempts and createdAtEpochMs.
    this.__insertAdapterOfPendingLogEntity = object : EntityInsertAdapter<PendingLogEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `pending_logs` (`id`,`kind`,`bodyJson`,`createdAtEpochMs`,`attempts`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PendingLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.bodyJson)
        statement.bindLong(4, entity.createdAtEpochMs)
        // The Int attempts value is bound as a Long, and pending() narrows it back with toInt().
        statement.bindLong(5, entity.attempts.toLong())
      }
    }
  }

  /**
   * The flags ask for a writable connection (not read-only) inside a transaction.
   */
  public override suspend fun upsert(log: PendingLogEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfPendingLogEntity.insert(_connection, log)
  }

  public override suspend fun pending(): List<PendingLogEntity> {
    // Rows come back oldest first; rows with equal createdAtEpochMs have no defined order among
    // themselves.
    val _sql: String = "SELECT * FROM pending_logs ORDER BY createdAtEpochMs ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once, before the loop, so the column order of SELECT *
        // does not matter; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfBodyJson: Int = getColumnIndexOrThrow(_stmt, "bodyJson")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _result: MutableList<PendingLogEntity> = mutableListOf()
        // An empty table skips the loop and returns an empty list.
        while (_stmt.step()) {
          val _item: PendingLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpBodyJson: String
          _tmpBodyJson = _stmt.getText(_columnIndexOfBodyJson)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          _item =
              PendingLogEntity(_tmpId,_tmpKind,_tmpBodyJson,_tmpCreatedAtEpochMs,_tmpAttempts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String): Unit {
    val _sql: String = "DELETE FROM pending_logs WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // An id with no matching row deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * An empty list means this DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Implements AuditLogDao against a RoomDatabase: one prepared insert adapter writes entries, and
 * both reads share readAuditLogs to turn result rows into entities. Inserts run in a write
 * transaction, and getRecent runs a one-shot read-only query. observeAuditLogs wraps the same
 * query in a flow that Room runs again whenever the audit_logs table is written, so an insert
 * through this class pushes a fresh list to observers.
 */
package com.dordetor.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AuditLogDao_Impl(
  __db: RoomDatabase,
) : AuditLogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAuditLogEntity = object : EntityInsertAdapter<AuditLogEntity>() {
      // OR ABORT makes a second entry with an existing id fail with a constraint error instead of
      // overwriting the first.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `audit_logs` (`id`,`timestampEpochMs`,`action`,`actor`,`targetId`,`summary`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.timestampEpochMs)
        statement.bindText(3, entity.action)
        statement.bindText(4, entity.actor)
        // targetId is the only nullable column, so it alone needs an explicit NULL bind.
        val _tmpTargetId: String? = entity.targetId
        if (_tmpTargetId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTargetId)
        }
        statement.bindText(6, entity.summary)
      }
    }
  }

  /**
   * Runs as a write inside a transaction, so a failed insert leaves the table unchanged.
   */
  public override suspend fun insert(entry: AuditLogEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, entry)
  }

  public override fun observeAuditLogs(limit: Int): Flow<List<AuditLogEntity>> {
    val _sql: String = "SELECT * FROM audit_logs ORDER BY timestampEpochMs DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("audit_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // LIMIT is bound as an integer; SQLite treats a negative limit as no limit, so -1 returns
        // every row.
        _stmt.bindLong(_argIndex, limit.toLong())
        readAuditLogs(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRecent(limit: Int): List<AuditLogEntity> {
    val _sql: String = "SELECT * FROM audit_logs ORDER BY timestampEpochMs DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        readAuditLogs(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Columns are found by name once, then each row is read positionally into AuditLogEntity in
   * constructor order. No rows gives an empty list, and a missing column throws before any row is
   * read.
   */
  private fun readAuditLogs(_stmt: SQLiteStatement): List<AuditLogEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTimestampEpochMs: Int = getColumnIndexOrThrow(_stmt, "timestampEpochMs")
    val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
    val _columnIndexOfActor: Int = getColumnIndexOrThrow(_stmt, "actor")
    val _columnIndexOfTargetId: Int = getColumnIndexOrThrow(_stmt, "targetId")
    val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
    val _result: MutableList<AuditLogEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(
        AuditLogEntity(
          _stmt.getText(_columnIndexOfId),
          _stmt.getLong(_columnIndexOfTimestampEpochMs),
          _stmt.getText(_columnIndexOfAction),
          _stmt.getText(_columnIndexOfActor),
          if (_stmt.isNull(_columnIndexOfTargetId)) null else _stmt.getText(_columnIndexOfTargetId),
          _stmt.getText(_columnIndexOfSummary),
        ),
      )
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

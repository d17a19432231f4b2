/*
 * Implements TeamDao on a RoomDatabase. Writes go through an upsert adapter that pairs a plain
 * INSERT with an UPDATE keyed by id, and bindTeam fills both so their first eight parameters
 * match. Reads share readTeams, which turns SQL NULL in the five nullable columns back into null.
 * observeTeams returns a flow that Room queries again after any write to teams, while the other
 * reads run once.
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

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TeamDao_Impl(
  __db: RoomDatabase,
) : TeamDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfTeamEntity: EntityUpsertAdapter<TeamEntity>
  init {
    this.__db = __db
    // A new id is inserted; an existing id is updated in place, so the players foreign key never
    // sees a delete and the team keeps its players.
    this.__upsertAdapterOfTeamEntity = EntityUpsertAdapter<TeamEntity>(object : EntityInsertAdapter<TeamEntity>() {
      // No OR clause here: a duplicate id must raise a constraint error, which is what sends the
      // upsert to the UPDATE statement instead.
      protected override fun createQuery(): String =
          "INSERT INTO `teams` (`id`,`name`,`abbreviation`,`logoUrl`,`email`,`leagueId`,`primaryColorHex`,`secondaryColorHex`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TeamEntity) {
        bindTeam(statement, entity)
      }
    }, object : EntityDeleteOrUpdateAdapter<TeamEntity>() {
      // id is set to its own value, since bindTeam fills parameter 1 with the same id used in the
      // WHERE clause.
      protected override fun createQuery(): String =
          "UPDATE `teams` SET `id` = ?,`name` = ?,`abbreviation` = ?,`logoUrl` = ?,`email` = ?,`leagueId` = ?,`primaryColorHex` = ?,`secondaryColorHex` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TeamEntity) {
        bindTeam(statement, entity)
        // Parameter 9 is the WHERE id; bindTeam covers only 1 to 8.
        statement.bindText(9, entity.id)
      }
    })
  }

  /**
   * Shared by both statements, so the column order here must match both the INSERT column list and
   * the UPDATE SET list.
   */
  private fun bindTeam(statement: SQLiteStatement, entity: TeamEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.abbreviation)
    bindNullableText(statement, 4, entity.logoUrl)
    bindNullableText(statement, 5, entity.email)
    bindNullableText(statement, 6, entity.leagueId)
    bindNullableText(statement, 7, entity.primaryColorHex)
    bindNullableText(statement, 8, entity.secondaryColorHex)
  }

  /**
   * Null Kotlin values become SQL NULL, which readTeams maps back to null via isNull.
   */
  private fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindText(index, value)
    }
  }

  /**
   * Runs in a write transaction, so the insert attempt and any fallback update commit as one step.
   */
  public override suspend fun upsert(team: TeamEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTeamEntity.upsert(_connection, team)
  }

  /**
   * Sorted by name ascending; the flow emits again after each write to teams, such as an upsert or
   * delete through this class.
   */
  public override fun observeTeams(): Flow<List<TeamEntity>> {
    val _sql: String = "SELECT * FROM teams ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("teams")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readTeams(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no team has this id; otherwise the first matching row.
   */
  public override suspend fun getTeam(id: String): TeamEntity? {
    val _sql: String = "SELECT * FROM teams WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        readTeams(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No ORDER BY, so row order is whatever SQLite returns and callers must not rely on it.
   */
  public override suspend fun getAll(): List<TeamEntity> {
    val _sql: String = "SELECT * FROM teams"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readTeams(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that does not exist changes nothing and raises no error.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM teams WHERE id = ?"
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
   * Column indexes are looked up by name once per query. The three required columns are read
   * directly, and each nullable one checks isNull first.
   */
  private fun readTeams(_stmt: SQLiteStatement): List<TeamEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
    val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfLeagueId: Int = getColumnIndexOrThrow(_stmt, "leagueId")
    val _columnIndexOfPrimaryColorHex: Int = getColumnIndexOrThrow(_stmt, "primaryColorHex")
    val _columnIndexOfSecondaryColorHex: Int = getColumnIndexOrThrow(_stmt, "secondaryColorHex")
    val _result: MutableList<TeamEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(
        TeamEntity(
          _stmt.getText(_columnIndexOfId),
          _stmt.getText(_columnIndexOfName),
          _stmt.getText(_columnIndexOfAbbreviation),
          if (_stmt.isNull(_columnIndexOfLogoUrl)) null else _stmt.getText(_columnIndexOfLogoUrl),
          if (_stmt.isNull(_columnIndexOfEmail)) null else _stmt.getText(_columnIndexOfEmail),
          if (_stmt.isNull(_columnIndexOfLeagueId)) null else _stmt.getText(_columnIndexOfLeagueId),
          if (_stmt.isNull(_columnIndexOfPrimaryColorHex)) null else _stmt.getText(_columnIndexOfPrimaryColorHex),
          if (_stmt.isNull(_columnIndexOfSecondaryColorHex)) null else _stmt.getText(_columnIndexOfSecondaryColorHex),
        ),
      )
    }
    return _result
  }

  public companion object {
    /**
     * All columns are plain text, so no type converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

package com.dordetor.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PlayerDao_Impl(
  __db: RoomDatabase,
) : PlayerDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPlayerEntity: EntityInsertAdapter<PlayerEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPlayerEntity = object : EntityInsertAdapter<PlayerEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `players` (`id`,`teamId`,`number`,`name`,`position`,`memberId`,`safeSportVerified`,`rosterStatus`,`isStartingGoalie`,`photoUrl`,`email`,`phone`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlayerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.teamId)
        statement.bindLong(3, entity.number.toLong())
        statement.bindText(4, entity.name)
        statement.bindText(5, entity.position)
        val _tmpMemberId: String? = entity.memberId
        if (_tmpMemberId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpMemberId)
        }
        val _tmp: Int = if (entity.safeSportVerified) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.rosterStatus)
        val _tmp_1: Int = if (entity.isStartingGoalie) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPhotoUrl)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpEmail)
        }
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPhone)
        }
      }
    }
  }

  public override suspend fun upsert(player: PlayerEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfPlayerEntity.insert(_connection, player)
  }

  public override fun observeRoster(teamId: String): Flow<List<PlayerEntity>> {
    val _sql: String = "SELECT * FROM players WHERE teamId = ? ORDER BY number IS NULL, number, name"
    return createFlow(__db, false, arrayOf("players")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, teamId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "memberId")
        val _columnIndexOfSafeSportVerified: Int = getColumnIndexOrThrow(_stmt, "safeSportVerified")
        val _columnIndexOfRosterStatus: Int = getColumnIndexOrThrow(_stmt, "rosterStatus")
        val _columnIndexOfIsStartingGoalie: Int = getColumnIndexOrThrow(_stmt, "isStartingGoalie")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: MutableList<PlayerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlayerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTeamId: String
          _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: String
          _tmpPosition = _stmt.getText(_columnIndexOfPosition)
          val _tmpMemberId: String?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          }
          val _tmpSafeSportVerified: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSafeSportVerified).toInt()
          _tmpSafeSportVerified = _tmp != 0
          val _tmpRosterStatus: String
          _tmpRosterStatus = _stmt.getText(_columnIndexOfRosterStatus)
          val _tmpIsStartingGoalie: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsStartingGoalie).toInt()
          _tmpIsStartingGoalie = _tmp_1 != 0
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          _item =
              PlayerEntity(_tmpId,_tmpTeamId,_tmpNumber,_tmpName,_tmpPosition,_tmpMemberId,_tmpSafeSportVerified,_tmpRosterStatus,_tmpIsStartingGoalie,_tmpPhotoUrl,_tmpEmail,_tmpPhone)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun roster(teamId: String): List<PlayerEntity> {
    val _sql: String = "SELECT * FROM players WHERE teamId = ? ORDER BY number IS NULL, number, name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, teamId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "memberId")
        val _columnIndexOfSafeSportVerified: Int = getColumnIndexOrThrow(_stmt, "safeSportVerified")
        val _columnIndexOfRosterStatus: Int = getColumnIndexOrThrow(_stmt, "rosterStatus")
        val _columnIndexOfIsStartingGoalie: Int = getColumnIndexOrThrow(_stmt, "isStartingGoalie")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: MutableList<PlayerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlayerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTeamId: String
          _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: String
          _tmpPosition = _stmt.getText(_columnIndexOfPosition)
          val _tmpMemberId: String?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          }
          val _tmpSafeSportVerified: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSafeSportVerified).toInt()
          _tmpSafeSportVerified = _tmp != 0
          val _tmpRosterStatus: String
          _tmpRosterStatus = _stmt.getText(_columnIndexOfRosterStatus)
          val _tmpIsStartingGoalie: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsStartingGoalie).toInt()
          _tmpIsStartingGoalie = _tmp_1 != 0
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          _item =
              PlayerEntity(_tmpId,_tmpTeamId,_tmpNumber,_tmpName,_tmpPosition,_tmpMemberId,_tmpSafeSportVerified,_tmpRosterStatus,_tmpIsStartingGoalie,_tmpPhotoUrl,_tmpEmail,_tmpPhone)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<PlayerEntity> {
    val _sql: String = "SELECT * FROM players ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "memberId")
        val _columnIndexOfSafeSportVerified: Int = getColumnIndexOrThrow(_stmt, "safeSportVerified")
        val _columnIndexOfRosterStatus: Int = getColumnIndexOrThrow(_stmt, "rosterStatus")
        val _columnIndexOfIsStartingGoalie: Int = getColumnIndexOrThrow(_stmt, "isStartingGoalie")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: MutableList<PlayerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlayerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTeamId: String
          _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: String
          _tmpPosition = _stmt.getText(_columnIndexOfPosition)
          val _tmpMemberId: String?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          }
          val _tmpSafeSportVerified: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSafeSportVerified).toInt()
          _tmpSafeSportVerified = _tmp != 0
          val _tmpRosterStatus: String
          _tmpRosterStatus = _stmt.getText(_columnIndexOfRosterStatus)
          val _tmpIsStartingGoalie: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsStartingGoalie).toInt()
          _tmpIsStartingGoalie = _tmp_1 != 0
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          _item =
              PlayerEntity(_tmpId,_tmpTeamId,_tmpNumber,_tmpName,_tmpPosition,_tmpMemberId,_tmpSafeSportVerified,_tmpRosterStatus,_tmpIsStartingGoalie,_tmpPhotoUrl,_tmpEmail,_tmpPhone)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String): Unit {
    val _sql: String = "DELETE FROM players WHERE id = ?"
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

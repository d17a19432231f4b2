/*
 * Declares the Room database over seven entity tables and exposes seven DAO accessors, whose
 * implementations Room generates, such as GameRsvpDao_Impl for RSVPs.
 */
package com.dordetor.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Changing any listed entity's columns or keys requires raising version; exportSchema false means
 * no schema file is written.
 */
@Database(
    entities = [
        TeamEntity::class,
        PlayerEntity::class,
        GameEntity::class,
        EventEntity::class,
        PendingLogEntity::class,
        GameRsvpEntity::class,         // per-player, per-game RSVP status
        AuditLogEntity::class,
    ],
    version = 10,
    exportSchema = false,
)
abstract class DordeTorDatabase : RoomDatabase() {
    abstract fun playerDao(): PlayerDao
    abstract fun teamDao(): TeamDao
    abstract fun eventDao(): EventDao
    abstract fun gameDao(): GameDao
    abstract fun auditLogDao(): AuditLogDao
    abstract fun pendingLogDao(): PendingLogDao
    abstract fun rsvpDao(): GameRsvpDao
}

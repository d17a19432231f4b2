package com.dordetor

import android.content.Context
import android.util.Log
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * RoomDatabase.Callback that backs up the DB file.
 *
 * Runs on every open (2.5s after open). A copy is only made when no backup
 * of the same DB version was made within the last 12 hours. Only the three
 * newest backups are kept.
 */
class PreMigrationBackupCallback(
    private val context: Context,
    private val scope: CoroutineScope
) : RoomDatabase.Callback() {

    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)
        // Read here, while the handle is open; the launched copy runs later, and 0 falls back to
        // reading the file header.
        val version = runCatching { db.version }.getOrDefault(0)
        scope.launch {
            // Waits 2.5 s after open before copying.
            delay(2500)
            runCatching {
                // Holds the write lock so the main file and WAL are copied from the same moment.
                db.beginTransaction()
                try {
                    backupDatabase(version)
                } finally {
                    db.endTransaction()
                }
            }
        }
    }

    private fun backupDatabase(dbVersion: Int) {
        val dbFile = context.getDatabasePath("dordetor.db")
        if (!dbFile.exists()) return

        val backupDir = File(context.filesDir, "db_backups").also { it.mkdirs() }

        val effectiveVersion = if (dbVersion > 0) dbVersion else getDbVersion()
        val prefix = "dordetor_v${effectiveVersion}_"
        val now = System.currentTimeMillis()
        // 43_200_000 ms is 12 hours; only backups whose name carries this version prefix count.
        val hasRecentSameVersionBackup = (backupDir.listFiles { f ->
            f.name.startsWith(prefix) && f.name.endsWith(".db")
        } ?: emptyArray<File>()).any { now - it.lastModified() < 43_200_000L }

        if (hasRecentSameVersionBackup) return

        // Names have one-second granularity, so two copies within a second overwrite one another.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date(now))
        val backupFile = File(backupDir, "${prefix}${timestamp}.db")
        dbFile.copyTo(backupFile, overwrite = true)
        // Sidecar files are copied so writes still held in the WAL stay with the backup.
        File(dbFile.path + "-wal").let { if (it.exists()) it.copyTo(File(backupFile.path + "-wal"), overwrite = true) }
        File(dbFile.path + "-shm").let { if (it.exists()) it.copyTo(File(backupFile.path + "-shm"), overwrite = true) }

        (backupDir.listFiles { f -> f.name.startsWith("dordetor_") && f.name.endsWith(".db") }
            ?: emptyArray<File>())
            .sortedByDescending { it.lastModified() }
            .drop(3)
            .forEach { old ->
                old.delete()
                // Pruning covers every version and keeps the three newest by modification time;
                // sidecars go with each removed copy.
                File(old.path + "-wal").delete()
                File(old.path + "-shm").delete()
            }

        Log.i("DbBackup", "Pre-migration backup: ${backupFile.name} (${dbFile.length() / 1024}KB)")
    }

    // Reads the user_version field at offset 60 of the SQLite file header.
    private fun getDbVersion(): Int = runCatching {
        val file = context.getDatabasePath("dordetor.db")
        if (!file.exists()) {
            0
        } else {
            val raf = RandomAccessFile(file, "r")
            // user_version is a big-endian 4-byte integer, matching readInt.
            raf.seek(60)
            val version = raf.readInt()
            raf.close()
            version
        }
    }.getOrDefault(0)
}

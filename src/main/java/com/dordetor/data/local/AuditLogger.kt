package com.dordetor.data.local

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lightweight helper for writing audit entries.
 * [record] launches the write on [scope] (Dispatchers.IO by default) so callers never block;
 * [recordImmediate] suspends until the write has finished.
 */
class AuditLogger(
    private val dao: AuditLogDao,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {
    fun record(
        action: String,
        actor: String = "LOCAL_USER",
        summary: String,
        targetId: String? = null
    ) {
        // Returns before the insert runs; the timestamp is read inside the coroutine, so it
        // reflects write time, not call time.
        scope.launch {
            runCatching {
                // Each call gets a fresh random UUID, so identical repeated calls produce separate
                // entries.
                dao.insert(
                    AuditLogEntity(
                        id = UUID.randomUUID().toString(),
                        timestampEpochMs = System.currentTimeMillis(),
                        action = action,
                        actor = actor,
                        targetId = targetId,
                        summary = summary
                    )
                )
            }
            // Audit failures must never surface to the caller
        }
    }

    /**
     * Returns only after the insert completes or fails; the caller cannot tell which.
     */
    suspend fun recordImmediate(
        action: String,
        actor: String = "LOCAL_USER",
        summary: String,
        targetId: String? = null
    ) {
        // Failures are swallowed here as well
        kotlin.runCatching {
            dao.insert(
                AuditLogEntity(
                    id = UUID.randomUUID().toString(),
                    timestampEpochMs = System.currentTimeMillis(),
                    action = action,
                    actor = actor,
                    targetId = targetId,
                    summary = summary
                )
            )
        }
    }
}

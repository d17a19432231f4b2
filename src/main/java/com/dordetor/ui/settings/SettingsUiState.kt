/*
 * Holds every piece of settings state in one immutable snapshot, grouping form text, account and
 * role flags, dialog visibility, audit entries, layout preferences and webhook and HCR integration
 * fields.
 */
package com.dordetor.ui.settings

import com.dordetor.data.local.AuditLogEntity
import com.dordetor.data.remote.LiveLayoutPreferences

/**
 * Every property has a default, so a no-argument constructor yields a starting state: signedInAs
 * null, isPublicUser true with the admin, IT and league flags false, role "Player", a 15-minute
 * idle timeout, and cloud sync and HCR sandbox on. As a data class, updates go through copy, which
 * keeps unchanged fields, and equals compares whole snapshots. The nullable status fields keep
 * null distinct from an empty string.
 */
data class SettingsUiState(
    val baseUrl: String = "",
    val token: String = "",
    val email: String = "",
    val password: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    val title: String = "",
    val selectedRole: String = "Player",
    val displayName: String = "",
    val signedInAs: String? = null,
    val roles: String = "",
    val isAppAdmin: Boolean = false,
    val isIT: Boolean = false,
    val hasLeagueAccess: Boolean = false,
    val isPublicUser: Boolean = true,
    val preferredLeague: String = "All",
    val themeMode: String = "dark",
    val status: String? = null,
    val saved: Boolean = false,
    val acceptWaiver: Boolean = false,
    val acceptPrivacyPolicy: Boolean = false,
    val privacyConsentGiven: Boolean = false,
    val telemetryEnabled: Boolean = false,
    val showPrivacyPolicyDialog: Boolean = false,
    val cloudSyncEnabled: Boolean = true,
    val idleTimeoutMinutes: Int = 15,
    val sessionPin: String = "",
    val auditLogs: List<AuditLogEntity> = emptyList(),
    val showWipeConfirmDialog: Boolean = false,
    val showDeleteAccountDialog: Boolean = false,
    val liveLayout: LiveLayoutPreferences = LiveLayoutPreferences(),
    val showCustomLayoutDialog: Boolean = false,
    val webhookEnabled: Boolean = false,
    val webhookUrl: String = "",
    val webhookSecret: String = "",
    val sandboxModeEnabled: Boolean = false,
    val webhookStatus: String? = null,
    val photoUri: String = "",
    val hcrAssociationId: String = "HC-MHA-1001",
    val hcrSeasonId: String = "2026-2027",
    val hcrApiKey: String = "",
    val hcrSandboxMode: Boolean = true,
    val hcrStatus: String? = null,
)

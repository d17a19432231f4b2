/*
 * Holds the app's privacy policy as fixed in-memory data. Three compile-time string constants
 * identify the policy version, its effective date and where the full text is published, and
 * SECTIONS carries the readable text as five PrivacySection entries. Each entry pairs a title and
 * one-line summary with a list of detail strings, kept in display order, so a screen can render
 * the list as given. Nothing here reads or changes state, so every caller sees the same values.
 */
package com.dordetor.domain.model

/**
 * Declared as an object, so there is one shared instance, and SECTIONS is built once when the
 * object is first accessed.
 */
object PrivacyPolicy {
    /**
     * Plain display text rather than a date type, and nothing here parses it.
     */
    const val EFFECTIVE_DATE = "September 2026"
    /**
     * As a const val this string is inlined at each use site at compile time, so code compiled
     * against an older value keeps that value until it is rebuilt.
     */
    const val POLICY_VERSION = "2026.1"
    const val PRIVACY_POLICY_URL = "https://dordetor.example/score/privacy"

    /**
     * Titles carry their own "1." to "5." prefixes, so inserting or reordering sections means
     * renumbering the title strings by hand.
     */
    val SECTIONS = listOf(
        PrivacySection(
            title = "1. Information We Collect",
            summary = "DordeTor collects only the operational data needed to score hockey games, manage team rosters, and generate official scoresheets.",
            details = listOf(
                "Player Information: Names, jersey numbers, positions, and optional contact info (email/phone) provided by team managers.",
                "Game & Event Data: Scores, shots, penalties, faceoffs, goaltender statistics, and digital signatures.",
                "Account Credentials: Email address and authentication tokens for league scorekeepers, managers, and officials.",
                "Device & Diagnostic Data: Optional anonymized crash traces, strictly when enabled by the user."
            )
        ),
        PrivacySection(
            title = "2. Data Storage & Encryption at Rest",
            summary = "Your hockey data belongs to your league. Local data is encrypted directly on your device using hardware-backed cryptographic keys.",
            details = listOf(
                "Local Storage: All games, rosters, and credentials stored on this device are encrypted at rest using AES-256 (SQLCipher) backed by Android Keystore.",
                "Offline-First: DordeTor works 100% offline. No game data leaves your tablet or phone unless cloud synchronization is explicitly enabled."
            )
        ),
        PrivacySection(
            title = "3. Cloud Synchronization & Data in Transit",
            summary = "When connected to a league server, communications are encrypted using modern Transport Layer Security (TLS 1.2+).",
            details = listOf(
                "Encrypted Transit: All network synchronization utilizes HTTPS with strict TLS 1.2 and TLS 1.3 standards.",
                "Restricted Endpoints: Network traffic is restricted strictly to authorized league domains and verified Google/Firebase APIs."
            )
        ),
        PrivacySection(
            title = "4. Third-Party Services & Telemetry",
            summary = "DordeTor respects user privacy and disables background tracking and non-essential telemetry by default.",
            details = listOf(
                "Telemetry Disabled by Default: Advertising trackers, third-party analytics, and background tracking are turned off.",
                "Diagnostic Logs: Optional crash reports and performance diagnostics are sent only if you explicitly opt in under Settings."
            )
        ),
        PrivacySection(
            title = "5. User Rights & Data Deletion",
            summary = "In compliance with GDPR, CCPA, and privacy regulations worldwide, you have full ownership and control of your data.",
            details = listOf(
                "Right to Access & Export: You can export complete game sheets and rosters to standard formats (PDF, CSV, Excel) at any time.",
                "Right to Erasure: You may delete individual games, rosters, or wipe all locally cached league data from the Settings menu.",
                "Consent Revocation: You may revoke consent for personal data processing or diagnostic telemetry at any time."
            )
        )
    )
}

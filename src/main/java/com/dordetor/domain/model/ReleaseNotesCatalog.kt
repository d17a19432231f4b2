/*
 * Holds a fixed catalog of release notes that the rest of the app can read through the single
 * property ALL. Each release is a ReleaseNoteItem built with named arguments: build number,
 * version, date, title, tagline and a list of highlights. Each highlight is a ReleaseHighlightItem
 * made from two positional strings, a short heading and a one-sentence description. Nothing here
 * filters, sorts or checks the entries, so any change to the notes is an edit to the literal list
 * itself.
 */
package com.dordetor.domain.model

/**
 * A Kotlin object has a single instance, so ALL is built once, the first time ReleaseNotesCatalog
 * is touched, and every caller shares that same list. Each entry is a plain constructor call with
 * literal arguments, so building the list does no I/O or parsing. A date string in an odd format
 * would not fail here, because releaseDate is stored exactly as written.
 */
object ReleaseNotesCatalog {
    /**
     * The list keeps the order it is written in, newest release first, with buildNumber strictly
     * falling from 36 down to 1. Build numbers skip some values, for example 36, 35, 30, 26, so
     * they are not positions in the list. Several entries share one releaseDate string, so sorting
     * by date alone would not give a unique order, while buildNumber is unique in this list. Only
     * the first entry sets isCurrent = true. Builds 35 to 10 pass false explicitly. Builds 9 to 1
     * leave isCurrent out and take whatever default ReleaseNoteItem declares. Each release has
     * between three and six highlights.
     */
    val ALL = listOf(
        ReleaseNoteItem(
            buildNumber = 36,
            version = "v0.10.0",
            releaseDate = "2026-09-30",
            title = "Scorekeeper 3×3 Scoring Grid & Dedicated Full-Screen Edit Flow",
            tagline = "Scorekeeper 3-row scoring grid (Goals, Penalties, Shots), direct Home/Visitor columns without active-team toggles, inline shot counters with default add (+), central ↑ EDIT anchor, full-screen event timeline, itemized goal editor, and 1-tap goalie/roster quick-actions.",
            highlights = listOf(
                ReleaseHighlightItem("3×3 Scoring Grid", "Dedicated Home (left) and Visitor (right) columns with 1-tap Goal, Penalty, and Shot buttons, eliminating accidental misattribution and active-team toggles."),
                ReleaseHighlightItem("Central ↑ EDIT Anchor", "Prominent central edit button directly between team shot counters opening the full-screen game timeline for panic-free clock and score adjustments."),
                ReleaseHighlightItem("Full-Screen Event Editor", "Replaced nested alert dialogs with a full-screen event timeline and itemized goal summary carousel (< Goal Summary >) with inline row edits for Time, Scorer, and Assists."),
                ReleaseHighlightItem("Inline Shot Decrements", "Added high-visibility red [-] decrement button appearing inline whenever shots > 0 for quick single-tap shot count adjustments."),
                ReleaseHighlightItem("Goalie & Roster Actions", "Direct 1-tap 'CHANGE GOALIE' (shield) and 'EDIT ROSTER' (person) rows under team columns for immediate in-game substitutions."),
                ReleaseHighlightItem("Scorekeeper Utilities Dock", "Streamlined bottom utility strip with Voice Scoring (🎙️), Arena Horn (🚨), Buzzer (🔔), and overflow drawer for Timeouts, Faceoffs, and Penalty Shots.")
            ),
            isCurrent = true
        ),
        ReleaseNoteItem(
            buildNumber = 35,
            version = "v0.09.5",
            releaseDate = "2026-09-28",
            title = "Performance Engine, WAL SQLite & Sub-Second Hydration",
            tagline = "Optimistic UI publishing, SQLCipher hardware key caching, isolated 10Hz clock ticks, Compose stability configuration, and async HomeViewModel hydration.",
            highlights = listOf(
                ReleaseHighlightItem("Optimistic UI Publishing", "Eliminated tap latency on scoring controls with immediate in-memory UI updates backed by background incremental Room I/O."),
                ReleaseHighlightItem("Clock Thread Isolation", "Decoupled 10Hz clock render ticks from database mutex locks, preventing UI frame drops during high-frequency clock operations."),
                ReleaseHighlightItem("Database & Key Caching", "Pre-cached SQLCipher encryption keys and enabled WAL SQLite journaling for fast concurrent database access."),
                ReleaseHighlightItem("Compose Optimization", "Configured Compose compiler stability rules to skip unnecessary recompositions across scoreboard components.")
            ),
            isCurrent = false
        ),
        ReleaseNoteItem(
            buildNumber = 30,
            version = "v0.08.0",
            releaseDate = "2026-09-26",
            title = "Birthday Jumbotron & Fire TV Celebration Loop",
            tagline = "Arena TV scoreboard birthday wish animations, synthesized stadium organ Happy Birthday audio, and 60fps canvas particle celebration loop.",
            highlights = listOf(
                ReleaseHighlightItem("Birthday Jumbotron", "Full-screen birthday celebration graphics on Fire TV and arena displays triggered via remote Menu hotkey or app."),
                ReleaseHighlightItem("Stadium Organ Synth", "Custom real-time synthesized stadium organ playing 'Happy Birthday' during the jumbotron celebration."),
                ReleaseHighlightItem("60 FPS Canvas", "Hardware-accelerated particle confetti and spotlight animation loop for arena video displays.")
            ),
            isCurrent = false
        ),
        ReleaseNoteItem(
            buildNumber = 26,
            version = "v0.07.1",
            releaseDate = "2026-09-24",
            title = "Scoreboard Ad Rotator & Voice Scoring HUD",
            tagline = "4-slot rotating arena sponsor banners, 8-second animated goal celebrations, and real-time speech scoring HUD.",
            highlights = listOf(
                ReleaseHighlightItem("Sponsor Ad Rotator", "Configurable 4-slot carousel for local rink sponsor banners during game breaks and intermissions."),
                ReleaseHighlightItem("Goal Celebrations", "High-energy 8-second TV scoreboard goal graphic with flashing arena strobes and siren effects."),
                ReleaseHighlightItem("Voice HUD", "Floating voice recognition HUD with instant auditory feedback for hands-free penalty and goal logging.")
            ),
            isCurrent = false
        ),
        ReleaseNoteItem(
            buildNumber = 25,
            version = "v0.07.0",
            releaseDate = "2026-09-23",
            title = "NHL Broadcast Obsidian Theme & LAN Fire TV Sync",
            tagline = "Deep dark obsidian broadcast playfield, local Wi-Fi UDP/HTTP Fire TV scoreboard sync, and high-contrast amber/blue indicators.",
            highlights = listOf(
                ReleaseHighlightItem("Obsidian Broadcast UI", "Ergonomic dark obsidian theme (#0B101B) engineered specifically for dim penalty box and scorekeeper booth lighting."),
                ReleaseHighlightItem("LAN Fire TV Sync", "Zero-config local network discovery syncing tablet game state directly to Fire TV scoreboards without cloud latency."),
                ReleaseHighlightItem("High-Contrast Controls", "Amber, emerald, and ice blue indicators ensuring clear visibility through thick protective rink glass.")
            ),
            isCurrent = false
        ),
        ReleaseNoteItem(
            buildNumber = 22,
            version = "v0.05.0",
            releaseDate = "2026-09-21",
            title = "Tactile Scoring Controls & Ergonomic Layout",
            tagline = "Cyber-tactile glass buttons, dedicated SOG and extra attacker rows, and streamlined team layout.",
            highlights = listOf(
                ReleaseHighlightItem("Cyber-Tactile Glass", "Tactile feedback buttons with enhanced touch targets designed for gloved finger operation."),
                ReleaseHighlightItem("Dedicated SOG Rows", "Independent Shot on Goal tracking rows preventing accidental goal triggers."),
                ReleaseHighlightItem("Streamlined Team Names", "Single-line high-visibility team name headers with custom club jerseys.")
            ),
            isCurrent = false
        ),
        ReleaseNoteItem(
            buildNumber = 21,
            version = "v0.04.0",
            releaseDate = "2026-09-20",
            title = "Spare Marketplace, Locker Duties & Spectator Gamecast",
            tagline = "Community spare player marketplace, locker room cleanup/beer schedule management, and public spectator gamecast.",
            highlights = listOf(
                ReleaseHighlightItem("Spare Marketplace", "In-app marketplace for teams to broadcast open roster spots and for spare players to claim game invitations."),
                ReleaseHighlightItem("Locker Room Duties", "Automated rotation schedule tracking team beverage, room cleanup, and jersey laundry responsibilities."),
                ReleaseHighlightItem("Live Spectator Gamecast", "Public web and mobile view allowing parents, scouts, and fans to follow real-time shot charts and period commentary.")
            ),
            isCurrent = false
        ),
        ReleaseNoteItem(
            buildNumber = 19,
            version = "v0.03.2",
            releaseDate = "2026-09-20",
            title = "Hockey Canada Rules Core Suite & Tournament Playoff Series",
            tagline = "Goalie pull extra attacker toggle, dedicated penalty shot modal, coincidental minors automation, official 3-copy PDF game sheets with vector canvas signatures, cross-game suspension carryover alerts, playoff series management, OBS transparent chromakey broadcast overlay, and team goal horn synthesizers.",
            highlights = listOf(
                ReleaseHighlightItem("Hockey Canada Rules", "1-tap Goalie Pull / 6-on-5 extra attacker toggle, auto-tagging empty net goals, TOI accumulation pause, Rule 4.9 penalty shot modal, and automated coincidental minor offsetting."),
                ReleaseHighlightItem("Official PDF & Signatures", "Standard 3-copy carbonless PDF export (White League Copy, Canary Home Copy, Pink Visiting Copy) with vector canvas ink paths and Brevo SMTP auto-email dispatch."),
                ReleaseHighlightItem("Disciplinary Pipeline", "Automated Game Misconduct and Match penalty carryover tracking computing multi-game progressive bans with upcoming game lockout badges."),
                ReleaseHighlightItem("Playoff Series Engine", "Best-of-3 / Best-of-5 elimination series management with home-ice advantage rotation, clinching auto-advance, and game drafts."),
                ReleaseHighlightItem("Broadcast & Audio Suite", "OBS / HDMI transparent and chromakey green scorebug overlay, team-customized audio goal horns (Classic, Foghorn, Brass, Siren), and player career stat profiles with shot zone heat maps.")
            ),
            isCurrent = false
        ),
        ReleaseNoteItem(
            buildNumber = 12,
            version = "v0.02.1",
            releaseDate = "2026-09-18",
            title = "Comprehensive Security Hardening & Privacy Architecture",
            tagline = "Hardware-backed encryption at rest with SQLCipher, OWASP MASVS compliance, short-lived tokens, idle auto-lock, and offline-first data portability.",
            highlights = listOf(
                ReleaseHighlightItem("Security at Rest", "SQLCipher 256-bit AES encryption with Android Keystore hardware keys and automatic plaintext database migration."),
                ReleaseHighlightItem("Privacy & Consent", "Full GDPR/CCPA privacy policy modal, explicit consent gating, JSON data export, and complete local erasure."),
                ReleaseHighlightItem("Transport & Auth", "Enforced TLS 1.2+ minimum, disabled cleartext, short-lived JWTs, server logout revocation, and disabled background SDK telemetry."),
                ReleaseHighlightItem("Operation Hardening", "Idle session auto-lock with PIN/biometric verification, immutable local audit trail, and input sanitization against XSS/SQLi."),
                ReleaseHighlightItem("Verification & SAST", "Automated OWASP MASVS static security analysis and strict least-privilege Firestore rules.")
            ),
            isCurrent = false
        ),
        ReleaseNoteItem(
            buildNumber = 10,
            version = "v0.01.0",
            releaseDate = "2026-09-14",
            title = "Uniform Branding & Fast Splash",
            tagline = "Unified ice blue UI identity across app & web, instant 450ms splash screen, and server roster synchronization.",
            highlights = listOf(
                ReleaseHighlightItem("Branding", "Unified ice blue (#7BD0FF / #0084DE) theme matching across adaptive app icon, web favicon, and status bars."),
                ReleaseHighlightItem("Performance", "Fast AndroidX splash transition reduced to 450ms with smooth fade-out and slide-up."),
                ReleaseHighlightItem("Cloud Sync", "Server-side team and player deletion endpoints with bi-directional synchronization from local Room DB."),
                ReleaseHighlightItem("Data Cleanliness", "Cleaned up orphaned local files and automated dead code removals.")
            ),
            isCurrent = false
        ),
        ReleaseNoteItem(
            buildNumber = 9,
            version = "v0.00.9",
            releaseDate = "2026-09-14",
            title = "Streamlined League Setup Wizard",
            tagline = "Guided 3-step setup flow for creating leagues with pre-selected team counts, custom logos, and player photos.",
            highlights = listOf(
                ReleaseHighlightItem("League Ops", "New 3-step wizard with upfront team count limit and validation."),
                ReleaseHighlightItem("Media Uploads", "Support for uploading league logos, team jerseys, and player photos."),
                ReleaseHighlightItem("UX", "Simplified commissioner onboarding with 1-tap template leagues.")
            )
        ),
        ReleaseNoteItem(
            buildNumber = 8,
            version = "v0.00.8",
            releaseDate = "2026-09-14",
            title = "TV Scoreboard & Multi-Rink Scheduler",
            tagline = "Full-screen TV scoreboard over HDMI / USB-C, multi-rink ice schedule balancing, and league ops security scoping.",
            highlights = listOf(
                ReleaseHighlightItem("Hardware", "Dedicated TV scoreboard presentation mode (/tv) for arena HDMI and USB-C displays."),
                ReleaseHighlightItem("Scheduler", "Multi-rink schedule generator balancing Frank Crane, McNabb, NIC 1, and NIC 2 rinks."),
                ReleaseHighlightItem("Security", "Strict league ops role permissions locking down scoring, clock, and announcements to authorized staff.")
            )
        ),
        ReleaseNoteItem(
            buildNumber = 7,
            version = "v0.00.7",
            releaseDate = "2026-09-14",
            title = "Automated Season Scheduler & Push Alerts",
            tagline = "Berger round-robin scheduling algorithm, Brevo SMTP scoresheet emailing, and FCM live score push alerts.",
            highlights = listOf(
                ReleaseHighlightItem("Scheduler", "Automated Berger table round-robin season generator with home/away equity."),
                ReleaseHighlightItem("Emailing", "Automated Brevo SMTP scoresheet delivery sending official PDF sheets directly to team coaches."),
                ReleaseHighlightItem("Push", "Firebase Cloud Messaging (FCM) live push alerts for goal alerts and game starts.")
            )
        ),
        ReleaseNoteItem(
            buildNumber = 6,
            version = "v0.00.6",
            releaseDate = "2026-09-13",
            title = "Web Showcase Homepage & Downloads",
            tagline = "Public portal showcase with interactive live board, app screenshot gallery, and direct APK download.",
            highlights = listOf(
                ReleaseHighlightItem("Web Portal", "Modern landing page with live scoreboard, feature highlights, and pricing plans."),
                ReleaseHighlightItem("Downloads", "Direct APK download links for arena tablet side-loading (/downloads/dordetor.apk)."),
                ReleaseHighlightItem("Subfolder Deploy", "Clean IIS reverse-proxy subfolder deployment support under /score.")
            )
        ),
        ReleaseNoteItem(
            buildNumber = 5,
            version = "v0.00.5",
            releaseDate = "2026-09-13",
            title = "Genuine Google Sign-In & Security",
            tagline = "Native Android Credential Manager Google Sign-In and automated commissioner bootstrap.",
            highlights = listOf(
                ReleaseHighlightItem("Auth", "Seamless Google 1-tap sign-in with Credential Manager API on Android."),
                ReleaseHighlightItem("Identity", "ASP.NET Core Identity auto-promoting first registered account to LeagueAdmin."),
                ReleaseHighlightItem("Security", "Hardcoded admin credentials completely purged from mobile codebase.")
            )
        ),
        ReleaseNoteItem(
            buildNumber = 4,
            version = "v0.00.4",
            releaseDate = "2026-09-13",
            title = "Player Availability & RSVP Tracking",
            tagline = "Real-time game RSVP tracking, coach headcount dashboard, and public tournament microsite.",
            highlights = listOf(
                ReleaseHighlightItem("RSVP", "Player game attendance tracking with 4 statuses: In, Out, Injured, and Suspended."),
                ReleaseHighlightItem("Alerts", "Zero-goalie warning banner for team coaches prior to puck drop."),
                ReleaseHighlightItem("Tournaments", "Public tournament bracket explorer on web portal with offline bracket progression.")
            )
        ),
        ReleaseNoteItem(
            buildNumber = 3,
            version = "v0.00.3",
            releaseDate = "2026-09-13",
            title = "Compliance Suite & Live Commentary",
            tagline = "USA Hockey / Hockey Canada compliance, incident reporting, and live speech commentary ticker.",
            highlights = listOf(
                ReleaseHighlightItem("Compliance", "Discipline tracker, official referee incident reporting, and affiliate player (AP) check-in."),
                ReleaseHighlightItem("Rosters", "1-T / HCR CSV and JSON roster import parser."),
                ReleaseHighlightItem("Commentary", "Real-time play-by-play broadcast ticker with Text-to-Speech (TTS) audio.")
            )
        ),
        ReleaseNoteItem(
            buildNumber = 2,
            version = "v0.00.2",
            releaseDate = "2026-09-12",
            title = "Digital Pen Signatures & Shot Analytics",
            tagline = "Official referee and coach digital signatures, rink shot heatmaps, and role authority.",
            highlights = listOf(
                ReleaseHighlightItem("Scoresheets", "Digital stylus/pen sign-off pad for referees and coaches with audit timestamp."),
                ReleaseHighlightItem("Analytics", "Shot zone rink heatmaps tracking high-danger slot opportunities and goalie save percentages."),
                ReleaseHighlightItem("Permissions", "Fine-grained permissions for President, Vice President, Treasurer, and Coaches.")
            )
        ),
        ReleaseNoteItem(
            buildNumber = 1,
            version = "v0.00.1",
            releaseDate = "2026-09-11",
            title = "Offline-First Arena Scorekeeper Engine",
            tagline = "Foundational tablet scoring engine with official stop-time clock, penalty stacking, and Room sync.",
            highlights = listOf(
                ReleaseHighlightItem("Engine", "Official stop-time clock with automatic period transitions and least-time-remaining penalty washes."),
                ReleaseHighlightItem("Offline", "100% offline-first operation with append-only Room SQLite persistence."),
                ReleaseHighlightItem("Sync", "Automatic background sync to DordeTor server once network connectivity is restored.")
            )
        )
    )
}

/*
 * Lists three sheet copy kinds: league official, home team, visiting team.
 */
package com.dordetor.ui.sheet

enum class SheetCopyType { LEAGUE_OFFICIAL, HOME_TEAM, VISITING_TEAM }

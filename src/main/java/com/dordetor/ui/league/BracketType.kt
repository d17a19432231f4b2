/*
 * The two bracket kinds, with no data or behavior attached.
 */
package com.dordetor.ui.league

enum class BracketType { SINGLE, DOUBLE }

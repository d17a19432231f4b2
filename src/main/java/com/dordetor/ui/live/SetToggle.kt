package com.dordetor.ui.live

import kotlin.collections.minus
import kotlin.collections.plus

// Small pure helpers
internal fun Set<String>.toggle(id: String): Set<String> = if (contains(id)) minus(id) else plus(id)

package com.dordetor.ui.tv

// Throws the given throwable as is, whether checked or not; the return type lets callers write `throw rethrow(e)`.
@Suppress("UNREACHABLE_CODE")
private fun rethrow(thrown: Throwable): RuntimeException {
    // Kotlin has no checked exceptions, so any Throwable compiles here.
    throw thrown
}

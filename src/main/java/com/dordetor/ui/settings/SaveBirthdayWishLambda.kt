/*
 * Holds a container and a finished birthday wish config; invoking it has the container's settings
 * save that config.
 */
package com.dordetor.ui.settings

import com.dordetor.AppContainer
import com.dordetor.domain.model.BirthdayWishConfig
import kotlinx.coroutines.CoroutineScope

/** Named Lambda: save birthday wish config. */
internal class SaveBirthdayWishLambda(
    private val container: AppContainer,
    private val finalConfig: BirthdayWishConfig,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Runs in the caller's coroutine, so any exception from saving reaches the caller.
        container.settings.saveBirthdayWish(finalConfig)
    }
}

/*
 * Argument-free serializable navigation destination; a data object, so every reference is equal.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable data object SpareMarketplaceRoute

/*
 * Pairs a cached value of any type with its expiry time, kept in seconds.
 */
package com.telredor.novosibirsk.app.backend.cache

data class ExpiresCacheItem<V>(
    val value: V,
    val expiredSec: Long
)

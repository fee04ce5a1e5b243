/*
 * Pairs each dependent tariff's id with the name of the tariff it requires.
 */
package com.telredor.novosibirsk.utils

/**
 * Tariffs (by tariffId) that work only together with another tariff, named in dependence.
 */
enum class TariffDependence(val value: Long, val dependence: String) {
    MEGAP4K(6003, "Расширенный"),
    MEGOGO_4K(6004, "Базовый")
}

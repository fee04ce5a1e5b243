/*
 * Lists the catalog slider kinds with their server strings.
 */
package com.telredor.novosibirsk.utils

/**
 * Which slider a catalog page shows (the value of its slider entry), in lower case.
 */
enum class CatalogTypeSlider(val value: String) {
    STB("stb"),
    SMART_HOME("smart_home")
}

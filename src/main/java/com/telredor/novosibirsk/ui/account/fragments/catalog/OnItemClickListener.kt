/*
 * Receives the Tariff of a tapped catalog row.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import com.telredor.novosibirsk.app.backend.dto.Tariff

/**
 * Told which tariff of a catalog list was tapped.
 */
interface OnItemClickListener {
    fun onItemClick(item: Tariff)
}

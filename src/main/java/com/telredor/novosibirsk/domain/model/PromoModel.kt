package com.telredor.novosibirsk.domain.model

import java.util.Date

/**
 * planEndDate is nullable, so a promotion may come without one.
 */
data class PromoModel(val planEndDate: Date?)

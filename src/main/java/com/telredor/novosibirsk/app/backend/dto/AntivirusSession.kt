/*
 * Describes one antivirus session: its dates, auto-renewal flag, activation code and download
 * link.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.util.Date

/**
 * Unknown JSON keys are skipped; both dates bind to java.util.Date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AntivirusSession(
    var sessionId: Long?,
    var activationDate: Date?,
    var closingDate: Date?,
    var hasAutoProlongation: Boolean?,
    var activationCode: String?,
    var linkForDownload: String?
)

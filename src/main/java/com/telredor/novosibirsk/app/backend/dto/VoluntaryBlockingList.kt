package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class VoluntaryBlockingList(val list: List<VoluntaryBlocking>?)

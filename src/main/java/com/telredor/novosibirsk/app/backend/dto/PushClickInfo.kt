package com.telredor.novosibirsk.app.backend.dto

data class PushClickInfo(val pushKeysData: PushKeysData)

package com.telredor.novosibirsk.app.backend.dto.mapper

interface CommonMapper<I, O> {

    fun map(input: I): O
}

package com.telredor.novosibirsk.app.backend.dto

/**
 * Класс для реализации обноыления пароля пользователя
 * **/
data class ChangePasswordData(
    val oldPassword: String,
    val newPassword: String
)

/*
 * Maps exceptions from the view model's repository calls to Russian user text, with fixed messages
 * for some HTTP codes.
 */
@file:JvmName("InjectorFieldChangesViewModelKt")

package com.pelnedor.ohar.viewmodel

import retrofit2.HttpException

/**
 * Any other HTTP status shows its number, so a 500 gives "Ошибка API: HTTP 500".
 */
internal fun Exception.toUserMessage(): String =
    when (this) {
        is HttpException -> when (code()) {
            401 -> "Авторизуйтесь, чтобы предлагать изменения"
            403 -> "Недостаточно прав для этого действия"
            409 -> "У вас уже есть активное предложение для этого поля"
            else -> "Ошибка API: HTTP ${code()}"
        }
        else -> message ?: "Не удалось выполнить действие"
    }

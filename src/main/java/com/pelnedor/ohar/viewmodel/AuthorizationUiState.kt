/*
 * Immutable authorization UI state, changed by copy; the defaults give the starting point: phone
 * request step, no request or verification in progress, empty phone, Telegram channel.
 */
package com.pelnedor.ohar.viewmodel

import com.pelnedor.ohar.activity.auth.AuthorizationChannel
import com.pelnedor.ohar.activity.auth.AuthorizationStep

data class AuthorizationUiState(
    val authorizationStep: AuthorizationStep = AuthorizationStep.PhoneRequest,
    val requestInProgress: Boolean = false,
    val verificationInProgress: Boolean = false,
    val requestedPhone: String = "",
    val requestedChannel: AuthorizationChannel = AuthorizationChannel.Telegram
)

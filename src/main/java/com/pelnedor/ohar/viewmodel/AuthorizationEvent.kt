/*
 * Closed set of authorization outcomes: a code request that failed or finished, a failed
 * verification, or success; because it is sealed, a when over it needs no else branch.
 */
package com.pelnedor.ohar.viewmodel

import com.pelnedor.ohar.activity.auth.AuthorizationChannel
import com.pelnedor.ohar.repository.AuthCodeRequestResult

sealed interface AuthorizationEvent {
    data class RequestFailed(val message: String) : AuthorizationEvent

    /**
     * Keeps the phone and channel next to the result they produced.
     */
    data class CodeRequestFinished(
        val result: AuthCodeRequestResult,
        val phone: String,
        val channel: AuthorizationChannel
    ) : AuthorizationEvent

    data class VerificationFailed(
        val invalidCode: Boolean,
        val message: String
    ) : AuthorizationEvent

    data object Success : AuthorizationEvent
}

/*
 * The sealed outcomes of an auth code request let a when cover every case, and only Error carries
 * a status code.
 */
package com.pelnedor.ohar.repository

sealed class AuthCodeRequestResult {
    data object Accepted : AuthCodeRequestResult()
    data object ChannelBindingNotFound : AuthCodeRequestResult()
    data object Conflict : AuthCodeRequestResult()
    data class Error(val statusCode: Int) : AuthCodeRequestResult()
}

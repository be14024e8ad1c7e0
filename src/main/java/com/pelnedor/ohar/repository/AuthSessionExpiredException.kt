/*
 * Signals a session that cannot be renewed, keeping the original cause.
 */
package com.pelnedor.ohar.repository

class AuthSessionExpiredException(
    cause: Throwable
) : Exception("Auth session expired", cause)

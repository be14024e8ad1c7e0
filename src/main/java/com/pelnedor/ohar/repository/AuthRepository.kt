/*
 * Wraps the phone-code login API: it requests a code, verifies it into tokens, refreshes tokens
 * and fetches a summary of the signed-in user. Every token pair the server returns passes through
 * requireValid, which trims both tokens and rejects blank ones. runAuthorized reads the session
 * from an AuthTokenStore and, after a 401, refreshes the tokens, saves them back and retries the
 * call once. Refresh failures that mean the session is gone become AuthSessionExpiredException,
 * and displayName picks the first usable name from the registry profile.
 */
package com.pelnedor.ohar.repository

import com.pelnedor.ohar.api.ApiService
import com.pelnedor.ohar.api.RetrofitClient
import com.pelnedor.ohar.objectmodels.auth.AuthCodeDeliveryTarget
import com.pelnedor.ohar.objectmodels.auth.AuthTokenStore
import com.pelnedor.ohar.objectmodels.auth.AuthTokensDto
import com.pelnedor.ohar.objectmodels.auth.AuthenticatedUserSummary
import com.pelnedor.ohar.objectmodels.auth.PhoneAuthCodeRequestDto
import com.pelnedor.ohar.objectmodels.auth.PhoneAuthCodeVerificationDto
import com.pelnedor.ohar.objectmodels.auth.RegistryUserInfoDto
import retrofit2.HttpException

/**
 * A refresh rejected with one of these codes means the session cannot be renewed, so runAuthorized
 * reports it as expired instead of rethrowing it.
 */
private val EXPIRED_AUTH_STATUS_CODES = setOf(400, 401, 403)

/**
 * The provider is invoked for every request rather than once at construction.
 */
class AuthRepository(
    private val apiServiceProvider: () -> ApiService = { RetrofitClient.apiService }
) {

    suspend fun requestCode(
        phoneNumber: String,
        deliveryTarget: AuthCodeDeliveryTarget
    ): AuthCodeRequestResult {
        val response = apiServiceProvider().requestPhoneAuthCode(
            request = PhoneAuthCodeRequestDto(
                phoneNumber = phoneNumber.trim(),
                deliveryTarget = deliveryTarget.value
            )
        )

        // Only 202, 404 and 409 get their own cases; for example a 500 becomes Error(500).
        return when (response.code()) {
            202 -> AuthCodeRequestResult.Accepted
            404 -> AuthCodeRequestResult.ChannelBindingNotFound
            409 -> AuthCodeRequestResult.Conflict
            else -> AuthCodeRequestResult.Error(response.code())
        }
    }

    suspend fun verifyCode(
        phoneNumber: String,
        code: String
    ): AuthTokensDto {
        val tokens = apiServiceProvider().verifyPhoneAuthCode(
            request = PhoneAuthCodeVerificationDto(
                phoneNumber = phoneNumber.trim(),
                code = code.trim()
            )
        )

        // A blank access or refresh token throws IllegalStateException; otherwise trimmed copies
        // are returned.
        return tokens.requireValid()
    }

    suspend fun refreshTokens(tokens: AuthTokensDto): AuthTokensDto {
        // Stored tokens are checked before sending, so a blank one fails locally with
        // IllegalStateException, which runAuthorized treats as an expired session.
        val refreshPayload = tokens.requireValid()
        return apiServiceProvider().refreshTokens(refreshPayload).requireValid()
    }

    @Throws(AuthSessionExpiredException::class)
    suspend fun getAuthenticatedUserSummary(
        tokenStore: AuthTokenStore
    ): AuthenticatedUserSummary? {
        // Without a stored phone number or tokens there is no session, so null is returned with no
        // network call.
        val phoneNumber = tokenStore.getPhoneNumber() ?: return null
        tokenStore.getTokens() ?: return null

        return runAuthorized(tokenStore) {
            val userInfo = apiServiceProvider().getRegistryUserInfo()

            AuthenticatedUserSummary(
                phoneNumber,
                userInfo.displayName(),
                null
            )
        }
    }

    // On 401 the stored tokens are refreshed once and the action is retried.
    @Throws(AuthSessionExpiredException::class)
    private suspend fun <T> runAuthorized(
        tokenStore: AuthTokenStore,
        action: suspend () -> T
    ): T {
        return try {
            action()
        } catch (exception: HttpException) {
            // Only 401 triggers a refresh; every other HTTP error propagates unchanged.
            if (exception.code() != 401) {
                throw exception
            }

            val currentTokens = tokenStore.getTokens() ?: throw exception

            val refreshedTokens = try {
                refreshTokens(currentTokens)
            } catch (refreshException: HttpException) {
                // For example, a refresh rejected with 403 ends the session, while a 500 is
                // rethrown as HttpException.
                if (refreshException.code() in EXPIRED_AUTH_STATUS_CODES) {
                    throw AuthSessionExpiredException(refreshException)
                }
                throw refreshException
            } catch (refreshException: IllegalStateException) {
                throw AuthSessionExpiredException(refreshException)
            }

            // The refreshed tokens are persisted before the retry.
            tokenStore.saveSession(
                tokens = refreshedTokens,
                phoneNumber = tokenStore.getPhoneNumber().orEmpty()
            )

            // This second attempt is not wrapped, so another 401 propagates as HttpException with
            // no further refresh.
            action()
        }
    }
}

private fun AuthTokensDto.requireValid(): AuthTokensDto {
    // Null and whitespace-only tokens both end up blank here.
    val resolvedAccessToken = accessToken?.trim().orEmpty()
    val resolvedRefreshToken = refreshToken?.trim().orEmpty()

    if (resolvedAccessToken.isBlank() || resolvedRefreshToken.isBlank()) {
        throw IllegalStateException("Registry returned empty auth tokens")
    }

    return AuthTokensDto(
        accessToken = resolvedAccessToken,
        refreshToken = resolvedRefreshToken
    )
}

private fun RegistryUserInfoDto.displayName(): String? {
    // Non-blank parts are joined as last, first, middle; for example "Ivanova", "Anna" and no
    // middle name give "Ivanova Anna", and no parts give null.
    val combinedUserName = listOfNotNull(
        lastName?.trim()?.takeIf(String::isNotBlank),
        firstName?.trim()?.takeIf(String::isNotBlank),
        middleName?.trim()?.takeIf(String::isNotBlank)
    ).joinToString(" ").ifBlank { null }

    // Fallback order is displayName, the combined name, companyName, userName, then email; the
    // result is null if all are blank.
    return displayName?.trim()?.takeIf(String::isNotBlank)
        ?: combinedUserName
        ?: companyName?.trim()?.takeIf(String::isNotBlank)
        ?: userName?.trim()?.takeIf(String::isNotBlank)
        ?: email?.trim()?.takeIf(String::isNotBlank)
}

package com.pelnedor.ohar.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelnedor.ohar.api.RetrofitClient
import com.pelnedor.ohar.objectmodels.auth.AuthTokenStore
import com.pelnedor.ohar.objectmodels.auth.AuthenticatedUserSummary
import com.pelnedor.ohar.repository.AuthRepository
import com.pelnedor.ohar.repository.AuthSessionExpiredException
import com.pelnedor.ohar.utils.getAppVersion
import com.pelnedor.ohar.utils.isOnline
import com.pelnedor.ohar.utils.toHttpsUrlOrNull

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    private val authRepository = AuthRepository()

    sealed class VersionCheckState {
        data object Loading : VersionCheckState()
        data object Success : VersionCheckState()
        data class UpdateRecommended(
            val message: String,
            val downloadUrl: String?
        ) : VersionCheckState()
        data class Error(
            val message: String, 
            val downloadUrl: String?
        ) : VersionCheckState()
    }

    /**
     * Starts as Loading until checkAppVersion writes a result. Nothing here resets it to Loading.
     */
    private val _versionCheckState = MutableStateFlow<VersionCheckState>(VersionCheckState.Loading)
    val versionCheckState: StateFlow<VersionCheckState> = _versionCheckState.asStateFlow()

    sealed class AuthSessionState {
        data object NotAuthorized : AuthSessionState()
        data class Authorized(val summary: AuthenticatedUserSummary) : AuthSessionState()
        data class AuthorizationExpired(val phoneNumber: String?) : AuthSessionState()
    }

    private val _authSessionState = MutableStateFlow<AuthSessionState>(AuthSessionState.NotAuthorized)
    val authSessionState: StateFlow<AuthSessionState> = _authSessionState.asStateFlow()

    fun checkAppVersion(context: Context) {
        viewModelScope.launch {
            // 1. Проверяем интернет перед запросом к серверу
            if (!context.isOnline()) {
                // Нет интернета - считаем, что обновление не требуется
                _versionCheckState.value = VersionCheckState.Success
                return@launch
            }

            // Any thrown exception ends with Success, so a server or parsing failure never blocks
            // the app.
            try {
                // 2. Получаем информацию о версии ПО с сервера
                val softwareVersion = RetrofitClient.apiService.getSoftwareVersion("OHAR.Android")
                
                // Получаем текущую версию приложения
                val currentVersion = context.getAppVersion()
                
                // Приводим ссылку скачивания к HTTPS (если вернули http://)
                val downloadUrl = softwareVersion.downloadUrl.toHttpsUrlOrNull()

                // 3. Сравниваем текущую версию приложения с минимальной и актуальной
                when {
                    // Версия ниже минимальной - блокируем приложение
                    isVersionLower(currentVersion, softwareVersion.minVersion) -> {
                        val message = "Требуется обновление до ${softwareVersion.minVersion}\n" +
                                "Скачайте новую версию по ссылке: ${downloadUrl ?: "https://www.downloads.example"}"
                        _versionCheckState.value = VersionCheckState.Error(message, downloadUrl)
                    }
                    // Версия не ниже минимальной, но ниже актуальной - рекомендуем обновление
                    isVersionLower(currentVersion, softwareVersion.actualVersion) -> {
                        val message = "Рекомендуется обновление до ${softwareVersion.actualVersion}\n" +
                                "Новая версия содержит важные исправления"
                        _versionCheckState.value = VersionCheckState.UpdateRecommended(message, downloadUrl)
                    }
                    // Если обновление не требуется
                    else -> {
                        _versionCheckState.value = VersionCheckState.Success
                    }
                }
            } catch (e: Exception) {
                // При любой ошибке (сервер недоступен, таймаут и т.д.) - считаем, что обновление не требуется
                _versionCheckState.value = VersionCheckState.Success
            }
        }
    }

    /**
     * Leaves the Error state as well, so a caller can dismiss even the blocking update.
     */
    fun dismissUpdate() {
        _versionCheckState.value = VersionCheckState.Success
    }

    fun loadAuthSession(context: Context) {
        viewModelScope.launch {
            // The application context is used so the store does not hold on to the calling
            // Activity.
            val tokenStore = AuthTokenStore.get(context.applicationContext)
            val summary = try {
                authRepository.getAuthenticatedUserSummary(tokenStore)
            } catch (error: AuthSessionExpiredException) {
                // The phone number is read before clearSession(true) runs, so the expired state
                // can still offer the last known number.
                val phoneNumber = tokenStore.getLastPhoneNumber() ?: tokenStore.getPhoneNumber()
                tokenStore.clearSession(true)
                _authSessionState.value = AuthSessionState.AuthorizationExpired(phoneNumber)
                return@launch
            } catch (error: Exception) {
                // Без ответа сервера используем сохранённый номер телефона
                val fallbackPhone = tokenStore.getPhoneNumber()
                if (fallbackPhone.isNullOrBlank()) {
                    null
                } else {
                    AuthenticatedUserSummary(
                        fallbackPhone,
                        null,
                        null
                    )
                }
            }

            _authSessionState.value = if (summary != null) {
                AuthSessionState.Authorized(summary)
            } else {
                AuthSessionState.NotAuthorized
            }
        }
    }

    /**
     * This runs synchronously on the caller's thread, unlike loadAuthSession.
     */
    fun logout(context: Context) {
        AuthTokenStore.get(context.applicationContext).clearSession(true)
        _authSessionState.value = AuthSessionState.NotAuthorized
    }

    fun dismissAuthExpired() {
        _authSessionState.value = AuthSessionState.NotAuthorized
    }

    /**
     * Any part that is not a plain integer counts as 0, so "2.1.0-beta" becomes [2, 1, 0].
     */
    private fun toVersionParts(version: String): List<Int> = version.split(".").map { it.toIntOrNull() ?: 0 }

    /**
     * Compares only the first three dot-separated parts: "1.10.0" vs "1.9.5" gives false, because
     * 10 > 9 is decided at the second part. Parts past the third are ignored. A version with fewer
     * than three parts throws IndexOutOfBoundsException when the comparison reaches its missing
     * part, and the catch in checkAppVersion turns that into Success.
     */
    private fun isVersionLower(local: String, server: String): Boolean {
        val localParts = toVersionParts(local)
        val serverParts = toVersionParts(server)
        return when {
            localParts[0] < serverParts[0] -> true
            localParts[0] > serverParts[0] -> false
            localParts[1] < serverParts[1] -> true
            localParts[1] > serverParts[1] -> false
            else -> localParts[2] < serverParts[2]
        }
    }
}

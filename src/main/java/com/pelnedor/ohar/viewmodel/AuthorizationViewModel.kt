/*
 * Runs a two-step phone sign-in. requestCode asks the repository for a code and, once it is
 * accepted, moves the UI state to code entry. verifyCode then exchanges the stored phone and the
 * code for tokens and saves the session. State is exposed as a StateFlow, while outcomes go out as
 * one-shot events.
 */
package com.pelnedor.ohar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pelnedor.ohar.activity.auth.AuthorizationChannel
import com.pelnedor.ohar.activity.auth.AuthorizationStep
import com.pelnedor.ohar.objectmodels.auth.AuthTokenStore
import com.pelnedor.ohar.repository.AuthCodeRequestResult
import com.pelnedor.ohar.repository.AuthRepository
import com.pelnedor.ohar.utils.toUserMessage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AuthorizationViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val authRepository = AuthRepository()
    private val authTokenStore = AuthTokenStore.get(application)

    private val _state = MutableStateFlow(AuthorizationUiState())
    val state: StateFlow<AuthorizationUiState> = _state.asStateFlow()

    /**
     * Buffered, so events sent while no collector is active wait in the channel. receiveAsFlow
     * hands each event to a single collector, so it is consumed once rather than replayed like
     * state.
     */
    private val eventChannel = Channel<AuthorizationEvent>(Channel.BUFFERED)
    val events: Flow<AuthorizationEvent> = eventChannel.receiveAsFlow()

    fun requestCode(phone: String, channel: AuthorizationChannel) {
        // The flag is set synchronously before the coroutine starts, so a second tap finds it true
        // and is dropped until the finally block clears it.
        if (_state.value.requestInProgress) return
        _state.value = _state.value.copy(requestInProgress = true)

        viewModelScope.launch {
            try {
                val result = authRepository.requestCode(phone, channel.deliveryTarget)
                // Only an accepted request advances to code entry and stores the phone that
                // verifyCode needs. Any other result leaves the step unchanged but is still
                // reported below.
                if (result == AuthCodeRequestResult.Accepted) {
                    _state.value = _state.value.copy(
                        authorizationStep = AuthorizationStep.CodeVerification,
                        requestedPhone = phone,
                        requestedChannel = channel,
                    )
                }
                eventChannel.send(
                    AuthorizationEvent.CodeRequestFinished(
                        result = result,
                        phone = phone,
                        channel = channel,
                    )
                )
            } catch (error: Exception) {
                eventChannel.send(
                    AuthorizationEvent.RequestFailed(
                        message = error.toUserMessage("Не удалось запросить код"),
                    )
                )
            } finally {
                _state.value = _state.value.copy(requestInProgress = false)
            }
        }
    }

    fun verifyCode(code: String) {
        val currentState = _state.value
        // requestedPhone is blank until a request is accepted and again after changePhone, so
        // verification cannot run without an accepted code request.
        if (currentState.verificationInProgress || currentState.requestedPhone.isBlank()) return
        _state.value = currentState.copy(verificationInProgress = true)

        viewModelScope.launch {
            try {
                // Uses the phone captured when the call began, so a changePhone during the call
                // does not change which number is verified and saved.
                val tokens = authRepository.verifyCode(currentState.requestedPhone, code)
                authTokenStore.saveSession(tokens, currentState.requestedPhone)
                eventChannel.send(AuthorizationEvent.Success)
            } catch (error: Exception) {
                // Only an HTTP 400 marks the code as invalid; every other failure just carries the
                // message.
                eventChannel.send(
                    AuthorizationEvent.VerificationFailed(
                        invalidCode = error is HttpException && error.code() == 400,
                        message = error.toUserMessage("Не удалось проверить код"),
                    )
                )
            } finally {
                _state.value = _state.value.copy(verificationInProgress = false)
            }
        }
    }

    /**
     * Clearing the phone also makes verifyCode return early; the chosen channel stays in state.
     */
    fun changePhone() {
        _state.value = _state.value.copy(
            authorizationStep = AuthorizationStep.PhoneRequest,
            requestedPhone = "",
        )
    }
}

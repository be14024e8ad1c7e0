/*
 * Runs the authorization screen by tying a ViewModel to the platform. It collects one-shot events
 * while the activity is at least started and turns each into a toast, or into a finished result on
 * success. The Compose form is installed only inside the block passed to
 * RetrofitClient.initialize. The form reads its state flow, and its callbacks write the consent
 * flag to private preferences or forward requests to the ViewModel.
 */
package com.pelnedor.ohar.activity.auth

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.R
import com.pelnedor.ohar.api.RetrofitClient
import com.pelnedor.ohar.objectmodels.auth.AuthTokenStore
import com.pelnedor.ohar.repository.AuthCodeRequestResult
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.AuthorizationEvent
import com.pelnedor.ohar.viewmodel.AuthorizationViewModel
import kotlinx.coroutines.launch

/**
 * Authorization screen.
 *
 * The activity owns only Android-facing work: SharedPreferences persistence, starting the terms
 * page, closing the screen and converting one-shot ViewModel events into toast messages. The form
 * state is rendered from [AuthorizationViewModel.state] in [AuthorizationScreen].
 */
class AuthorizationActivity : ComponentActivity() {
    companion object {
        private const val AUTHORIZATION_SETTINGS = "authorization_settings"
        private const val KEY_CONSENT_ACCEPTED = "consent_accepted"
        private const val TERMS_URL = "https://www.app-terms.example/eula.html"
    }

    private val viewModel: AuthorizationViewModel by viewModels()
    /**
     * Lazy, so the store is fetched from the application context only when composition first reads
     * the last phone number.
     */
    private val authTokenStore by lazy { AuthTokenStore.get(applicationContext) }

    /**
     * Lazy because preferences need a context, and the activity has none while its properties are
     * being initialized.
     */
    private val settings by lazy {
        getSharedPreferences(AUTHORIZATION_SETTINGS, MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // repeatOnLifecycle cancels collection when the activity drops below STARTED and restarts
        // it on return, so toasts and finish() run only while the screen is started.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect(::handleEvent)
            }
        }

        // No content is set until this block runs, so the screen stays blank while initialization
        // is pending.
        RetrofitClient.initialize(applicationContext) {
            enableEdgeToEdge()
            setContent {
                OharTheme {
                    val state by viewModel.state.collectAsStateWithLifecycle()
                    // The initial consent and phone values are read again on every recomposition;
                    // with nothing stored they fall back to false and an empty string.
                    AuthorizationScreen(
                        programName = getString(R.string.authorization_program_name),
                        authorizationStep = state.authorizationStep,
                        initialConsentAccepted = settings.getBoolean(KEY_CONSENT_ACCEPTED, false),
                        initialPhoneNumber = authTokenStore.getLastPhoneNumber().orEmpty(),
                        isPhoneRequestInProgress = state.requestInProgress,
                        isCodeSubmitting = state.verificationInProgress,
                        requestedPhone = state.requestedPhone,
                        requestedChannel = state.requestedChannel,
                        onConsentAcceptedChange = { accepted ->
                            settings.edit {
                                // Each toggle is stored at once, so the checkbox keeps its state
                                // the next time the screen opens.
                                putBoolean(KEY_CONSENT_ACCEPTED, accepted)
                            }
                        },
                        onBackClick = ::finish,
                        onRequestCode = { phone, channel ->
                            settings.edit {
                                // Requesting a code counts as accepting the terms, so true is
                                // stored even if the toggle callback never fired.
                                putBoolean(KEY_CONSENT_ACCEPTED, true)
                            }
                            viewModel.requestCode(phone = phone.normalized, channel = channel)
                        },
                        onVerifyCode = viewModel::verifyCode,
                        onChangePhone = viewModel::changePhone,
                        onTermsClick = ::openTermsPage
                    )
                }
            }
        }
    }

    /**
     * The when is exhaustive over the event types, so a new event type must be handled here before
     * this compiles.
     */
    private fun handleEvent(event: AuthorizationEvent) {
        when (event) {
            is AuthorizationEvent.CodeRequestFinished -> {
                showRequestCodeResult(event.result, event.phone, event.channel)
            }

            is AuthorizationEvent.RequestFailed -> {
                showToast(getString(R.string.authorization_request_network_error, event.message))
            }

            is AuthorizationEvent.VerificationFailed -> {
                showToast(
                    if (event.invalidCode) {
                        getString(R.string.authorization_code_invalid)
                    } else {
                        getString(R.string.authorization_code_error, event.message)
                    }
                )
            }

            AuthorizationEvent.Success -> {
                Toast.makeText(this, R.string.authorization_success, Toast.LENGTH_SHORT).show()
                // RESULT_OK is set before finish() so the calling screen receives success; any
                // other way out leaves the default result.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /** Opens the terms page in an external viewer. */
    private fun openTermsPage() {
        // runCatching absorbs the failure to start a viewer, for example when no app handles the
        // URL, and shows a short toast instead.
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, TERMS_URL.toUri()))
        }.onFailure {
            Toast.makeText(
                this,
                R.string.authorization_terms_unavailable,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun showRequestCodeResult(
        result: AuthCodeRequestResult,
        phone: String,
        channel: AuthorizationChannel
    ) {
        // The channel title is resolved once and inserted into every message below.
        val channelTitle = getString(channel.titleRes)
        val message = when (result) {
            // Only the accepted case mentions the phone number, and only the error case adds the
            // status code.
            AuthCodeRequestResult.Accepted -> {
                getString(R.string.authorization_request_toast, channelTitle, phone)
            }

            AuthCodeRequestResult.ChannelBindingNotFound -> {
                getString(R.string.authorization_request_not_found, channelTitle)
            }

            AuthCodeRequestResult.Conflict -> {
                getString(R.string.authorization_request_conflict, channelTitle)
            }

            is AuthCodeRequestResult.Error -> {
                getString(
                    R.string.authorization_request_error,
                    channelTitle,
                    result.statusCode
                )
            }
        }
        showToast(message)
    }

    private fun showToast(message: String) {
        // Results and errors use the long duration, whereas success and the terms failure use the
        // short one.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}

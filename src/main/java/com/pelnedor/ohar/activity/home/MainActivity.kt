/*
 * Builds the app's home screen: once the API client finishes initializing, it sets Compose content
 * that collects the view model's version-check and auth-session state flows. It shows version,
 * expired-authorization and logout dialogs driven by that state, and routes home-screen actions to
 * other activities. Authorization is started for a result, so whenever that activity returns the
 * session is reloaded through the view model. The logout dialog's visibility is kept in saveable
 * Compose state, while version and session state come from the view model.
 */
package com.pelnedor.ohar.activity.home

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.activity.auth.AuthorizationActivity
import com.pelnedor.ohar.activity.firmwares.FirmwareMediaListActivity
import com.pelnedor.ohar.activity.firmwares.FirmwareMediaType
import com.pelnedor.ohar.activity.injectors.ProducerActivity
import com.pelnedor.ohar.api.RetrofitClient
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.utils.getAppVersion
import com.pelnedor.ohar.utils.openDownloadPage
import com.pelnedor.ohar.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {
    private val viewModel: MainViewModel by viewModels()
    /**
     * Created as a property initializer, so it is registered before the activity starts, which the
     * activity result API requires. The callback ignores the result code, so the session is
     * reloaded on every return from authorization, including a cancelled one.
     */
    private val authorizationLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.loadAuthSession(applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The UI is built only once the API client has finished initializing
        RetrofitClient.initialize(applicationContext) {
            enableEdgeToEdge()
            // Appends " RC" to the reported version, so a version of 1.4 is shown as "1.4 RC".
            val appVersion = "${getAppVersion()} RC"
            setContent {
                OharTheme {
                    val versionState by viewModel.versionCheckState.collectAsStateWithLifecycle()
                    val authState by viewModel.authSessionState.collectAsStateWithLifecycle()
                    val context = LocalContext.current
                    // rememberSaveable keeps the logout dialog open across configuration changes
                    // such as rotation.
                    var showLogout by rememberSaveable { mutableStateOf(false) }
                    // Keyed on Unit, so the version check and session load run once when this
                    // content first enters composition, not on every recomposition. A recreated
                    // activity composes again and repeats them.
                    LaunchedEffect(Unit) {
                        viewModel.checkAppVersion(context)
                        viewModel.loadAuthSession(context)
                    }
                    VersionDialog(
                        state = versionState,
                        onCloseApp = ::finish,
                        onDismissUpdate = viewModel::dismissUpdate,
                        onDownload = { url -> openDownloadPage(url) }
                    )

                    // Shown only while the view model reports AuthorizationExpired. Every exit
                    // calls dismissAuthExpired: tapping outside, "Закрыть", or "Войти", which also
                    // opens authorization after dismissing.
                    if (authState is MainViewModel.AuthSessionState.AuthorizationExpired) {
                        AlertDialog(
                            onDismissRequest = viewModel::dismissAuthExpired,
                            confirmButton = {
                                Button(
                                    onClick = {
                                        viewModel.dismissAuthExpired()
                                        openAuthorization()
                                    }
                                ) { Text("Войти") }
                            },
                            dismissButton = {
                                Button(onClick = viewModel::dismissAuthExpired) { Text("Закрыть") }
                            },
                            title = { Text("Доступ требует входа") },
                            text = { Text("Войдите с помощью Google, чтобы открыть материалы прошивки.") }
                        )
                    }

                    // The dialog receives the current authState. On confirm, it logs out with the
                    // application context and then hides itself, and dismissing only hides it.
                    if (showLogout) {
                        LogoutDialog(
                            authSessionState = authState,
                            onConfirm = { 
                                viewModel.logout(applicationContext)
                                showLogout = false
                            },
                            onDismiss = { showLogout = false }
                        )
                    }

                    Scaffold(
                        modifier = Modifier.fillMaxSize()
                    ) { innerPadding ->
                        MainScreen(
                            modifier = Modifier.padding(innerPadding),
                            onNavigateToProducers = {
                                startActivity(
                                    Intent(this@MainActivity, ProducerActivity::class.java)
                                )
                            },
                            onNavigateToOscillograms = {
                                openFirmwareMedia(FirmwareMediaType.Oscillograms)
                            },
                            onNavigateToPinouts = {
                                openFirmwareMedia(FirmwareMediaType.Pinouts)
                            },
                            onNavigateToAuthorization = {
                                if (authState is MainViewModel.AuthSessionState.Authorized) {
                                    // The authorization entry acts as a toggle. In the Authorized
                                    // state it asks to confirm logout, and in any other state,
                                    // including an expired session, it launches authorization.
                                    showLogout = true
                                } else {
                                    openAuthorization()
                                }
                            },
                            authSessionState = authState,
                            versionText = appVersion
                        )
                    }
                }
            }
        }
    }

    /**
     * Goes through the result launcher rather than startActivity, so returning from
     * AuthorizationActivity triggers loadAuthSession.
     */
    private fun openAuthorization() {
        authorizationLauncher.launch(
            Intent(this@MainActivity, AuthorizationActivity::class.java)
        )
    }

    private fun openFirmwareMedia(mediaType: FirmwareMediaType) {
        val intent = Intent(this@MainActivity, FirmwareMediaListActivity::class.java)
        // Sends the type as its routeValue under the "mediaType" key, and
        // FirmwareMediaListActivity must read that same key.
        intent.putExtra("mediaType", mediaType.routeValue)
        startActivity(intent)
    }
}

/*
 * Renders the home screen's modal dialogs as stateless composables: VersionDialog turns a
 * version-check state into one of two alerts, and LogoutDialog asks the user to confirm signing
 * out. Neither keeps state of its own, and every button press or outside tap goes back through the
 * caller's lambdas, so the caller decides what each action does.
 */
package com.pelnedor.ohar.activity.home

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pelnedor.ohar.R
import com.pelnedor.ohar.viewmodel.MainViewModel

@Composable
internal fun VersionDialog(
    state: MainViewModel.VersionCheckState,
    onCloseApp: () -> Unit,
    onDismissUpdate: () -> Unit,
    onDownload: (String) -> Unit,
) {
    // Only the Error and UpdateRecommended states show a dialog, and any other state composes
    // nothing. The dialog goes away once the caller moves the state elsewhere.
    when (state) {
        is MainViewModel.VersionCheckState.Error -> {
            // An outside tap and the close button both call onCloseApp, so this error cannot be
            // dismissed while staying in the app. The download button appears only when the state
            // carries a downloadUrl.
            AlertDialog(
                onDismissRequest = onCloseApp,
                confirmButton = {
                    state.downloadUrl?.let { url ->
                        Button(onClick = { onDownload(url) }) {
                            Text(stringResource(R.string.version_download))
                        }
                    }
                },
                dismissButton = {
                    Button(onClick = onCloseApp) {
                        Text(stringResource(R.string.version_close))
                    }
                },
                title = { Text(stringResource(R.string.version_title)) },
                text = { Text(state.message) },
            )
        }

        is MainViewModel.VersionCheckState.UpdateRecommended -> {
            // Dismissing here calls onDismissUpdate, unlike the error case. The download button
            // always appears because a fallback address replaces a null downloadUrl.
            AlertDialog(
                onDismissRequest = onDismissUpdate,
                confirmButton = {
                    Button(
                        onClick = {
                            // Fall back to the general download page when no direct link is provided
                            onDownload(state.downloadUrl ?: "https://www.downloads.example")
                        },
                    ) {
                        Text(stringResource(R.string.version_download))
                    }
                },
                dismissButton = {
                    Button(onClick = onDismissUpdate) {
                        Text(stringResource(R.string.text_cancel))
                    }
                },
                title = { Text(stringResource(R.string.version_title)) },
                text = { Text(state.message) },
            )
        }

        else -> Unit
    }
}

@Composable
internal fun LogoutDialog(
    authSessionState: MainViewModel.AuthSessionState,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The phone number is read only from an Authorized session. For any other session state it
    // becomes an empty string, which is still passed into the logout message.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onConfirm) {
                Text(stringResource(R.string.text_yes))
            }
        },
        dismissButton = {
            Button(onClick = onDismiss) {
                Text(stringResource(R.string.text_no))
            }
        },
        title = { Text(stringResource(R.string.authorization_exit_title)) },
        text = {
            val authorizedPhone =
                (authSessionState as? MainViewModel.AuthSessionState.Authorized)
                    ?.summary
                    ?.phoneNumber
                    .orEmpty()
            Text(
                stringResource(
                    R.string.authorization_logout_message,
                    authorizedPhone,
                ),
            )
        },
    )
}

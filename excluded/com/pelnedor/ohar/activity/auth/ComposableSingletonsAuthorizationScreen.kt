/*
 * Holds the authorization screen's fixed composable lambdas as fields of one object, so each
 * lambda is built once when the object is initialized and the same instance is reused on every
 * access. Four of them render localized pieces: the title, a back-arrow icon, the phone
 * placeholder and the change-phone label. The fifth renders a whole AuthorizationScreen in its
 * phone-request step with sample values and empty callbacks.
 */
package com.pelnedor.ohar.activity.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pelnedor.ohar.R

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsAuthorizationScreen {
    /**
     * stringResource is read during composition, so the text follows the current locale and
     * configuration rather than a value captured when the field was created.
     */
    val lambda1042837158: @Composable () -> Unit = {
        Text(stringResource(R.string.authorization_title))
    }

    /**
     * The content description gives the icon-only back control a label that accessibility services
     * can announce.
     */
    val lambda822479931: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.authorization_back_content_description)
        )
    }

    val lambda371517876: @Composable () -> Unit = {
        Text(stringResource(R.string.authorization_phone_placeholder))
    }

    /**
     * The RowScope receiver means this lambda can only be invoked with a RowScope receiver.
     */
    val lambda921120875: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.authorization_change_phone))
    }

    // Preview content: phone request step with no-op callbacks
    val lambda325289876: @Composable () -> Unit = {
        AuthorizationScreen(
            appTitle = "Online Help Auto Repair",
            step = AuthorizationStep.PhoneRequest,
            showAppTitle = true,
            phoneCountryCode = "+7",
            showPhoneChange = false,
            showAuthChannelChange = false,
            phoneDisplay = "+7",
            authChannel = AuthorizationChannel.Telegram,
            onNavigateBack = {},
            onAuthChannelToggle = {},
            onPhoneSubmit = { _, _ -> },
            onCodeSubmit = {},
            onChangeAuthChannel = {},
            onChangePhone = {}
        )
    }
}

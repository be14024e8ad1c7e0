/*
 * Holds fixed composable lambdas as object properties, so the same instances can fill any slot
 * that takes a `@Composable () -> Unit`, such as icons and labels. The image icons draw a drawable
 * at 30 dp with a null content description, so accessibility services pass over them. The logo
 * icon uses MaxLogoIcon at the same size. The last lambda renders MainScreen with stub inputs for
 * a preview.
 */
package com.pelnedor.ohar.activity.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelnedor.ohar.R
import com.pelnedor.ohar.viewmodel.MainViewModel

object ComposableSingletons {
    /**
     * Passes a 30 dp size modifier, matching the image icons below.
     */
    val maxLogoIcon: @Composable (() -> Unit) = {
        MaxLogoIcon(modifier = Modifier.size(30.dp))
    }

    val telegramChannelIcon: @Composable (() -> Unit) = {
        Image(
            painterResource(R.drawable.telegram_channel),
            contentDescription = null,
            modifier = Modifier.size(30.dp),
        )
    }

    val telegramChatIcon: @Composable (() -> Unit) = {
        Image(
            painter = painterResource(R.drawable.telegram_chat),
            contentDescription = null,
            modifier = Modifier.size(30.dp),
        )
    }

    /**
     * Shares the telegram_fixbot drawable with fixbotIcon and differs only in passing the
     * painter by name.
     */
    val telegramFixbotIcon: @Composable (() -> Unit) = {
        Image(
            painter = painterResource(R.drawable.telegram_fixbot),
            contentDescription = null,
            modifier = Modifier.size(30.dp),
        )
    }

    val fixbotIcon: @Composable (() -> Unit) = {
        Image(
            painterResource(R.drawable.telegram_fixbot),
            contentDescription = null,
            modifier = Modifier.size(30.dp),
        )
    }

    /**
     * The Box fills all the space its parent gives and centers the text, so where the label sits
     * depends on the slot's size.
     */
    val donationsLabel: @Composable (() -> Unit) = {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "Донаты",
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }

    /**
     * Every navigation callback is a no-op, so taps in this preview do nothing. NotAuthorized
     * fixes the session state it shows.
     */
    val mainScreenPreview: @Composable (() -> Unit) = {
        MainScreen(
            onNavigateToProducers = {},
            onNavigateToOscillograms = {},
            onNavigateToPinouts = {},
            onNavigateToAuthorization = {},
            authSessionState = MainViewModel.AuthSessionState.NotAuthorized,
            versionText = "1.0.0 RC"
        )
    }
}

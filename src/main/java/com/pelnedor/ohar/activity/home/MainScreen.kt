/*
 * Builds the home screen in Compose. A full-size Box layers an optional signed-in card at the top
 * left and an authorization button at the top right under a centered column. The column holds the
 * title, three navigation buttons, a grid of community links with a donation entry, and the
 * version text. The caller supplies the session state and every navigation callback, so the only
 * state kept here is whether the donation sheet is open. Session state decides whether the card
 * appears and how the authorization button is colored and rotated.
 */
package com.pelnedor.ohar.activity.home

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelnedor.ohar.R
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.utils.toHttpsUrlOrNull
import com.pelnedor.ohar.viewmodel.MainViewModel

/**
 * Each address goes to SocialLinkItem, which converts it with toHttpsUrlOrNull and draws nothing
 * when that returns null.
 */
private const val MAX_BOT_URL = "https://max.ru/id000000000000_bot"
private const val MAX_CHAT_URL = "https://max.ru/join/EXAMPLE_INVITE_CODE"
private const val TELEGRAM_BOT_URL = "https://t.me/example_bot"
private const val TELEGRAM_CHANNEL_URL = "https://t.me/example_channel"
private const val TELEGRAM_CHAT_URL = "https://t.me/example_chat"

@Composable
fun MainScreen(
    modifier: Modifier = Modifier,
    onNavigateToProducers: () -> Unit,
    onNavigateToOscillograms: () -> Unit,
    onNavigateToPinouts: () -> Unit,
    onNavigateToAuthorization: () -> Unit,
    authSessionState: MainViewModel.AuthSessionState,
    versionText: String,
) {
    // Children are drawn in order, so the full-size column sits over the card and the button, but
    // the column has no clickable surface there. Its 24 dp padding plus the 76 dp spacer put the
    // title at 100 dp, below the button, which spans 18 to 82 dp from the top.
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        val isAuthorized = authSessionState is MainViewModel.AuthSessionState.Authorized
        // The type check is repeated so that authSessionState is smart cast to Authorized for the
        // card; any other state shows no card.
        if (authSessionState is MainViewModel.AuthSessionState.Authorized) {
            AuthSessionCard(
                authorized = authSessionState,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 14.dp, top = 18.dp),
            )
        }
        // The button is always shown and uses the same callback in both states; isAuthorized only
        // changes its color and the rotation of its icon.
        AuthorizationEntryButton(
            onClick = onNavigateToAuthorization,
            isAuthorized = isAuthorized,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 18.dp, end = 14.dp),
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(76.dp))
            Text(
                text = "OHAR",
                fontSize = 58.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(44.dp))
            HomeActionButton(
                label = stringResource(R.string.injectors_title),
                onClick = onNavigateToProducers,
                isLarge = true,
            )
            Spacer(modifier = Modifier.height(14.dp))
            HomeActionButton(
                label = stringResource(R.string.oscillograms_title),
                onClick = onNavigateToOscillograms,
            )
            Spacer(modifier = Modifier.height(14.dp))
            HomeActionButton(
                label = stringResource(R.string.pinouts_title),
                onClick = onNavigateToPinouts,
            )
            // The weighted spacer takes all leftover height of the full-size column, which pushes
            // the links and the version text to the bottom edge.
            Spacer(modifier = Modifier.weight(1f))
            SocialLinksSection()
            Spacer(modifier = Modifier.height(12.dp))
            // The version text sits 12 dp below the links and uses onSurface at 60% alpha, so it
            // reads fainter than the other text.
            Text(
                text = versionText,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun AuthSessionCard(
    authorized: MainViewModel.AuthSessionState.Authorized,
    modifier: Modifier = Modifier,
) {
    val summary = authorized.summary
    // A null or blank name, such as "  ", falls back to the fixed placeholder. The phone number is
    // shown exactly as given.
    val name = summary.name?.takeIf { it.isNotBlank() } ?: "Пользователь"
    // Width is capped at 260 dp. With maxLines = 1, a long name or number is cut off at that width
    // instead of wrapping.
    Surface(
        modifier = modifier.widthIn(max = 260.dp),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.78f),
        tonalElevation = 2.dp,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Text(
                text = "Авторизован.",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = name,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = summary.phoneNumber,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun AuthorizationEntryButton(
    onClick: () -> Unit,
    isAuthorized: Boolean,
    modifier: Modifier = Modifier,
) {
    // When authorized, the button uses the secondary color at 0.9 alpha; otherwise it uses primary
    // at 0.80, the same alpha as the home buttons.
    val containerColor = if (isAuthorized) {
        MaterialTheme.colorScheme.secondary.copy(alpha = 0.9f)
    } else {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.80f)
    }
    Button(
        onClick = onClick,
        modifier = modifier.size(64.dp),
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ),
        contentPadding = PaddingValues(6.dp),
    ) {
        // The 64 dp button minus 6 dp padding on each side leaves 52 dp, which holds the 48 dp
        // icon. When authorized, the icon is turned 180 degrees, and in both states the tint
        // recolors it to onPrimary.
        Image(
            painter = painterResource(id = R.drawable.auth_login),
            contentDescription = stringResource(R.string.authorization_title),
            modifier = Modifier
                .size(48.dp)
                .rotate(if (isAuthorized) 180f else 0f),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary),
        )
    }
}

@Composable
private fun HomeActionButton(
    label: String,
    onClick: () -> Unit,
    isLarge: Boolean = false,
) {
    // Each button takes 82% of the column width at a fixed 66 dp height. On a 360 dp wide screen,
    // the column is 312 dp after its 24 dp side padding, so the button is about 256 dp wide.
    // isLarge only raises the label from 28 sp to 32 sp.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth(0.82f)
            .widthIn(max = 330.dp)
            .height(66.dp),
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.80f),
        ),
    ) {
        Text(
            text = label,
            fontSize = if (isLarge) 32.sp else 28.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun SocialLinksSection() {
    // rememberSaveable keeps the open flag across recreation such as rotation, so an open donation
    // sheet reappears. The sheet's dismiss callback is the only code that clears the flag.
    var showDonation by rememberSaveable { mutableStateOf(false) }

    if (showDonation) {
        DonationBottomSheet(
            onDismiss = { showDonation = false },
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Each of the three rows holds two items with weight 1f and 20 dp between them, so the
        // items split the row evenly. If SocialLinkItem returns without drawing, the remaining
        // item gets the whole row width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The Telegram icons use a fixed color literal as their tint, so they keep the same
            // color in every theme.
            SocialLinkItem(
                icon = {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_telegram),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color(0xFF2AABEE),
                    )
                },
                label = stringResource(R.string.telegram_chat_label),
                url = TELEGRAM_CHAT_URL,
                modifier = Modifier.weight(1f),
            )
            // Tapping only sets the saved flag; the sheet above is then composed on the next
            // recomposition.
            DonationLinkItem(
                modifier = Modifier.weight(1f),
                onClick = { showDonation = true },
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SocialLinkItem(
                icon = {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_telegram),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color(0xFF2AABEE),
                    )
                },
                label = stringResource(R.string.telegram_channel_label),
                url = TELEGRAM_CHANNEL_URL,
                modifier = Modifier.weight(1f),
            )
            SocialLinkItem(
                icon = { MaxLogoIcon(modifier = Modifier.size(24.dp)) },
                label = stringResource(R.string.max_chat_label),
                url = MAX_CHAT_URL,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SocialLinkItem(
                icon = {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_telegram),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color(0xFF2AABEE),
                    )
                },
                label = stringResource(R.string.telegram_bot_label),
                url = TELEGRAM_BOT_URL,
                modifier = Modifier.weight(1f),
            )
            SocialLinkItem(
                icon = { MaxLogoIcon(modifier = Modifier.size(24.dp)) },
                label = stringResource(R.string.max_bot_label),
                url = MAX_BOT_URL,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun DonationLinkItem(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // It has the same 48 dp height and outline as the link items, so the first row lines up. A
    // secondary fill and centered content with no side padding set it apart, and maxLines = 2 lets
    // a long label wrap within that height.
    Surface(
        modifier = modifier
            .height(48.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.secondary.copy(alpha = 0.62f),
        tonalElevation = 1.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)),
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_coffee),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.onSecondary,
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = stringResource(R.string.donation_button),
                fontSize = 20.sp,
                maxLines = 2,
            )
        }
    }
}

@Composable
private fun SocialLinkItem(
    icon: @Composable () -> Unit,
    label: String,
    url: String,
    modifier: Modifier = Modifier,
) {
    // The context is read during composition and captured by the click lambda, which starts an
    // ACTION_VIEW activity for the converted address.
    val context = LocalContext.current
    // Без HTTPS-ссылки элемент не показывается.
    val httpsUrl = url.toHttpsUrlOrNull() ?: return
    Surface(
        modifier = modifier
            .height(48.dp)
            .clickable {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(httpsUrl)),
                )
            },
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        tonalElevation = 1.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)),
    ) {
        // Content starts at the left after 10 dp of padding. The icon slot shows whatever the
        // caller passes, here 22 dp Telegram icons or the 24 dp logo, followed by an 8 dp gap
        // before the label.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            icon()
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = label,
                fontSize = 16.sp,
                maxLines = 2,
            )
        }
    }
}

@Composable
internal fun MaxLogoIcon(modifier: Modifier = Modifier) {
    // Draws the logo from shapes alone: a gradient rounded square sized by the caller, a centered
    // 18 dp white circle, and an 8 dp dot inside that circle. Callers here pass 24 dp, which
    // leaves 3 dp of gradient on each side of the circle. With no size, the box would wrap to the
    // 18 dp circle.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Brush.linearGradient(colors = listOf(Color(0xFF33CFFF), Color(0xFF5641E8), Color(0xFF9A33DB)))),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(18.dp)
                .clip(CircleShape)
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF5944E8)),
            )
        }
    }
}

@Preview
@Composable
fun MainScreenPreview() {
    // The preview uses NotAuthorized, so the session card is not shown and the entry button takes its
    // unrotated primary style.
    OharTheme {
        // The navigation callbacks are no-ops and the version string is sample text, so taps in
        // the preview do nothing.
        MainScreen(
            onNavigateToProducers = {},
            onNavigateToOscillograms = {},
            onNavigateToPinouts = {},
            onNavigateToAuthorization = {},
            authSessionState = MainViewModel.AuthSessionState.NotAuthorized,
            versionText = "версия 1.0.0",
        )
    }
}

package com.pelnedor.ohar.activity.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The donation sheet of the home screen; its content is the "Донаты" piece of ComposableSingletons,
 * centred in a fixed-height area so it shows in the sheet's first position.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DonationBottomSheet(onDismiss: () -> Unit) {
    // Dismissing the sheet by swipe or scrim tap only calls onDismiss; the caller must stop
    // composing the sheet for it to go away.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // The fixed 160 dp height sets the sheet's size, whatever the height of the label.
        Box(modifier = Modifier.fillMaxWidth().height(160.dp)) {
            ComposableSingletons.donationsLabel()
        }
    }
}

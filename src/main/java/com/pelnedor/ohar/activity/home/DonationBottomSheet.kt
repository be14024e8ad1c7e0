package com.pelnedor.ohar.activity.home

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable

/**
 * The donation sheet of the home screen; its content is the "Донаты" piece of ComposableSingletons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DonationBottomSheet(onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        ComposableSingletons.lambda472136649()
    }
}

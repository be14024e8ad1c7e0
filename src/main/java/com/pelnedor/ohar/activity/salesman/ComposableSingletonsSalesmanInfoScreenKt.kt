/*
 * Two composable lambdas, a title text and a back-arrow icon, kept as top-level values so the same
 * content instances can be reused on every recomposition.
 */
@file:Suppress("DEPRECATION")

package com.pelnedor.ohar.activity.salesman

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable content used by SalesmanInfoScreen.
internal val titleText: @Composable () -> Unit = {
    Text(
        "Данные продавца",
    )
}

/**
 * The content description gives accessibility services a spoken label for an icon that shows no
 * text.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.ArrowBack,
        contentDescription = "Назад",
    )
}

/*
 * Holds two shared composable lambdas for a top bar: a title text and a back-arrow icon with a
 * content description for accessibility.
 */
package com.pelnedor.ohar.activity_screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Both lambdas are vars created once with the object, so every reader gets the same instances
 * until one is reassigned.
 */
internal object ComposableSingletonsSalesmanInfoScreenKt {
  // Top bar title
  internal var titleText: @Composable () -> Unit = {
    Text(text = "Данные продавца")
  }

  // Top bar navigation icon
  internal var backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Назад")
  }
}

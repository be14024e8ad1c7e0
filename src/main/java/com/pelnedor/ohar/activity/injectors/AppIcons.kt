package com.pelnedor.ohar.activity.injectors

import androidx.compose.runtime.Composable

/**
 * Icons of the injector details screen.
 */
object AppIcons {
    @Composable
    fun ArrowBack() = ComposableSingletonsInjectorDetailsScreen.`lambda$1987785733`()

    @Composable
    fun Search() = ComposableSingletonsInjectorDetailsScreen.`lambda$688466000`()

    @Composable
    fun Assignment() = ComposableSingletonsInjectorDetailsScreen.`lambda$1933231481`()
}

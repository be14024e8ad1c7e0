/*
 * Each composable here only delegates to one icon of ComposableSingletonsInjectorDetailsScreen, so
 * callers reach these icons through one object.
 */
package com.pelnedor.ohar.activity.injectors

import androidx.compose.runtime.Composable

/**
 * Icons of the injector details screen.
 */
object AppIcons {
    @Composable
    fun ArrowBack() = ComposableSingletonsInjectorDetailsScreen.backIcon()

    @Composable
    fun Search() = ComposableSingletonsInjectorDetailsScreen.searchSimilarIcon()

    @Composable
    fun Assignment() = ComposableSingletonsInjectorDetailsScreen.proposeDataIcon()
}

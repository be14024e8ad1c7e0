/*
 * Pairs a software name with its minimum and actual versions and a download URL.
 */
package com.pelnedor.ohar.objectmodels.System

data class SoftwareVersion(
    val softwareName: String,
    val minVersion: String,
    val actualVersion: String,
    val downloadUrl: String
)

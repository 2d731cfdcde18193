package org.minotro.android.model

/** A downloadable GPU driver version. */
data class RemoteGpuDriver(
    val name: String,
    val downloadUrl: String,
)

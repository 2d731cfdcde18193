package org.minotro.android.model

/** An installed GPU driver; active marks the one in use. */
data class GpuDriverEntry(val id: String, val name: String, val active: Boolean)

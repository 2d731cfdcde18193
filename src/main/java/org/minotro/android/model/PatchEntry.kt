package org.minotro.android.model

/** One patch file; name is also its key for enabling. */
data class PatchEntry(val name: String, val author: String, val appVer: String, val enabled: Boolean)

package org.minotro.android.model

/** Outcome of a PKG or driver install, with the installed path when it worked. */
data class PkgInstallResult(val ok: Boolean, val message: String, val path: String)

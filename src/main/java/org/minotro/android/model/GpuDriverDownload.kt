package org.minotro.android.model

/** Outcome of a driver download, with the downloaded file when it worked. */
data class GpuDriverDownload(val ok: Boolean, val message: String, val filePath: String)

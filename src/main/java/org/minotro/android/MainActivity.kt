/*
 * When the activity is created, it first asks for broad storage access and then shows the Compose
 * UI from ShadPs4AndroidApp. On Android 11 and later it opens the system all-files-access settings
 * screen, unless that access is already granted. On older versions it requests whichever legacy
 * read and write permissions are still missing. The UI is shown without waiting for any of these
 * outcomes.
 */
package org.minotro.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class MainActivity : ComponentActivity() {
    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires; the empty callback discards the grant results.
     */
    private val legacyStoragePermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ensureStoragePermission()
        setContent {
            ShadPs4AndroidApp()
        }
    }

    private fun ensureStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Returning early here means the settings screen opens only while all-files access is
            // still missing.
            if (Environment.isExternalStorageManager()) return
            val opened =
                runCatching {
                    startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + packageName),
                        ),
                    )
                }.isSuccess
            // Fall back to the general all-files access screen
            if (!opened) {
                runCatching {
                    startActivity(
                        Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                    )
                }
            }
        } else {
            // Keeps only the permissions that are not yet granted; if both are granted, the list
            // is empty and no request is launched.
            val permissions =
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ).filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
            if (permissions.isNotEmpty()) {
                legacyStoragePermissionLauncher.launch(permissions.toTypedArray())
            }
        }
    }
}

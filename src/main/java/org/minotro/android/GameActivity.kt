/*
 * Starts one game from an intent built by createIntent. onCreate reads the id, path, app root and
 * CPU backend extras and hands them to the native bootGame. It then draws the title, or a failure
 * message, on black. VirtualControls appear only when the boot succeeded and the Input setting
 * virtual_controls is "true". The key list for pad 0 is kept in keys, and dispatchKeyEvent turns
 * any key found there into a GamePadBridge button press or release.
 */
package org.minotro.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.minotro.android.data.ControlPrefs
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry
import org.minotro.android.overlay.VirtualControls

/** Boots one game in the core and shows the virtual controls over it; controller keys go to the pad. */
class GameActivity : ComponentActivity() {
    /**
     * Key codes loaded from ControlPrefs for pad 0. A code's position in this list is the button
     * number sent to the core, so the order of the list matters.
     */
    private var keys = emptyList<Int>()

    /**
     * Implemented in the minotro_android library loaded by the companion object, and returns
     * whether the game started. A missing extra arrives as an empty string because of orEmpty.
     */
    private external fun bootGame(gameId: String, path: String, appRoot: String, cpuBackend: String): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repository initializes the core, which a shortcut may start without the main screen.
        val settings = EmulatorRepository(this).loadSettings().settings
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val started = bootGame(
            intent.getStringExtra(EXTRA_ID).orEmpty(),
            intent.getStringExtra(EXTRA_PATH).orEmpty(),
            intent.getStringExtra(EXTRA_APP_ROOT).orEmpty(),
            intent.getStringExtra(EXTRA_CPU_BACKEND).orEmpty(),
        )
        // Any other value, or no matching entry at all, leaves the overlay hidden.
        val showControls = settings.find { it.section == "Input" && it.key == "virtual_controls" }?.value == "true"
        keys = ControlPrefs.getKeyMapping(this, 0)
        setContent {
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                Text(if (started) title else "Não foi possível iniciar $title", Modifier.align(Alignment.Center), Color.White)
                if (started && showControls) VirtualControls()
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // indexOf gives the first match, so a code listed twice always drives the lower button.
        // For example, with keys [96, 97] a keyCode of 97 gives button 1, and an unlisted code
        // gives -1.
        val button = keys.indexOf(event.keyCode)
        if (button < 0) return super.dispatchKeyEvent(event)
        // Both press and release are consumed here. Only ACTION_DOWN counts as pressed, so any
        // other action, such as ACTION_UP, sends a release.
        GamePadBridge.setButton(button, event.action == KeyEvent.ACTION_DOWN)
        return true
    }

    companion object {
        private const val EXTRA_ID = "game_id"
        private const val EXTRA_TITLE = "game_title"
        private const val EXTRA_PATH = "game_path"
        private const val EXTRA_APP_ROOT = "app_root"
        private const val EXTRA_CPU_BACKEND = "cpu_backend"

        /**
         * Runs when GameActivity's class is first initialized, so the native library is present
         * before onCreate calls bootGame.
         */
        init {
            System.loadLibrary("minotro_android")
        }

        /**
         * Used both for normal launches and by createGameShortcut. An action is set because pinned
         * shortcut intents must carry one.
         */
        fun createIntent(context: Context, game: GameEntry, appRoot: String, cpuBackend: String): Intent =
            Intent(context, GameActivity::class.java)
                .setAction(Intent.ACTION_VIEW)
                .putExtra(EXTRA_ID, game.id)
                .putExtra(EXTRA_TITLE, game.title)
                .putExtra(EXTRA_PATH, game.path)
                .putExtra(EXTRA_APP_ROOT, appRoot)
                .putExtra(EXTRA_CPU_BACKEND, cpuBackend)
    }
}

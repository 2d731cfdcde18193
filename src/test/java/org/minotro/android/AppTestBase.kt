/*
 * Base class for the Robolectric UI tests. Before each test it copies a sample game into shadow
 * external storage and points the repository's download_host at the stub server; the compose rule
 * then starts MainActivity. Subclasses drive the UI through these helpers, which find nodes by
 * text or content description and wait with timeouts rather than sleeping. Picker results and
 * Toasts are handled through Robolectric shadows.
 */
package org.minotro.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.SettingEntry
import org.minotro.android.stubs.StubServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Starts MainActivity with the sample game in the core's folder and the remote stub as the download host. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    // Effects run on the main thread, as they do on a device.
    @OptIn(ExperimentalTestApi::class)
    val compose = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

    /**
     * The outer rule runs before the compose rule starts the activity, so the games folder and the
     * download_host setting already exist when MainActivity first loads. Reversing the order would
     * start the app against an empty folder.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // Robolectric has no external volume list; MainActivity's all-files check reads it.
                ShadowEnvironment.addExternalDir("sdcard")
                // The source path is relative to the working directory; the destination is
                // minotro/games on the shadow external storage.
                File("stubs/games").copyRecursively(File(Environment.getExternalStorageDirectory(), "minotro/games"))
                repository = EmulatorRepository(ApplicationProvider.getApplicationContext())
                repository.updateSetting(SettingEntry("Android", "download_host", "string", "", false), StubServer.baseUrl)
                base.evaluate()
            }
        }
    }.around(compose)

    /**
     * This is assigned in the outer rule before each test body, so it is usable only inside tests.
     */
    lateinit var repository: EmulatorRepository

    /**
     * Text matches as a substring but the content description must match whole, so a short text
     * can match several nodes; click takes the first.
     */
    private fun nodes(text: String) = compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text))

    /** Waits until a text, or an icon with that description, shows. */
    fun waitFor(text: String) = compose.waitUntil(5000) { nodes(text).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String) {
        waitFor(text)
        nodes(text)[0].performClick()
    }

    /** Starts the sample game the way Home's launch does. */
    fun launchGame(): ActivityScenario<GameActivity> = ActivityScenario.launch(
        GameActivity.createIntent(compose.activity, repository.loadGames().single(), repository.appRoot, "x64-aarch64-jit"),
    )

    /** Opens the game's menu on Home and picks an entry. */
    fun gameMenu(entry: String) {
        waitFor("Jogo de Exemplo")
        // The game menu is reached through the control labelled "Opções de Jogo de Exemplo", so
        // only the sample game can be targeted.
        click("Opções de Jogo de Exemplo")
        click(entry)
    }

    /** Answers the picker the app opened with the given file. */
    fun pick(file: File) {
        // Idling first makes sure the app's start-for-result has been recorded. The recorded
        // intent then gets RESULT_OK with a file Uri, and idling again lets the result handler
        // run.
        compose.waitForIdle()
        val shadow = shadowOf(compose.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
    }

    /** Waits for a condition, letting the main thread run meanwhile. */
    fun until(condition: () -> Boolean) = compose.waitUntil(5000) {
        // Queued main-looper tasks run before each check, so work posted to the main thread, such
        // as Toasts, can progress during the wait.
        ShadowLooper.idleMainLooper()
        condition()
    }

    /**
     * Only the latest Toast is examined, so a later Toast hides an earlier match.
     */
    fun waitForToast(text: String) = until { ShadowToast.getTextOfLatestToast()?.contains(text) == true }
}

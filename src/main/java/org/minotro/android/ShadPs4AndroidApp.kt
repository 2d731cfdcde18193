/*
 * Holds the app's top-level state and navigation. Every piece of screen state lives in a
 * remembered MutableState and is passed to AppScreenContent, which picks what to draw from
 * screen.value. navTo and navBack move through a stack of earlier screens, which the system Back
 * button drains. Settings, GPU drivers and games load at start on Dispatchers.IO. The helpers
 * below reload patches, cheats and SFO details the same way, writing results back on the main
 * thread.
 */
package org.minotro.android

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.CheatInfo
import org.minotro.android.model.GameDetails
import org.minotro.android.model.GameEntry
import org.minotro.android.model.GpuDriverEntry
import org.minotro.android.model.PatchInfo
import org.minotro.android.model.SettingEntry
import org.minotro.android.model.SettingsSnapshot
import org.minotro.android.model.TrophyInfo
import org.minotro.android.ui.theme.AppearancePrefs
import org.minotro.android.ui.theme.ThemeMode

/** The whole app: its state, the core's repository, the theme, Back and the install progress. */
@Composable
fun ShadPs4AndroidApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repository = remember { EmulatorRepository(context) }
    val games = remember { mutableStateOf(emptyList<GameEntry>()) }
    val gamesLoading = remember { mutableStateOf(true) }
    val viewMode = remember { mutableStateOf(AppearancePrefs.getViewMode(context)) }
    val settings = remember { mutableStateOf(SettingsSnapshot("", emptyList())) }
    val gpuDrivers = remember { mutableStateOf(emptyList<GpuDriverEntry>()) }
    // Screens to return to, with the most recent last. An empty stack means Back is left to the
    // system.
    val backStack = remember { mutableStateListOf<Screen>() }
    val screen = remember { mutableStateOf(Screen.Home) }
    // Non-null while an install is shown. The dialog's dismiss handler does nothing, so it stays
    // until this value is cleared.
    val installState = remember { mutableStateOf<InstallProgressState?>(null) }
    val settingsGame = remember { mutableStateOf<GameEntry?>(null) }
    val gameSettings = remember { mutableStateOf(SettingsSnapshot("", emptyList())) }
    val sfoGame = remember { mutableStateOf<GameEntry?>(null) }
    val sfoDetails = remember { mutableStateOf<GameDetails?>(null) }
    val trophyGame = remember { mutableStateOf<GameEntry?>(null) }
    val trophyInfo = remember { mutableStateOf<TrophyInfo?>(null) }
    val patchesGame = remember { mutableStateOf<GameEntry?>(null) }
    val patchInfo = remember { mutableStateOf<PatchInfo?>(null) }
    val cheatInfo = remember { mutableStateOf<CheatInfo?>(null) }
    val themeMode = remember { mutableStateOf(AppearancePrefs.getThemeMode(context)) }
    val materialYou = remember { mutableStateOf(AppearancePrefs.getMaterialYou(context)) }
    val settingsCategory = remember { mutableStateOf<String?>(null) }
    val controllerSlot = remember { mutableStateOf(0) }
    // Both calls only launch coroutines, so the settings load and the game load run concurrently
    // rather than one after the other.
    LaunchedEffect(Unit) {
        refreshSettings(repository, settings, gpuDrivers)
        refreshGames(scope, gamesLoading, repository, games)
    }
    // System follows the device's dark setting and updates when that setting changes.
    val dark = when (themeMode.value) {
        ThemeMode.System -> isSystemInDarkTheme()
        ThemeMode.Light -> false
        ThemeMode.Dark -> true
    }
    val colors = when {
        // Dynamic colours need API 31 (S). On older devices, Material You falls back to the plain
        // dark or light scheme.
        materialYou.value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    MaterialTheme(colorScheme = colors) {
        // Enabled only while the back stack is non-empty, so Back on the first screen reaches the
        // system.
        BackHandler(enabled = backStack.isNotEmpty()) { navBack(backStack, screen) }
        Surface(Modifier.fillMaxSize()) {
            AppScreenContent(
                screen.value, repository, scope, context, games, gamesLoading, viewMode, settings, gpuDrivers, backStack,
                screen, installState, settingsGame, gameSettings, sfoGame, sfoDetails, trophyGame, trophyInfo, patchesGame,
                patchInfo, cheatInfo, themeMode, materialYou, settingsCategory, controllerSlot,
            )
        }
        installState.value?.let { install ->
            AlertDialog(
                onDismissRequest = {},
                confirmButton = {},
                title = { Text("Instalando ${install.name}") },
                text = {
                    Column {
                        // install.progress is a percentage, while the indicator takes 0 to 1; for
                        // example, 45 becomes 0.45.
                        LinearProgressIndicator(progress = { install.progress / 100f })
                        Text("${install.progress}%")
                    }
                },
            )
        }
    }
}

/**
 * Pushes the current screen before switching, so opening the same screen twice stacks it twice.
 */
internal fun navTo(backStack: SnapshotStateList<Screen>, screen: MutableState<Screen>, target: Screen) {
    backStack.add(screen.value)
    screen.value = target
}

/**
 * Pops the last screen and shows it. With an empty stack, nothing changes.
 */
internal fun navBack(backStack: SnapshotStateList<Screen>, screen: MutableState<Screen>) {
    backStack.removeLastOrNull()?.let { screen.value = it }
}

/**
 * gamesLoading is true only while the IO load runs. HomeScreen uses it to show a spinner only when
 * no games are listed yet.
 */
fun refreshGames(
    scope: CoroutineScope,
    gamesLoading: MutableState<Boolean>,
    repository: EmulatorRepository,
    games: MutableState<List<GameEntry>>,
) {
    scope.launch {
        gamesLoading.value = true
        games.value = withContext(Dispatchers.IO) { repository.loadGames() }
        gamesLoading.value = false
    }
}

/**
 * Loads both values in one IO call, then sets them one after the other on the main thread. It uses
 * its own MainScope rather than a scope from the caller.
 */
fun refreshSettings(
    repository: EmulatorRepository,
    settings: MutableState<SettingsSnapshot>,
    gpuDrivers: MutableState<List<GpuDriverEntry>>,
) {
    MainScope().launch {
        val (snapshot, drivers) = withContext(Dispatchers.IO) { repository.loadSettings() to repository.loadGpuDrivers() }
        settings.value = snapshot
        gpuDrivers.value = drivers
    }
}

/**
 * The old patchInfo stays shown until the new load finishes and replaces it.
 */
fun reloadPatchInfo(scope: CoroutineScope, repository: EmulatorRepository, patchInfo: MutableState<PatchInfo?>, gameId: String) {
    scope.launch { patchInfo.value = withContext(Dispatchers.IO) { repository.loadPatchInfo(gameId) } }
}

fun reloadCheatInfo(scope: CoroutineScope, repository: EmulatorRepository, cheatInfo: MutableState<CheatInfo?>, gameId: String) {
    scope.launch { cheatInfo.value = withContext(Dispatchers.IO) { repository.loadCheatInfo(gameId) } }
}

/**
 * An exception from loadDetails is caught and stored as null, the same value the SFO screen shows
 * as still loading.
 */
suspend fun loadSfoDetails(repository: EmulatorRepository, game: GameEntry, sfoDetails: MutableState<GameDetails?>) {
    sfoDetails.value = withContext(Dispatchers.IO) { runCatching { loadDetails(repository, game) }.getOrNull() }
}

/**
 * Calls the repository directly on the caller's thread, without switching dispatchers.
 */
fun deleteSaves(repository: EmulatorRepository, game: GameEntry): Boolean = repository.deleteSaveData(game.id)

/** The settings category an entry is shown under; "Input" entries belong to the Controls screen. */
fun uiSettingsSection(entry: SettingEntry): String = when (entry.section) {
    "GPU", "Vulkan" -> "Gráficos"
    "Audio" -> "Áudio"
    "Input" -> "Input"
    "Log", "Debug" -> "Depuração"
    else -> "Geral"
}

/**
 * Short-duration toast; the caller must be on the main thread.
 */
fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/** Pins a launcher shortcut that starts the game like the launch button does. */
fun createGameShortcut(context: Context, game: GameEntry, appRoot: String, cpuBackend: String): String {
    // The shortcut id is built from the game id, so each game always maps to the same id.
    val shortcut = ShortcutInfoCompat.Builder(context, "game_${game.id}")
        .setShortLabel(game.title)
        .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
        .setIntent(GameActivity.createIntent(context, game, appRoot, cpuBackend))
        .build()
    // requestPinShortcut returns false when the launcher does not support pinning. True means the
    // request was sent, not that the user accepted it.
    return if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
        "Atalho de ${game.title} criado"
    } else {
        "O launcher não aceita atalhos"
    }
}

/**
 * Material3 Switch with the app's parameter order, used by SettingRow, AppearanceRows and the
 * cheat rows.
 */
@Composable
fun AppSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, enabled: Boolean = true) {
    Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
}

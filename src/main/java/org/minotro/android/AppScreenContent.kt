/*
 * Picks the composable for the current Screen and connects its callbacks to state holders the
 * caller owns, so every screen reads and writes the same games, settings, driver and per-game
 * selections. Work that goes through the repository mostly runs in coroutines launched on the
 * given scope, while navigation passes backStack and screen to navTo or navBack. The viewer
 * screens depend on call order: a Home callback first stores the chosen game, and often clears
 * stale data, and only then navigates. Setting edits are sent to the repository first, and the
 * local snapshot is patched only when the repository reports success.
 */
package org.minotro.android

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.CheatInfo
import org.minotro.android.model.GameDetails
import org.minotro.android.model.GameEntry
import org.minotro.android.model.GpuDriverEntry
import org.minotro.android.model.PatchInfo
import org.minotro.android.model.SettingsSnapshot
import org.minotro.android.model.TrophyInfo
import org.minotro.android.ui.screens.ControllerConfigScreen
import org.minotro.android.ui.screens.VirtualControlLayoutEditorScreen
import org.minotro.android.ui.theme.AppearancePrefs
import org.minotro.android.ui.theme.ThemeMode
import org.minotro.android.ui.theme.ViewMode

/**
 * Every argument except current, repository, scope and context is a MutableState or
 * SnapshotStateList shared with the caller. Writing to one of them here changes the same state
 * every other screen reads.
 */
@Composable
internal fun AppScreenContent(
    current: Screen,
    repository: EmulatorRepository,
    scope: CoroutineScope,
    context: Context,
    games: MutableState<List<GameEntry>>,
    gamesLoading: MutableState<Boolean>,
    viewMode: MutableState<ViewMode>,
    settings: MutableState<SettingsSnapshot>,
    gpuDrivers: MutableState<List<GpuDriverEntry>>,
    backStack: SnapshotStateList<Screen>,
    screen: MutableState<Screen>,
    installState: MutableState<InstallProgressState?>,
    settingsGame: MutableState<GameEntry?>,
    gameSettings: MutableState<SettingsSnapshot>,
    sfoGame: MutableState<GameEntry?>,
    sfoDetails: MutableState<GameDetails?>,
    trophyGame: MutableState<GameEntry?>,
    trophyInfo: MutableState<TrophyInfo?>,
    patchesGame: MutableState<GameEntry?>,
    patchInfo: MutableState<PatchInfo?>,
    cheatInfo: MutableState<CheatInfo?>,
    themeMode: MutableState<ThemeMode>,
    materialYou: MutableState<Boolean>,
    settingsCategory: MutableState<String?>,
    controllerSlot: MutableState<Int>,
) {
    // Exactly one branch runs per composition. Switching screens means changing the value that
    // arrives as current, and each branch reaches that through navTo or navBack with backStack and
    // screen.
    when (current) {
        // Several Home callbacks store a game into a holder before they navigate. The destination
        // branches below read that holder and fall back if it is still null.
        Screen.Home -> HomeScreen(
            repository = repository,
            games = games.value,
            loading = gamesLoading.value,
            viewMode = viewMode.value,
            onOpenSettings = {
                refreshSettings(repository, settings, gpuDrivers)
                navTo(backStack, screen, Screen.Settings)
            },
            onAddGame = { uri ->
                scope.launch {
                    // The import helper also receives scope, gamesLoading and games, so it can
                    // update the shared list and loading flag itself.
                    importGameFromUri(repository, uri, scope, gamesLoading, games, context)
                }
            },
            onInstallPackage = { uri ->
                val name = runCatching {
                    // runCatching turns any exception from the document lookup into null. Together
                    // with a null name, this falls back to the fixed label "PKG", so the progress
                    // state always has a display name.
                    DocumentFile.fromSingleUri(context, uri)?.name
                }.getOrNull() ?: "PKG"
                installState.value = InstallProgressState(name, 0)
                scope.launch {
                    // installState is assigned before this coroutine is launched, so the state
                    // holds the entry created with 0 as soon as the callback returns, before any
                    // install work has run.
                    installPackage(repository, installState, uri, scope, gamesLoading, games, context)
                }
            },
            onLaunchGame = { game ->
                val appRoot = repository.appRoot
                val cpuBackend = settings.value.settings
                    .find { it.section == "General" && it.key == "cpu_backend" }?.value
                    ?: "x64-aarch64-jit"
                context.startActivity(
                    GameActivity.createIntent(
                        context,
                        game,
                        appRoot,
                        cpuBackend,
                    )
                )
            },
            onOpenGameSettings = { game ->
                settingsGame.value = game
                gameSettings.value = repository.loadGameSettings(game.id)
                navTo(backStack, screen, Screen.GameSettings)
            },
            onDeleteGame = { game ->
                scope.launch {
                    // Deletion is handed the same games and loading holders as import, so both
                    // refresh the shared list through the same state.
                    deleteGame(repository, game, scope, gamesLoading, games, context)
                }
            },
            onCreateShortcut = { game ->
                val appRoot = repository.appRoot
                val cpuBackend = settings.value.settings
                    .find { it.section == "General" && it.key == "cpu_backend" }?.value
                    ?: "x64-aarch64-jit"
                val message = createGameShortcut(context, game, appRoot, cpuBackend)
                toast(context, message)
            },
            onLoadGameDetails = { gameId -> repository.loadGameDetails(gameId) },
            onOpenSfo = { game ->
                sfoGame.value = game
                sfoDetails.value = null
                scope.launch {
                    // sfoDetails was set to null just before this launch, and navTo runs without
                    // waiting for it. The viewer therefore opens with null details instead of the
                    // previous game's, then recomposes when loadSfoDetails fills the holder.
                    loadSfoDetails(repository, game, sfoDetails)
                }
                navTo(backStack, screen, Screen.SfoViewer)
            },
            onOpenTrophies = { game ->
                trophyGame.value = game
                trophyInfo.value = null
                scope.launch {
                    // The same pattern as the SFO viewer: trophyInfo is cleared first so another
                    // game's trophies are never shown while this load is running.
                    loadTrophyInfo(repository, game, trophyInfo)
                }
                navTo(backStack, screen, Screen.TrophyViewer)
            },
            onOpenPatches = { game ->
                patchesGame.value = game
                patchInfo.value = null
                cheatInfo.value = null
                reloadPatchInfo(scope, repository, patchInfo, game.id)
                reloadCheatInfo(scope, repository, cheatInfo, game.id)
                navTo(backStack, screen, Screen.Patches)
            },
        )

        // LogsScreen receives only the repository and a back callback, and it shares no other
        // state with this function.
        Screen.Logs -> LogsScreen(repository, onBack = { navBack(backStack, screen) })

        // Theme and Material You changes update the live state and are also saved through
        // AppearancePrefs, so the appearance applies at once and is stored. onRefreshGames starts
        // a reload and then navigates back in the same call.
        Screen.Settings -> SettingsScreen(
            snapshot = settings.value,
            gpuDrivers = gpuDrivers.value,
            themeMode = themeMode.value,
            materialYou = materialYou.value,
            onThemeMode = { mode ->
                themeMode.value = mode
                AppearancePrefs.setThemeMode(context, mode)
            },
            onMaterialYou = { enabled ->
                materialYou.value = enabled
                AppearancePrefs.setMaterialYou(context, enabled)
            },
            onRefreshGames = {
                refreshGames(scope, gamesLoading, repository, games)
                navBack(backStack, screen)
            },
            onSettingChanged = { entry, value ->
                val updated = repository.updateSetting(entry, value)
                if (updated) {
                    // Only the matching section and key pair gets the new value. For example, with
                    // three entries where one is General/cpu_backend, changing that one gives a
                    // new list in which one entry is replaced and two are unchanged. If
                    // updateSetting returns false, nothing changes and the UI keeps the old value.
                    settings.value = settings.value.copy(
                        settings = settings.value.settings.map {
                            // Entries are matched on section and key together, because the same
                            // key can appear in different sections.
                            if (it.section == entry.section && it.key == entry.key) {
                                it.copy(value = value)
                            } else {
                                it
                            }
                        }
                    )
                }
            },
            onOpenGpuDrivers = {
                refreshSettings(repository, settings, gpuDrivers)
                navTo(backStack, screen, Screen.GpuDrivers)
            },

            onCategorySelected = { category ->
                if (category == "Input") {
                    // The "Input" category bypasses the generic category screen and goes to
                    // Controls, which builds its own list from the Input section.
                    navTo(backStack, screen, Screen.Controls)
                } else {
                    settingsCategory.value = category
                    navTo(backStack, screen, Screen.SettingsCategory)
                }
            },
        )

        // The category to show comes from settingsCategory, which onCategorySelected sets before
        // it navigates here.
        Screen.SettingsCategory -> {
            val category = settingsCategory.value
            // vulkan_driver is excluded from the generic list because this screen receives it
            // separately through vulkanDriver, with "system" used when the entry is absent, and
            // the GPU driver screen handles that setting.
            val categorySettings = settings.value.settings
                .filter { uiSettingsSection(it) == category && !(it.section == "Android" && it.key == "vulkan_driver") }
            SettingsCategoryScreen(
                category = category,
                settings = categorySettings,
                onBack = { navBack(backStack, screen) },
                onSettingChanged = { entry, value ->
                    val updated = repository.updateSetting(entry, value)
                    if (updated) {
                        settings.value = settings.value.copy(
                            settings = settings.value.settings.map {
                                if (it.section == entry.section && it.key == entry.key) {
                                    it.copy(value = value)
                                } else {
                                    it
                                }
                            }
                        )
                    }
                },
                themeMode = themeMode.value,
                materialYou = materialYou.value,
                onThemeMode = { mode ->
                    themeMode.value = mode
                    AppearancePrefs.setThemeMode(context, mode)
                },
                onMaterialYou = { enabled ->
                    materialYou.value = enabled
                    AppearancePrefs.setMaterialYou(context, enabled)
                },
                vulkanDriver = settings.value.settings
                    .find { it.section == "Android" && it.key == "vulkan_driver" }
                    ?.value ?: "system",
                onOpenGpuDrivers = {
                    refreshSettings(repository, settings, gpuDrivers)
                    navTo(backStack, screen, Screen.GpuDrivers)
                },
                viewMode = viewMode.value,
                onViewMode = { mode ->
                    viewMode.value = mode
                    AppearancePrefs.setViewMode(context, mode)
                },
                onOpenLogs = { navTo(backStack, screen, Screen.Logs) },
            )
        }

        // Input settings are edited here with the same repository-first update rule as on the
        // other settings screens.
        Screen.Controls -> {
            // The filter uses the raw section "Input" and not uiSettingsSection, so the entries
            // shown are exactly those stored in that section.
            val controlSettings = settings.value.settings.filter { it.section == "Input" }

            ControlsScreen(
                settings = controlSettings,
                onBack = { navBack(backStack, screen) },
                onSettingChanged = { entry, value ->
                    val updated = repository.updateSetting(entry, value)
                    if (updated) {
                        settings.value = settings.value.copy(
                            settings = settings.value.settings.map {
                                if (it.section == entry.section && it.key == entry.key) it.copy(value = value)
                                else it
                            }
                        )
                    }
                },
                onVirtualButtons = { navTo(backStack, screen, Screen.VirtualButtons) },
                onControllerSlot = { slot ->
                    controllerSlot.value = slot
                    navTo(backStack, screen, Screen.ControllerConfig)
                },
            )
        }

        // The slot comes from controllerSlot, which onControllerSlot writes just before it
        // navigates here.
        Screen.ControllerConfig -> ControllerConfigScreen(
            slot = controllerSlot.value,
            onBack = { navBack(backStack, screen) },
        )

        // The editor gets only the theme surface colour and a back callback. It is given no
        // settings state from here.
        Screen.VirtualButtons -> VirtualControlLayoutEditorScreen(
            backgroundColor = MaterialTheme.colorScheme.surface,
            onBack = { navBack(backStack, screen) },
        )

        // Each driver action launches its own coroutine and receives both settings and gpuDrivers,
        // so it can update the driver list and the stored driver choice.
        Screen.GpuDrivers -> GpuDriversScreen(
            drivers = gpuDrivers.value,
            onBack = { navBack(backStack, screen) },
            onSelectDriver = { driver ->
                scope.launch {
                    // Argument order differs between these driver calls. applyGpuDriver and
                    // installRemoteGpuDriver take settings and gpuDrivers in different orders, and
                    // importGpuDriver puts gpuDrivers before settings. Match each signature when
                    // editing.
                    applyGpuDriver(repository, driver, settings, gpuDrivers, context)
                }
            },
            onImportDriver = { uri ->
                scope.launch {
                    importGpuDriver(repository, uri, gpuDrivers, settings, context)
                }
            },
            onFetchRemote = { repository.fetchRemoteGpuDrivers() },
            onInstallRemote = { remote ->
                scope.launch {
                    installRemoteGpuDriver(remote, context, repository, gpuDrivers, settings)
                }
            },
        )

        // Per-game settings live in gameSettings and are loaded by onOpenGameSettings, separately
        // from the global settings snapshot.
        Screen.GameSettings -> {
            val game = settingsGame.value
            // A null game means this screen was reached without a selection. The branch then calls
            // navBack during composition instead of rendering a screen.
            if (game == null) {
                navBack(backStack, screen)
            } else {
                GameSettingsScreen(
                    game = game,
                    snapshot = gameSettings.value,
                    onBack = { navBack(backStack, screen) },
                    onSettingChanged = { entry, value ->
                        val ok = repository.updateGameSetting(game.id, entry, value)
                        if (ok) {
                            // The update uses updateGameSetting keyed by game.id and patches only
                            // gameSettings, so the global settings snapshot is never touched from
                            // this screen.
                            gameSettings.value = gameSettings.value.copy(
                                settings = gameSettings.value.settings.map {
                                    if (it.section == entry.section && it.key == entry.key) {
                                        it.copy(value = value)
                                    } else {
                                        it
                                    }
                                }
                            )
                        }
                    },
                )
            }
        }

        // details can still be null while the load started in onOpenSfo is running, and
        // SfoViewerScreen is composed with that null.
        Screen.SfoViewer -> {
            val game = sfoGame.value
            if (game == null) {
                navBack(backStack, screen)
            } else {
                SfoViewerScreen(
                    game = game,
                    details = sfoDetails.value,
                    onBack = { navBack(backStack, screen) },
                )
            }
        }

        Screen.TrophyViewer -> {
            val game = trophyGame.value
            if (game == null) {
                navBack(backStack, screen)
            } else {
                TrophyViewerScreen(
                    game = game,
                    info = trophyInfo.value,
                    onBack = { navBack(backStack, screen) },
                )
            }
        }

        // patchInfo and cheatInfo are loaded separately by onOpenPatches, so either one can still
        // be null when this screen first composes.
        Screen.Patches -> {
            val game = patchesGame.value
            if (game == null) {
                navBack(backStack, screen)
            } else {
                PatchesScreen(
                    game = game,
                    info = patchInfo.value,
                    cheatInfo = cheatInfo.value,
                    onBack = { navBack(backStack, screen) },
                    onPatchToggle = { patch, enabled ->
                        scope.launch {
                            // The patch and cheat actions capture the game from this composition
                            // and receive the matching info holder, so each can refresh that
                            // holder for the same game.id.
                            setPatchEnabled(game, repository, patch, enabled, scope, patchInfo)
                        }
                    },
                    onFetchRepoPatches = { repository.fetchRepoPatches() },
                    onDownloadRepoPatch = { patch ->
                        scope.launch {
                            // The download is passed context as well as patchInfo, and the same
                            // applies to the import and cheat download below.
                            downloadRepoPatch(game, repository, patch, scope, patchInfo, context)
                        }
                    },
                    onImportPatch = { uri ->
                        scope.launch {
                            importPatchFile(game, repository, uri, scope, patchInfo, context)
                        }
                    },
                    onCheatToggle = { cheat, enabled ->
                        scope.launch {
                            setCheatEnabled(game, repository, cheat, enabled, scope, cheatInfo)
                        }
                    },
                    onDownloadCheats = {
                        scope.launch {
                            // Cheat downloads update only cheatInfo. patchInfo is left as it is.
                            downloadCheats(game, repository, scope, cheatInfo, context)
                        }
                    },
                )
            }
        }
    }
}

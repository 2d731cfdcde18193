/*
 * Builds the app's secondary screens from a few shared pieces. ListScreen gives each screen a top
 * bar and a lazy list. ChoiceRow and SettingRow turn setting entries into dropdowns, switches or
 * text fields, and LinkRow and textRow add plain rows. The settings screens pass every edit back
 * through onSettingChanged. The driver and patch screens fetch remote lists on Dispatchers.IO when
 * a button is pressed and keep the result in local state, and the viewers show a loading row while
 * their passed-in info is null.
 */
package org.minotro.android

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.CheatEntry
import org.minotro.android.model.CheatInfo
import org.minotro.android.model.GameDetails
import org.minotro.android.model.GameEntry
import org.minotro.android.model.GpuDriverEntry
import org.minotro.android.model.PatchInfo
import org.minotro.android.model.RemoteGpuDriver
import org.minotro.android.model.RepoPatch
import org.minotro.android.model.SettingEntry
import org.minotro.android.model.SettingsSnapshot
import org.minotro.android.model.TrophyInfo
import org.minotro.android.ui.theme.ThemeMode
import org.minotro.android.ui.theme.ViewMode

/** A screen of list rows under a top bar, with a back arrow when onBack is given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ListScreen(
    title: String,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
    content: LazyListScope.() -> Unit,
) {
    // The list fills the Scaffold's content area. The caller's modifier is chained after the
    // Scaffold padding rather than given to the Scaffold itself.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (onBack != null) IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Voltar") }
                },
                actions = actions,
            )
        },
    ) { padding -> LazyColumn(Modifier.fillMaxSize().padding(padding).then(modifier), content = content) }
}

/**
 * Shows the current value as a button that opens a dropdown of the options. onSelect gets the
 * chosen index, not the text, so callers map it back to their own list. A disabled button cannot
 * open the menu.
 */
@Composable
internal fun ChoiceRow(label: String, value: String, options: List<String>, enabled: Boolean = true, onSelect: (Int) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    ListItem(
        headlineContent = { Text(label) },
        trailingContent = {
            Box {
                TextButton(onClick = { expanded = true }, enabled = enabled) { Text(value) }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    options.forEachIndexed { index, option ->
                        DropdownMenuItem(text = { Text(option) }, onClick = {
                            expanded = false
                            onSelect(index)
                        })
                    }
                }
            }
        },
    )
}

/** One setting, edited by its type: a switch, a choice of the type's options, or text. */
@Composable
internal fun SettingRow(entry: SettingEntry, onSettingChanged: (SettingEntry, String) -> Unit) {
    val label = entry.key + if (entry.isModified) " • modificado" else ""
    // Options come from the text after the first "choice:" in the type, split on "|". For example,
    // "choice:Low|High" gives [Low, High]. A type without "choice:" yields "", which splits to one
    // empty piece that the filter drops, so there are no options.
    val options = entry.type.substringAfter("choice:", "").split('|').filter { it.isNotEmpty() }
    when {
        // A choice type takes precedence over bool or int, and the selected option's text is what
        // gets saved.
        options.isNotEmpty() -> ChoiceRow(label, entry.value, options, !entry.locked) { onSettingChanged(entry, options[it]) }
        else -> ListItem(
            headlineContent = { Text(label) },
            trailingContent = {
                if (entry.type == "bool") {
                    // Saved as the text "true" or "false".
                    AppSwitch(entry.value == "true", { onSettingChanged(entry, it.toString()) }, enabled = !entry.locked)
                } else {
                    // For int settings, an edit is passed on only when every character is a digit,
                    // so a minus sign or a letter is ignored. An emptied field still passes,
                    // because all is true on an empty string. Other types accept any text.
                    OutlinedTextField(
                        value = entry.value,
                        onValueChange = { if (entry.type != "int" || it.all(Char::isDigit)) onSettingChanged(entry, it) },
                        enabled = !entry.locked,
                        singleLine = true,
                        modifier = Modifier.width(200.dp),
                    )
                }
            },
        )
    }
}

/**
 * Used by both SettingsScreen and the Geral category. The theme index maps back through
 * ThemeMode.entries, so the labels and the entries stay in the same order.
 */
@Composable
internal fun AppearanceRows(
    themeMode: ThemeMode,
    materialYou: Boolean,
    onThemeMode: (ThemeMode) -> Unit,
    onMaterialYou: (Boolean) -> Unit,
) {
    ChoiceRow("Tema", themeMode.label, ThemeMode.entries.map { it.label }) { onThemeMode(ThemeMode.entries[it]) }
    ListItem(headlineContent = { Text("Material You") }, trailingContent = { AppSwitch(materialYou, onMaterialYou) })
}

/**
 * A clickable row. When detail is given, it becomes the supporting line.
 */
@Composable
private fun LinkRow(label: String, detail: String? = null, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = detail?.let { { Text(it) } },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

@Composable
internal fun SettingsScreen(
    snapshot: SettingsSnapshot,
    gpuDrivers: List<GpuDriverEntry>,
    themeMode: ThemeMode,
    materialYou: Boolean,
    onThemeMode: (ThemeMode) -> Unit,
    onMaterialYou: (Boolean) -> Unit,
    onRefreshGames: () -> Unit,
    onSettingChanged: (SettingEntry, String) -> Unit,
    onOpenGpuDrivers: () -> Unit,
    onCategorySelected: (String) -> Unit,
) {
    ListScreen("Configurações", onBack = null) {
        // One link per distinct category, in first-seen order. For example, sections GPU, Audio
        // and Vulkan give Gráficos, then Áudio. Input is labelled Controles but still passes
        // "Input" to onCategorySelected.
        items(snapshot.settings.map(::uiSettingsSection).distinct()) { category ->
            LinkRow(if (category == "Input") "Controles" else category) { onCategorySelected(category) }
        }
        item { AppearanceRows(themeMode, materialYou, onThemeMode, onMaterialYou) }
        // The active driver's name is shown as the detail; when no driver is active, there is no
        // detail line.
        item { LinkRow("Drivers de GPU", gpuDrivers.find { it.active }?.name, onOpenGpuDrivers) }
        item { LinkRow("Atualizar jogos", onClick = onRefreshGames) }
    }
}

@Composable
internal fun SettingsCategoryScreen(
    category: String?,
    settings: List<SettingEntry>,
    onBack: () -> Unit,
    onSettingChanged: (SettingEntry, String) -> Unit,
    themeMode: ThemeMode,
    materialYou: Boolean,
    onThemeMode: (ThemeMode) -> Unit,
    onMaterialYou: (Boolean) -> Unit,
    vulkanDriver: String,
    onOpenGpuDrivers: () -> Unit,
    viewMode: ViewMode,
    onViewMode: (ViewMode) -> Unit,
    onOpenLogs: () -> Unit,
) {
    // A null category gives an empty title.
    ListScreen(category.orEmpty(), onBack) {
        items(settings) { SettingRow(it, onSettingChanged) }
        // Extra rows follow the entries for the three categories named here; any other category
        // shows only its entries.
        when (category) {
            "Geral" -> item {
                AppearanceRows(themeMode, materialYou, onThemeMode, onMaterialYou)
                ChoiceRow("Exibição dos jogos", viewMode.label, ViewMode.entries.map { it.label }) { onViewMode(ViewMode.entries[it]) }
            }
            "Gráficos" -> item { LinkRow("Driver Vulkan", vulkanDriver, onOpenGpuDrivers) }
            "Depuração" -> item { LinkRow("Registros", onClick = onOpenLogs) }
        }
    }
}

/**
 * Lists every entry of the game's snapshot in one list, without the category grouping
 * SettingsScreen uses.
 */
@Composable
internal fun GameSettingsScreen(
    game: GameEntry,
    snapshot: SettingsSnapshot,
    onBack: () -> Unit,
    onSettingChanged: (SettingEntry, String) -> Unit,
) {
    ListScreen("Configurações de ${game.title}", onBack) {
        items(snapshot.settings) { SettingRow(it, onSettingChanged) }
    }
}

/**
 * Shows the given settings, then links to the virtual buttons screen and to the key mapping of
 * slot 0.
 */
@Composable
internal fun ControlsScreen(
    settings: List<SettingEntry>,
    onBack: () -> Unit,
    onSettingChanged: (SettingEntry, String) -> Unit,
    onVirtualButtons: () -> Unit,
    onControllerSlot: (Int) -> Unit,
) {
    ListScreen("Controles", onBack) {
        items(settings) { SettingRow(it, onSettingChanged) }
        item { LinkRow("Botões virtuais", "Posição, escala e opacidade", onVirtualButtons) }
        // The core drives a single pad.
        item { LinkRow("Controle 1", "Mapeamento das teclas") { onControllerSlot(0) } }
    }
}

@Composable
internal fun GpuDriversScreen(
    drivers: List<GpuDriverEntry>,
    onBack: () -> Unit,
    onSelectDriver: (GpuDriverEntry) -> Unit,
    onImportDriver: (Uri) -> Unit,
    onFetchRemote: () -> List<RemoteGpuDriver>,
    onInstallRemote: (RemoteGpuDriver) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Null until the first fetch, so the empty message appears only after a fetch returned no
    // drivers.
    var remote by remember { mutableStateOf<List<RemoteGpuDriver>?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(onImportDriver) }
    ListScreen("Drivers de GPU", onBack, actions = {
        IconButton(onClick = { picker.launch(arrayOf("*/*")) }) { Icon(Icons.Default.Add, "Importar driver") }
    }) {
        // Tapping the row and tapping the radio both call onSelectDriver. The selected radio
        // follows driver.active, so it changes only when the caller passes an updated list.
        items(drivers) { driver ->
            ListItem(
                headlineContent = { Text(driver.name) },
                trailingContent = { RadioButton(selected = driver.active, onClick = { onSelectDriver(driver) }) },
                modifier = Modifier.clickable { onSelectDriver(driver) },
            )
        }
        item {
            // onFetchRemote runs on Dispatchers.IO, and each press replaces the list with the
            // newest result.
            TextButton(onClick = { scope.launch { remote = withContext(Dispatchers.IO) { onFetchRemote() } } }) {
                Text("Buscar drivers disponíveis")
            }
        }
        if (remote?.isEmpty() == true) item { ListItem(headlineContent = { Text("Nenhum driver disponível") }) }
        items(remote.orEmpty()) { driver ->
            ListItem(
                headlineContent = { Text(driver.name) },
                trailingContent = { TextButton(onClick = { onInstallRemote(driver) }) { Text("Instalar") } },
            )
        }
    }
}

@Composable
internal fun LogsScreen(repository: EmulatorRepository, onBack: () -> Unit) {
    // Incrementing reload restarts the LaunchedEffect keyed on it, which reads the whole log
    // again.
    var reload by remember { mutableIntStateOf(0) }
    var log by remember { mutableStateOf("") }
    LaunchedEffect(reload) { log = withContext(Dispatchers.IO) { repository.readLog() } }
    ListScreen("Registros", onBack, actions = {
        IconButton(onClick = { reload++ }) { Icon(Icons.Default.Refresh, "Recarregar") }
    }) {
        // Empty lines are dropped, and each remaining line becomes its own row.
        items(log.lines().filter { it.isNotEmpty() }) { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 2.dp)) }
    }
}

/**
 * Adds a non-clickable row as its own list item, for use inside ListScreen content.
 */
private fun LazyListScope.textRow(text: String, detail: String? = null) =
    item { ListItem(headlineContent = { Text(text) }, supportingContent = detail?.let { { Text(it) } }) }

@Composable
internal fun SfoViewerScreen(game: GameEntry, details: GameDetails?, onBack: () -> Unit) {
    ListScreen("SFO de ${game.title}", onBack) {
        // details is null while loading, so only the loading row shows until the caller fills it
        // in. Integer SFO values get an "(inteiro)" suffix.
        if (details == null) textRow("Carregando…")
        details?.sfo?.forEach { textRow(it.key, it.value + if (it.isInt) " (inteiro)" else "") }
    }
}

@Composable
internal fun TrophyViewerScreen(game: GameEntry, info: TrophyInfo?, onBack: () -> Unit) {
    ListScreen("Troféus de ${game.title}", onBack) {
        // Null info means still loading, which is checked before available. Unavailable info shows
        // its reason, and hidden trophies show only their grade.
        when {
            info == null -> textRow("Carregando…")
            !info.available -> textRow(info.reason)
            else -> info.trophies.forEach {
                if (it.hidden) textRow("Troféu oculto", it.grade) else textRow(it.name, "${it.grade} • ${it.detail}")
            }
        }
    }
}

@Composable
internal fun PatchesScreen(
    game: GameEntry,
    info: PatchInfo?,
    cheatInfo: CheatInfo?,
    onBack: () -> Unit,
    onPatchToggle: (String, Boolean) -> Unit,
    onFetchRepoPatches: () -> List<RepoPatch>,
    onDownloadRepoPatch: (RepoPatch) -> Unit,
    onImportPatch: (Uri) -> Unit,
    onCheatToggle: (CheatEntry, Boolean) -> Unit,
    onDownloadCheats: () -> Unit,
) {
    // Tab 0 holds patches and any other index holds cheats. The import button in the top bar shows
    // only on tab 0.
    val tab = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    var repoPatches by remember { mutableStateOf<List<RepoPatch>?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(onImportPatch) }
    ListScreen(game.title, onBack, actions = {
        if (tab.intValue == 0) IconButton(onClick = { picker.launch(arrayOf("*/*")) }) { Icon(Icons.Default.Add, "Importar patch") }
    }) {
        item { TabRow(selectedTabIndex = tab.intValue) { PatchesTabsContent(tab)() } }
        if (tab.intValue == 0) {
            // A loading row while info is null, or a "Nenhum patch" row when the list is empty. In
            // both cases the items call below adds nothing.
            if (info == null) textRow("Carregando…") else if (info.patches.isEmpty()) textRow("Nenhum patch")
            items(info?.patches.orEmpty()) { Column { with(PatchCardContent(it, onPatchToggle)) { Content() } } }
            item {
                // The search result replaces repoPatches and is listed under the button.
                // repoPatches is null before the first search, so nothing is listed until then.
                TextButton(onClick = { scope.launch { repoPatches = withContext(Dispatchers.IO) { onFetchRepoPatches() } } }) {
                    Text("Buscar no repositório")
                }
            }
            items(repoPatches.orEmpty()) { patch ->
                ListItem(
                    headlineContent = { Text(patch.name) },
                    trailingContent = { TextButton(onClick = { onDownloadRepoPatch(patch) }) { Text("Baixar") } },
                )
            }
        } else {
            // Same pattern as the patch tab: a loading row while cheatInfo is null, and a "Nenhum
            // cheat" row when the list is empty.
            if (cheatInfo == null) textRow("Carregando…") else if (cheatInfo.cheats.isEmpty()) textRow("Nenhum cheat")
            // The switch and the row click both build their handlers from the same cheat and
            // onCheatToggle.
            items(cheatInfo?.cheats.orEmpty()) { cheat ->
                ListItem(
                    headlineContent = { Text(cheat.name) },
                    trailingContent = { AppSwitch(cheat.enabled, CheatToggleHandler(onCheatToggle, cheat)) },
                    modifier = Modifier.clickable(onClick = CheatToggleAction(onCheatToggle, cheat)),
                )
            }
            // Downloading is offered whether or not any cheats are loaded.
            item { TextButton(onClick = onDownloadCheats) { Text("Baixar cheats") } }
        }
    }
}

/*
 * Draws the game library. A Scaffold holds an expanding floating menu for adding a folder,
 * installing a package or opening settings, above a list or grid of games. Tapping a row launches
 * its game, and each row's overflow menu offers per-game actions. Most actions go to callbacks
 * from the caller; only the info dialog and the saved-data dialog are handled here, driven by
 * infoGame and saveGame. The saved-data dialog reads and changes files through the repository on
 * Dispatchers.IO and keeps the result in hasSaves, which the import picker also refreshes.
 */
package org.minotro.android

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameDetails
import org.minotro.android.model.GameEntry
import org.minotro.android.ui.theme.ViewMode

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HomeScreen(
    repository: EmulatorRepository,
    games: List<GameEntry>,
    loading: Boolean,
    viewMode: ViewMode,
    onOpenSettings: () -> Unit,
    onAddGame: (Uri) -> Unit,
    onInstallPackage: (Uri) -> Unit,
    onLaunchGame: (GameEntry) -> Unit,
    onOpenGameSettings: (GameEntry) -> Unit,
    onDeleteGame: (GameEntry) -> Unit,
    onCreateShortcut: (GameEntry) -> Unit,
    onLoadGameDetails: (String) -> GameDetails?,
    onOpenSfo: (GameEntry) -> Unit,
    onOpenTrophies: (GameEntry) -> Unit,
    onOpenPatches: (GameEntry) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Whether the floating menu is expanded. Picking an item or tapping the main button again
    // closes it.
    var actionsOpen by remember { mutableStateOf(false) }
    // The game whose overflow menu is open. Keeping one game rather than a flag per row means at
    // most one menu is expanded at a time.
    var menuGame by remember { mutableStateOf<GameEntry?>(null) }
    var infoGame by remember { mutableStateOf<GameEntry?>(null) }
    var saveGame by remember { mutableStateOf<GameEntry?>(null) }
    // Kept as a MutableState holder rather than a delegate, so the same holder can be handed to
    // deleteSavesAction and deleteGameDataAction.
    val hasSaves = remember { mutableStateOf(false) }
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri -> uri?.let(onAddGame) }
    val pkgPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(onInstallPackage) }
    // Reads saveGame when the picker returns, so the import targets the game whose dialog opened
    // it. A cancelled pick gives a null uri and does nothing.
    val savePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val game = saveGame
        if (uri != null && game != null) {
            scope.launch {
                // The import and the follow-up check run one after the other, so hasSaves reflects
                // the files after the import before the toast appears.
                val ok = withContext(Dispatchers.IO) { importSaveData(repository, game, uri) }
                hasSaves.value = withContext(Dispatchers.IO) { checkSaveData(repository, game) }
                toast(context, if (ok) "Save importado" else "Falha ao importar save")
            }
        }
    }
    val actions = listOf(
        ExpressiveFabItem("Adicionar pasta de jogos", Icons.Default.Add) { folderPicker.launch(null) },
        ExpressiveFabItem("Instalar PKG", Icons.Default.Build) { pkgPicker.launch(arrayOf("*/*")) },
        ExpressiveFabItem("Configurações", Icons.Default.Settings, onOpenSettings),
    )
    // Each label maps to a handler that takes the game, and the list order is the menu order.
    // Informações and Dados salvos open this screen's own dialogs; the rest go to the caller.
    val gameActions = listOf<Pair<String, (GameEntry) -> Unit>>(
        "Configurações do jogo" to onOpenGameSettings,
        "Informações" to { infoGame = it },
        "SFO" to onOpenSfo,
        "Troféus" to onOpenTrophies,
        "Patches e cheats" to onOpenPatches,
        "Criar atalho" to onCreateShortcut,
        "Dados salvos" to { saveGame = it },
        "Remover jogo" to onDeleteGame,
    )

    @Composable
    fun GameItem(game: GameEntry) {
        ListItem(
            headlineContent = { Text(game.title) },
            supportingContent = { Text("${game.id} • v${game.version}") },
            trailingContent = {
                Box {
                    IconButton(onClick = { menuGame = game }) { Icon(Icons.Default.MoreVert, "Opções de ${game.title}") }
                    // Expanded only for the row whose game is menuGame; dismissing clears it.
                    DropdownMenu(expanded = menuGame == game, onDismissRequest = { menuGame = null }) {
                        // Clearing menuGame before running the action closes the menu even when
                        // the action opens a dialog or another screen.
                        gameActions.forEach { (label, action) ->
                            DropdownMenuItem(text = { Text(label) }, onClick = {
                                menuGame = null
                                action(game)
                            })
                        }
                    }
                }
            },
            modifier = Modifier.clickable { onLaunchGame(game) },
        )
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Jogos") }) },
        floatingActionButton = {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (actionsOpen) {
                    actions.forEach { item ->
                        ExtendedFloatingActionButton(onClick = {
                            actionsOpen = false
                            item.onClick()
                        }) {
                            Icon(item.icon, null)
                            Text(item.label, Modifier.padding(start = 12.dp))
                        }
                    }
                }
                // Toggles the action list, and the icon switches between menu and close to match.
                FloatingActionButton(onClick = { actionsOpen = !actionsOpen }) {
                    Icon(if (actionsOpen) Icons.Default.Close else Icons.Default.Menu, "Ações")
                }
            }
        },
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // The spinner shows only while loading with no games yet. Games already shown stay visible
        // during a reload, and an empty result after loading shows the hint.
        when {
            games.isEmpty() && loading -> Box(modifier, Alignment.Center) { CircularProgressIndicator() }
            games.isEmpty() -> Box(modifier, Alignment.Center) { Text("Nenhum jogo encontrado. Adicione uma pasta ou instale um PKG.") }
            // Adaptive(260.dp) fits as many columns of at least 260 dp as the width allows; for
            // example, 600 dp gives two columns.
            viewMode == ViewMode.Grid -> LazyVerticalGrid(GridCells.Adaptive(260.dp), modifier) {
                items(games) { Card(Modifier.padding(6.dp)) { GameItem(it) } }
            }
            else -> LazyColumn(modifier) { items(games) { GameItem(it) } }
        }
    }

    // remember(game) loads the details once per shown game, not on every recomposition. Null
    // details show the fallback text; otherwise the folder line comes first, followed by one key:
    // value line per SFO entry.
    infoGame?.let { game ->
        val details = remember(game) { fetchGameDetails(onLoadGameDetails, game) }
        AlertDialog(
            onDismissRequest = { infoGame = null },
            confirmButton = { TextButton(onClick = { infoGame = null }) { Text("Fechar") } },
            title = { Text(game.title) },
            text = {
                Text(
                    details?.let { d -> (listOf("Pasta: ${d.path}") + d.sfo.map { "${it.key}: ${it.value}" }).joinToString("\n") }
                        ?: "Detalhes indisponíveis",
                )
            },
        )
    }

    // LaunchedEffect(game) checks the saves again each time a different game's dialog opens. Until
    // that check returns, hasSaves keeps its previous value.
    saveGame?.let { game ->
        LaunchedEffect(game) { hasSaves.value = withContext(Dispatchers.IO) { checkSaveData(repository, game) } }
        AlertDialog(
            onDismissRequest = { saveGame = null },
            title = { Text("Dados salvos de ${game.title}") },
            text = { Text(if (hasSaves.value) "Há dados salvos deste jogo." else "Nenhum dado salvo.") },
            confirmButton = {
                Column(horizontalAlignment = Alignment.End) {
                    // The chosen file is handled by savePicker, which reads saveGame.
                    TextButton(onClick = { savePicker.launch(arrayOf("*/*")) }) { Text("Importar save") }
                    // The delete-saves button appears only when saves were found.
                    if (hasSaves.value) {
                        TextButton(onClick = { scope.launch { deleteSavesAction(repository, game, hasSaves, context) } }) { Text("Apagar saves") }
                    }
                    // Offered whether or not saves exist.
                    TextButton(onClick = { scope.launch { deleteGameDataAction(repository, game, hasSaves, context) } }) {
                        Text("Apagar todos os dados do jogo")
                    }
                    TextButton(onClick = { saveGame = null }) { Text("Fechar") }
                }
            },
        )
    }
}

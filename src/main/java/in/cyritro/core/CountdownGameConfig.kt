package `in`.cyritro.core

import `in`.cyritro.core.utils.Constants
import unnamed.GameConfig
import unnamed.GameConfigManager

/*
 * The gameplay config (matchmaking retries, mmDelayed) of each countdown screen's game: Ludo for
 * ActivityCountdownAndLobby, Turbo for ActivityCountdownTurbo. Null until GameConfigManager has
 * fetched that game's config (the screens fetch it first, and fall back to their own defaults).
 */

internal fun ActivityCountdownAndLobby.gameConfig(): GameConfig? =
    GameConfigManager.getConfig(Constants.GAME_NAME.LUDO)?.config

internal fun ActivityCountdownTurbo.getGameConfig(): GameConfig? =
    GameConfigManager.getConfig(game)?.config

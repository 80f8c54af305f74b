/*
 * Registers the vault chat commands with Brigadier and turns each parsed command into one call on
 * the runtime or the sign helper, then reports the outcome to the command source. Most handlers
 * first require a player source. The admin handlers resolve a typed name to a GameProfile through
 * findProfile and then act on that profile's UUID. Each handler's int return becomes the command
 * result: 1 or 0 for open and bind style commands, and the count of deleted files, usable vaults
 * or imported vaults for the others. Permission predicates read the config each time Brigadier
 * checks a source, but every vault number range is fixed when register runs.
 */
package com.dalratra.dawnvaults.neoforge;

import com.dalratra.dawnvaults.importer.PlayerVaultsXImportSummary;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class NeoForgeVaultCommands {
    /**
     * Each alias gets the same tree with no permission requirement: the bare word opens the
     * selector, and a number opens that vault of the caller.
     */
    private static final String[] ALIASES = {"pv", "vault", "chest", "playervaults", "vc"};

    private NeoForgeVaultCommands() {
    }

    /**
     * The upper bound of every vault argument is evaluated once here, so commands reject numbers
     * above the maximum count configured at registration even if a later reload changes it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, NeoForgeVaultRuntime runtime, NeoForgeVaultSigns signs) {
        for (String alias : ALIASES) {
            dispatcher.register(Commands.literal(alias)
                    .executes(context -> openSelector(context.getSource(), runtime))
                    .then(Commands.argument("vault", IntegerArgumentType.integer(1, runtime.config().vaults().maximumCount()))
                            .executes(context -> openOwnVault(
                                    context.getSource(), IntegerArgumentType.getInteger(context, "vault"), runtime))));
        }

        // Passes 0 as the fallback level, like pvlist, while the management commands pass the
        // configured fallbackOpLevel.
        dispatcher.register(Commands.literal("pvicon")
                .requires(source -> NeoForgePermissionBridge.has(source, "dawnvaults.icon", 0))
                .then(Commands.argument("vault", IntegerArgumentType.integer(1, runtime.config().vaults().maximumCount()))
                        .executes(context -> openIconPicker(
                                context.getSource(), IntegerArgumentType.getInteger(context, "vault"), runtime))));

        dispatcher.register(Commands.literal("pvsign")
                .requires(source -> NeoForgePermissionBridge.has(source, "dawnvaults.signs.set", runtime.config().permissions().fallbackOpLevel()))
                .executes(context -> bindSign(context.getSource(), null, signs))
                .then(Commands.argument("vault", IntegerArgumentType.integer(1, runtime.config().vaults().maximumCount()))
                        .executes(context -> bindSign(
                                context.getSource(), IntegerArgumentType.getInteger(context, "vault"), signs))));

        for (String alias : new String[]{"pvdel", "vaultdel"}) {
            dispatcher.register(Commands.literal(alias)
                    .requires(source -> NeoForgePermissionBridge.has(source, "dawnvaults.delete", runtime.config().permissions().fallbackOpLevel()))
                    .then(Commands.argument("vault", IntegerArgumentType.integer(1, runtime.config().vaults().maximumCount()))
                            .executes(context -> deleteOwn(
                                    context.getSource(), IntegerArgumentType.getInteger(context, "vault"), runtime))));
        }

        dispatcher.register(Commands.literal("pvlist")
                .requires(source -> NeoForgePermissionBridge.has(source, "dawnvaults.list", 0))
                .executes(context -> listOwn(context.getSource(), runtime)));

        // greedyString consumes the rest of the input, so the path may contain spaces.
        for (String alias : new String[] {"pvconvert", "vaultconvert"}) {
            dispatcher.register(Commands.literal(alias)
                    .requires(source -> NeoForgePermissionBridge.has(source, "dawnvaults.convert", runtime.config().permissions().fallbackOpLevel()))
                    .then(Commands.literal("playervaultsx")
                            .then(Commands.argument("path", StringArgumentType.greedyString())
                                    .executes(context -> convertPlayerVaultsX(
                                            context.getSource(), StringArgumentType.getString(context, "path"), runtime)))));
        }

        dispatcher.register(Commands.literal("pvreload")
                .requires(source -> NeoForgePermissionBridge.has(source, "dawnvaults.reload", runtime.config().permissions().fallbackOpLevel())
                        || NeoForgePermissionBridge.has(source, "dawnvaults.admin", runtime.config().permissions().fallbackOpLevel()))
                .executes(context -> {
                    runtime.reload();
                    // The true flag also broadcasts the message to admins, as vanilla sendSuccess
                    // does.
                    context.getSource().sendSuccess(() -> NeoForgeText.literal("DawnVaults reloaded", ChatFormatting.GREEN), true);
                    return 1;
                }));

        // Subcommands are open, delete, delete all and info. The player argument is a single word
        // resolved later by findProfile, so no online check happens at parse time.
        dispatcher.register(Commands.literal("pvadmin")
                .requires(source -> NeoForgePermissionBridge.has(source, "dawnvaults.admin", runtime.config().permissions().fallbackOpLevel()))
                .then(Commands.literal("open")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("vault", IntegerArgumentType.integer(1, runtime.config().vaults().maximumCount()))
                                        .executes(context -> adminOpen(
                                                context.getSource(), StringArgumentType.getString(context, "player"),
                                                IntegerArgumentType.getInteger(context, "vault"), runtime)))))
                .then(Commands.literal("delete")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("vault", IntegerArgumentType.integer(1, runtime.config().vaults().maximumCount()))
                                        .executes(context -> adminDelete(
                                                context.getSource(), StringArgumentType.getString(context, "player"),
                                                IntegerArgumentType.getInteger(context, "vault"), runtime)))
                                .then(Commands.literal("all")
                                        .executes(context -> adminDeleteAll(
                                                context.getSource(), StringArgumentType.getString(context, "player"), runtime)))))
                .then(Commands.literal("info")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(context -> adminInfo(
                                        context.getSource(), StringArgumentType.getString(context, "player"), runtime))))
        );
    }

    private static int openSelector(CommandSourceStack source, NeoForgeVaultRuntime runtime) {
        // getPlayer yields null for sources that are not a ServerPlayer, such as the console or a
        // command block, and every player-only handler below stops there with result 0.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(NeoForgeText.literal("Only players can open vaults", ChatFormatting.RED));
            return 0;
        }
        runtime.openSelector(player);
        return 1;
    }

    private static int openOwnVault(CommandSourceStack source, int vaultNumber, NeoForgeVaultRuntime runtime) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(NeoForgeText.literal("Only players can open vaults", ChatFormatting.RED));
            return 0;
        }
        // The runtime's boolean is mapped to the 1 or 0 result Brigadier expects.
        return runtime.openOwnVault(player, vaultNumber) ? 1 : 0;
    }

    private static int openIconPicker(CommandSourceStack source, int vaultNumber, NeoForgeVaultRuntime runtime) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(NeoForgeText.literal("Only players can edit vault icons", ChatFormatting.RED));
            return 0;
        }
        // Always starts at page 0 and reports 1 whatever the runtime does with the request.
        runtime.openIconPicker(player, vaultNumber, 0);
        return 1;
    }

    private static int bindSign(CommandSourceStack source, Integer vaultNumber, NeoForgeVaultSigns signs) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(NeoForgeText.literal("Only players can bind vault signs", ChatFormatting.RED));
            return 0;
        }
        // The result comes straight from the sign helper, so its value is the command result.
        return signs.bindLookedAtSign(player, vaultNumber);
    }

    private static int deleteOwn(CommandSourceStack source, int vaultNumber, NeoForgeVaultRuntime runtime) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(NeoForgeText.literal("Only players can delete vaults", ChatFormatting.RED));
            return 0;
        }
        // Acts only on the caller's own UUID. A count of 0 is still reported as "Deleted 0 vault
        // file(s)" and also becomes the result 0.
        int deleted = runtime.deleteVault(source.getServer(), player.getUUID(), vaultNumber);
        source.sendSuccess(() -> NeoForgeText.literal("Deleted " + deleted + " vault file(s)", ChatFormatting.GREEN), true);
        return deleted;
    }

    private static int listOwn(CommandSourceStack source, NeoForgeVaultRuntime runtime) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(NeoForgeText.literal("Only players can list vaults", ChatFormatting.RED));
            return 0;
        }
        // The number of vaults the runtime reports as usable is both shown and returned as the
        // command result.
        int accessible = runtime.accessibleVaults(player, false);
        source.sendSuccess(() -> NeoForgeText.literal("You can use " + accessible + " vault(s)", ChatFormatting.GREEN), false);
        return accessible;
    }

    private static int convertPlayerVaultsX(
            CommandSourceStack source,
            String path,
            NeoForgeVaultRuntime runtime) {
        // Path.of throws InvalidPathException for a string the file system cannot parse, which
        // leaves this handler before any message is sent.
        PlayerVaultsXImportSummary summary = runtime.importPlayerVaultsX(
                source.getServer(), Path.of(path));
        // The success line is sent even when some vaults failed. For example, 3 files holding 10
        // imported and 2 failed vaults give "Imported 10 vault(s) from 3 player file(s)", then the
        // red failure line, and a result of 10.
        source.sendSuccess(() -> NeoForgeText.literal(
                "Imported " + summary.vaults() + " vault(s) from "
                        + summary.files() + " player file(s)", ChatFormatting.GREEN), true);
        if (summary.failed() > 0) {
            source.sendFailure(NeoForgeText.literal(
                    summary.failed() + " vault(s) could not import cleanly", ChatFormatting.RED));
        }
        return summary.vaults();
    }

    private static int adminOpen(CommandSourceStack source, String playerName, int vaultNumber, NeoForgeVaultRuntime runtime) {
        // A player viewer is required because the target's vault is opened as a menu for that
        // viewer, while the target may be offline and found through the profile cache.
        ServerPlayer viewer = source.getPlayer();
        if (viewer == null) {
            source.sendFailure(NeoForgeText.literal("Only players can open vault menus", ChatFormatting.RED));
            return 0;
        }
        Optional<GameProfile> target = findProfile(source.getServer(), playerName);
        if (target.isEmpty()) {
            source.sendFailure(NeoForgeText.literal("Unknown player", ChatFormatting.RED));
            return 0;
        }
        return runtime.openVault(viewer, target.get().getId(), target.get().getName(), vaultNumber, true) ? 1 : 0;
    }

    /**
     * Has no player check, so it also works from the console, and it targets the resolved UUID
     * even if that player is offline.
     */
    private static int adminDelete(CommandSourceStack source, String playerName, int vaultNumber, NeoForgeVaultRuntime runtime) {
        Optional<GameProfile> target = findProfile(source.getServer(), playerName);
        if (target.isEmpty()) {
            source.sendFailure(NeoForgeText.literal("Unknown player", ChatFormatting.RED));
            return 0;
        }
        int deleted = runtime.deleteVault(source.getServer(), target.get().getId(), vaultNumber);
        source.sendSuccess(() -> NeoForgeText.literal("Deleted " + deleted + " vault file(s)", ChatFormatting.GREEN), true);
        return deleted;
    }

    private static int adminDeleteAll(CommandSourceStack source, String playerName, NeoForgeVaultRuntime runtime) {
        Optional<GameProfile> target = findProfile(source.getServer(), playerName);
        if (target.isEmpty()) {
            source.sendFailure(NeoForgeText.literal("Unknown player", ChatFormatting.RED));
            return 0;
        }
        // The runtime returns the number of files removed, which is reported and returned like
        // adminDelete.
        int deleted = runtime.deleteAllVaults(source.getServer(), target.get().getId());
        source.sendSuccess(() -> NeoForgeText.literal("Deleted " + deleted + " vault file(s)", ChatFormatting.GREEN), true);
        return deleted;
    }

    /**
     * Sends two lines, the owner's UUID and the current configured maximum vault count, and
     * returns 1 once the player resolves.
     */
    private static int adminInfo(CommandSourceStack source, String playerName, NeoForgeVaultRuntime runtime) {
        Optional<GameProfile> target = findProfile(source.getServer(), playerName);
        if (target.isEmpty()) {
            source.sendFailure(NeoForgeText.literal("Unknown player", ChatFormatting.RED));
            return 0;
        }
        UUID owner = target.get().getId();
        source.sendSuccess(
                () -> NeoForgeText.literal("Vault owner " + target.get().getName() + " uses UUID " + owner, ChatFormatting.GOLD),
                false
        );
        source.sendSuccess(
                () -> NeoForgeText.literal(
                        "Max vaults " + runtime.config().vaults().maximumCount(), ChatFormatting.GRAY),
                false
        );
        return 1;
    }

    // Prefers the online player, then falls back to the server's profile cache.
    private static Optional<GameProfile> findProfile(MinecraftServer server, String playerName) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(playerName);
        if (online != null) {
            // Using the live player's profile means an online name resolves without a cache
            // lookup.
            return Optional.of(online.getGameProfile());
        }
        // An empty Optional from the cache is what the admin handlers report as "Unknown player".
        return server.getProfileCache().get(playerName);
    }
}

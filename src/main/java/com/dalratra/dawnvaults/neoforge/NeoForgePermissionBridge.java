/*
 * Decides permissions by asking LuckPerms through reflection, so the mod has no compile-time link
 * to it, and falls back to vanilla operator levels. The LuckPerms handle is built lazily on first
 * use and cached in a static field. If building it throws, for example when the API class is
 * absent, the field stays null, the check returns false and the next check tries again. Admin and
 * vault-count answers gather a PermissionSet of granted nodes and pass it to a shared
 * PermissionResolver.
 */
package com.dalratra.dawnvaults.neoforge;

import com.dalratra.dawnvaults.DawnVaultsConstants;
import com.dalratra.dawnvaults.config.DawnVaultsConfig;
import com.dalratra.dawnvaults.permission.PermissionResolver;
import com.dalratra.dawnvaults.permission.PermissionSet;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/// Resolves DawnVaults permission nodes through LuckPerms with OP fallback.
public final class NeoForgePermissionBridge {

	/**
	 * Shared resolver keyed by the mod id; it interprets the collected node sets.
	 */
	private static final PermissionResolver RESOLVER = new PermissionResolver(DawnVaultsConstants.MOD_ID);

	private static LuckPermsAccess luckPerms;

	private NeoForgePermissionBridge() {
	}

	/// Checks a generic command permission node.
	///
	/// @param source command source
	/// @param node permission node
	/// @param fallbackOpLevel Vanilla fallback permission level
	/// @return whether the source may use the node
	public static boolean has(CommandSourceStack source, String node, int fallbackOpLevel) {
		if (source == null) {
			return false;
		}

		try {
			ServerPlayer player = source.getPlayer();
			// A LuckPerms grant short-circuits, but a LuckPerms false still falls through to the
			// operator-level check, so LuckPerms can add access here but not remove an operator's.
			if (player != null && checkLuckPerms(player, node)) {
				return true;
			}
		} catch (Exception ignored) {
		}

		// Also the path for non-player sources such as the console, where getPlayer gives null.
		return source.hasPermission(fallbackOpLevel);
	}

	/// Checks DawnVaults administrative access for a player.
	///
	/// @param player source player
	/// @param config active configuration
	/// @return whether the player is administrative
	public static boolean isAdmin(ServerPlayer player, DawnVaultsConfig config) {
		PermissionSet permissions = collect(player, config);
		return RESOLVER.hasAdmin(permissions, player.hasPermissions(config.permissions().fallbackOpLevel()));
	}

	/// Resolves a player's configured vault count.
	///
	/// @param player source player
	/// @param config active configuration
	/// @return resolved vault count
	public static int vaultCount(ServerPlayer player, DawnVaultsConfig config) {
		PermissionSet permissions = collect(player, config);
		return RESOLVER.vaultCount(
				permissions,
				config.vaults().defaultCount(),
				config.vaults().maximumCount(),
				isAdmin(player, config));
	}

	private static PermissionSet collect(ServerPlayer player, DawnVaultsConfig config) {
		Set<String> nodes = new LinkedHashSet<>();
		collect(nodes, player, "dawnvaults.*");
		collect(nodes, player, "dawnvaults.admin");
		collect(nodes, player, "playervaults.admin");
		// Queries 3 + 3 per vault + 2 per row nodes; with maximumCount 5 and maximumRows 6 that is
		// 3 + 15 + 12 = 30 lookups per collect.
		for (int vault = 1; vault <= config.vaults().maximumCount(); vault++) {
			collect(nodes, player, "dawnvaults.vaults." + vault);
			collect(nodes, player, "playervaults.amount." + vault);
			collect(nodes, player, "playervaults.vault." + vault);
		}

		for (int rows = 1; rows <= config.vaults().maximumRows(); rows++) {
			collect(nodes, player, "dawnvaults.rows." + rows);
			collect(nodes, player, "playervaults.size." + rows);
		}

		return PermissionSet.of(nodes);
	}

	private static void collect(Set<String> nodes, ServerPlayer player, String node) {
		if (checkLuckPerms(player, node)) {
			nodes.add(node);
		}
	}

	private static boolean checkLuckPerms(ServerPlayer player, String node) {
		try {
			LuckPermsAccess access = luckPerms;
			if (access == null) {
				access = new LuckPermsAccess();
				luckPerms = access;
			}

			return access.has(player, node);
		} catch (Exception ignored) {
			return false;
		}
	}

	private static final class LuckPermsAccess {

		private final Object userManager;

		private final Method getUser;

		/**
		 * Resolves the provider, API and user manager once; if LuckPerms is not loaded yet, an
		 * exception here leaves no handle cached.
		 */
		LuckPermsAccess() throws Exception {
			Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
			Object api = provider.getMethod("get").invoke(null);
			this.userManager = api.getClass().getMethod("getUserManager").invoke(api);
			this.getUser = this.userManager.getClass().getMethod("getUser", UUID.class);
		}

		boolean has(ServerPlayer player, String node) throws Exception {
			Object user = this.getUser.invoke(this.userManager, player.getUUID());
			// A null user means LuckPerms has no loaded user for this UUID, which counts as not
			// granted.
			if (user == null) {
				return false;
			}

			Object cachedData = user.getClass().getMethod("getCachedData").invoke(user);
			Object permissionData = cachedData.getClass().getMethod("getPermissionData").invoke(cachedData);
			Object result = permissionData.getClass().getMethod("checkPermission", String.class).invoke(permissionData, node);
			if (result instanceof Boolean bool) {
				return bool;
			}

			// If checkPermission returns an object with asBoolean rather than a Boolean, only a
			// TRUE result from asBoolean grants.
			Object asBoolean = result.getClass().getMethod("asBoolean").invoke(result);
			return Boolean.TRUE.equals(asBoolean);
		}
	}
}

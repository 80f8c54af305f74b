/*
 * Binds sign blocks to vaults and opens the bound vault when a player right-clicks such a sign.
 * Bindings live in the `bindings` map, filled lazily from `data/dawnvaults/signs.nbt` in the world
 * folder on first use. `onRightClickBlock` and `bindLookedAtSign` both go through `load` before
 * touching the map, and each bind writes the whole map back through `save`. The `loaded` flag
 * makes reading happen once per instance unless the file could not be read.
 */
package com.dalratra.dawnvaults.neoforge;

import com.dalratra.dawnvaults.sign.SignBindingMode;
import com.dalratra.dawnvaults.sign.VaultSignBinding;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class NeoForgeVaultSigns {
	/**
	 * One MiB cap passed to `NbtAccounter`; a larger file fails to read and is handled like any
	 * unreadable file in `load`.
	 */
	private static final long NBT_LIMIT_BYTES = 1024L * 1024L;

	private final NeoForgeVaultRuntime runtime;
	/**
	 * Keyed by location string, so a sign has at most one binding and binding it again replaces
	 * the old entry.
	 */
	private final Map<String, VaultSignBinding> bindings = new HashMap<>();
	private boolean loaded;

	public NeoForgeVaultSigns(NeoForgeVaultRuntime runtime) {
		this.runtime = runtime;
	}

	/**
	 * Only server-side players clicking a sign block entity in a server level are handled; every
	 * other click passes through unchanged.
	 */
	public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)
			|| !(level.getBlockEntity(event.getPos()) instanceof SignBlockEntity)) {
			return;
		}
		var binding = find(player.server, level, event.getPos());
		if (binding.isEmpty()) {
			return;
		}
		var value = binding.get();
		if (value.mode() == SignBindingMode.SELECTOR) {
			runtime.openSelector(player);
		} else {
			// The clicking player's own vault with the sign's number, checked as /pv N checks it.
			runtime.openOwnVault(player, value.vaultNumber());
		}
		// Cancelling with SUCCESS ends handling of the click here, so the sign's normal
		// right-click behaviour does not also run.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	/**
	 * Returns 1 on success and 0 on failure, as a command result; a null `vaultNumber` makes a
	 * selector sign instead of a numbered one.
	 */
	public int bindLookedAtSign(ServerPlayer player, Integer vaultNumber) {
		// Ray pick up to 6 blocks from the eyes, with partial tick 0 and fluids not counted as
		// hits.
		var hit = player.pick(6.0D, 0.0F, false);
		// A pick that hits nothing still returns a result, of type MISS, so the type is checked as
		// well as the class.
		if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
			player.sendSystemMessage(NeoForgeText.literal("Look at a sign first", ChatFormatting.RED));
			return 0;
		}
		var level = player.serverLevel();
		if (!(level.getBlockEntity(blockHit.getBlockPos()) instanceof SignBlockEntity)) {
			player.sendSystemMessage(NeoForgeText.literal("Look at a sign first", ChatFormatting.RED));
			return 0;
		}
		var binding = vaultNumber == null
			? VaultSignBinding.selector(dimensionId(level), blockHit.getBlockPos().getX(), blockHit.getBlockPos().getY(), blockHit.getBlockPos().getZ(), player.getUUID())
			: VaultSignBinding.vault(dimensionId(level), blockHit.getBlockPos().getX(), blockHit.getBlockPos().getY(), blockHit.getBlockPos().getZ(), player.getUUID(), vaultNumber);
		// Loading before the put merges the new binding into the ones on disk; otherwise `save`
		// would write a file holding only this binding.
		load(player.server);
		// Still false only when the file exists but could not be read.
		if (!loaded) {
			player.sendSystemMessage(NeoForgeText.literal("Could not read the vault signs", ChatFormatting.RED));
			return 0;
		}
		bindings.put(binding.locationKey(), binding);
		// On an I/O failure `save` throws `IllegalStateException`, and the new binding stays in
		// memory only.
		save(player.server);
		player.sendSystemMessage(NeoForgeText.literal(vaultNumber == null ? "Vault selector sign ready" : "Vault sign ready", ChatFormatting.GREEN));
		return 1;
	}

	private Optional<VaultSignBinding> find(MinecraftServer server, ServerLevel level, BlockPos pos) {
		load(server);
		// A hit needs `binding.locationKey()` to give the same string that `locationKey` builds
		// here from dimension and coordinates.
		return Optional.ofNullable(bindings.get(locationKey(level, pos)));
	}

	private void load(MinecraftServer server) {
		if (loaded) {
			return;
		}
		// The flag is set before reading, so a missing file is never read again in this instance.
		// An unreadable file clears it again, so no bind saves over the bindings that file holds.
		loaded = true;
		var path = path(server);
		if (!Files.exists(path)) {
			return;
		}
		try {
			var root = NbtIo.readCompressed(path, NbtAccounter.create(NBT_LIMIT_BYTES));
			var list = root.getList("signs", Tag.TAG_COMPOUND);
			for (var index = 0; index < list.size(); index++) {
				var tag = list.getCompound(index);
				try {
					var binding = new VaultSignBinding(
						tag.getString("dimension"),
						tag.getInt("x"),
						tag.getInt("y"),
						tag.getInt("z"),
						UUID.fromString(tag.getString("owner")),
						SignBindingMode.valueOf(tag.getString("mode")),
						tag.contains("vault", Tag.TAG_INT) ? tag.getInt("vault") : null
					);
					bindings.put(binding.locationKey(), binding);
				} catch (RuntimeException ignored) {
					// One bad entry, such as an unknown mode or a malformed owner UUID, drops just
					// that entry.
				}
			}
		} catch (RuntimeException | IOException ignored) {
			loaded = false;
			bindings.clear();
		}
	}

	/**
	 * Rewrites the full list each time, in `HashMap` iteration order.
	 */
	private void save(MinecraftServer server) {
		var path = path(server);
		var root = new CompoundTag();
		var list = new ListTag();
		for (var binding : bindings.values()) {
			var tag = new CompoundTag();
			tag.putString("dimension", binding.dimensionId());
			tag.putInt("x", binding.x());
			tag.putInt("y", binding.y());
			tag.putInt("z", binding.z());
			tag.putString("owner", binding.ownerId().toString());
			tag.putString("mode", binding.mode().name());
			if (binding.vaultNumber() != null) {
				tag.putInt("vault", binding.vaultNumber());
			}
			list.add(tag);
		}
		root.put("signs", list);
		try {
			Files.createDirectories(path.getParent());
			NbtIo.writeCompressed(root, path);
		} catch (IOException exception) {
			throw new IllegalStateException("Could not save DawnVaults signs", exception);
		}
	}

	/**
	 * For example, the overworld at 10, 64, -5 gives "minecraft:overworld:10:64:-5".
	 */
	private static String locationKey(ServerLevel level, BlockPos pos) {
		return dimensionId(level) + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
	}

	private static String dimensionId(ServerLevel level) {
		return level.dimension().location().toString();
	}

	private static Path path(MinecraftServer server) {
		return server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("dawnvaults").resolve("signs.nbt");
	}
}

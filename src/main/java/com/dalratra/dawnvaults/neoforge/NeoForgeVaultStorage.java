/*
 * Loads and saves vault inventories for the configured storage type. "json", "sqlite" and "mysql"
 * go through payload stores that hold each slot as an SNBT string. Any other type uses one
 * compressed NBT file per vault, written through a `.bak` copy and a temp file, and moved to
 * `.quarantine` when it fails to read or validate. Every public operation first runs
 * `migrateIfNeeded`, either directly or through `open`. That check compares `storage-type.txt`
 * with the configured type and copies payloads across when they differ. Each save stores and
 * returns the caller's revision plus one.
 */
package com.dalratra.dawnvaults.neoforge;

import com.dalratra.dawnvaults.config.DawnVaultsConfig;
import com.dalratra.dawnvaults.core.VaultInventory;
import com.dalratra.dawnvaults.core.VaultKey;
import com.dalratra.dawnvaults.lock.VaultLease;
import com.dalratra.dawnvaults.lock.VaultLockManager;
import com.dalratra.dawnvaults.storage.JdbcVaultPayloadStore;
import com.dalratra.dawnvaults.storage.JsonVaultPayloadStore;
import com.dalratra.dawnvaults.storage.SerializedVaultPayload;
import com.dalratra.dawnvaults.storage.VaultPayloadMigrator;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NeoForgeVaultStorage {
	private static final Logger LOGGER = LoggerFactory.getLogger(NeoForgeVaultStorage.class);
	private static final int SCHEMA_VERSION = 1;
	/**
	 * Slots 0 to `SLOT_COUNT - 1` are the only ones read or written by every backend here.
	 */
	private static final int SLOT_COUNT = VaultInventory.LOGICAL_SLOT_COUNT;
	/**
	 * 64 MiB read cap for a single vault file; anything larger fails the read and is quarantined.
	 */
	private static final long NBT_LIMIT_BYTES = 64L * 1024L * 1024L;
	/**
	 * Static, so it is shared by all instances in the JVM. A key is the marker path plus the type,
	 * and it is added before the migration runs, so each world-and-type pair is checked at most
	 * once per process.
	 */
	private static final Set<String> MIGRATION_CHECKED = ConcurrentHashMap.newKeySet();

	private final MinecraftServer server;
	private final HolderLookup.Provider registries;
	private final DawnVaultsConfig.Storage config;
	private final Path root;

	public NeoForgeVaultStorage(MinecraftServer server, DawnVaultsConfig.Storage config) {
		this.server = server;
		// Registry access needed to encode and decode item stacks in both the NBT and the SNBT
		// forms.
		this.registries = server.registryAccess();
		this.config = config;
		this.root = server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("dawnvaults");
	}

	/**
	 * The lease and lock manager are only handed on to the container; `openForSummary` passes null
	 * for both.
	 */
	public NeoForgeVaultContainer open(VaultKey key, VaultLease lease, VaultLockManager locks) {
		migrateIfNeeded();
		return switch (config.type()) {
			case "json" -> openFromPayload(key, lease, locks, jsonStore().load(key));
			case "sqlite" -> openFromPayload(key, lease, locks, sqliteStore().load(key));
			case "mysql" -> openFromPayload(key, lease, locks, mysqlStore().load(key));
			default -> openNbt(key, lease, locks);
		};
	}

	/**
	 * Writes revision + 1 and returns it; for example, a container opened at revision 4 is stored
	 * as 5 and 5 is returned.
	 */
	public long save(VaultKey key, NeoForgeVaultContainer container, long revision, ItemStack icon) {
		migrateIfNeeded();
		var nextRevision = revision + 1L;
		switch (config.type()) {
			case "json" -> jsonStore().save(toPayload(key, container, nextRevision, icon));
			case "sqlite" -> sqliteStore().save(toPayload(key, container, nextRevision, icon));
			case "mysql" -> mysqlStore().save(toPayload(key, container, nextRevision, icon));
			default -> saveNbt(key, container, nextRevision, icon);
		}
		return nextRevision;
	}

	/**
	 * Accepts only payload backends; with the NBT type it throws instead of writing.
	 */
	public void savePayload(SerializedVaultPayload payload) {
		migrateIfNeeded();
		switch (config.type()) {
			case "json" -> jsonStore().save(payload);
			case "sqlite" -> sqliteStore().save(payload);
			case "mysql" -> mysqlStore().save(payload);
			default -> throw new IllegalStateException("PlayerVaultsX import needs json, sqlite, or mysql storage");
		}
	}

	/**
	 * Fully opens vaults 1 to `maximumVaults` in turn; 0 or less gives an empty list. `exists` is
	 * checked on its own, so a never-saved vault reports false with 0 used slots.
	 */
	public List<VaultSummary> summaries(UUID owner, int maximumVaults) {
		migrateIfNeeded();
		var summaries = new ArrayList<VaultSummary>();
		for (var vault = 1; vault <= maximumVaults; vault++) {
			var key = new VaultKey(owner, vault);
			var container = openForSummary(key);
			var usedSlots = 0;
			for (var slot = 0; slot < SLOT_COUNT; slot++) {
				if (!container.getItem(slot).isEmpty()) {
					usedSlots++;
				}
			}
			summaries.add(new VaultSummary(vault, exists(key), usedSlots, container.icon()));
		}
		return List.copyOf(summaries);
	}

	public void setIcon(VaultKey key, ItemStack icon) {
		var container = openForSummary(key);
		// Rewrites the current contents with the new icon, so the revision goes up by one.
		save(key, container, container.revision(), icon.copy());
	}

	public boolean delete(VaultKey key) {
		migrateIfNeeded();
		return switch (config.type()) {
			case "json" -> jsonStore().delete(key);
			case "sqlite" -> sqliteStore().delete(key);
			case "mysql" -> mysqlStore().delete(key);
			default -> deleteNbt(key);
		};
	}

	/**
	 * Every stored vault of the owner, whatever its number.
	 */
	public List<VaultKey> storedKeys(UUID owner) {
		migrateIfNeeded();
		// `loadAll` returns an empty list for the NBT type, so this is empty under NBT storage.
		return loadAll(config.type()).stream().map(SerializedVaultPayload::key)
			.filter(key -> key.owner().equals(owner)).toList();
	}

	private boolean exists(VaultKey key) {
		return switch (config.type()) {
			case "json" -> jsonStore().exists(key);
			case "sqlite" -> sqliteStore().exists(key);
			case "mysql" -> mysqlStore().exists(key);
			default -> Files.exists(nbtPath(key));
		};
	}

	/**
	 * With the marker naming another type, every payload of that type is copied into the current
	 * one. With a missing or blank marker, json and then sqlite are probed. For example, marker
	 * "json" with config "sqlite" copies every JSON payload into SQLite and rewrites the marker to
	 * "sqlite". `saveCurrentWithoutMigration` throws for the NBT type, so copying into it fails.
	 */
	private void migrateIfNeeded() {
		var marker = root.resolve("storage-type.txt").normalize();
		var current = config.type();
		var migrationKey = marker + "|" + current;
		if (!MIGRATION_CHECKED.add(migrationKey)) {
			return;
		}
		try {
			Files.createDirectories(marker.getParent());
			// A missing marker reads as "", which is handled as a first run.
			var previous = Files.exists(marker) ? Files.readString(marker).strip() : "";
			if (!previous.isBlank() && !previous.equals(current)) {
				var migrated = VaultPayloadMigrator.copy(loadAll(previous), this::saveCurrentWithoutMigration);
				LOGGER.info("Migrated {} DawnVaults payload(s) from {} to {}", migrated, previous, current);
			} else if (previous.isBlank()) {
				migrateFirstDetectedBackend(current);
			}
			Files.writeString(marker, current);
		} catch (IOException | RuntimeException exception) {
			throw new IllegalStateException("Failed to migrate DawnVaults storage to " + current, exception);
		}
	}

	private void migrateFirstDetectedBackend(String current) {
		// Only json and sqlite are probed, skipping the current type; the first one that holds any
		// payload is copied and probing stops.
		for (var candidate : List.of("json", "sqlite")) {
			if (candidate.equals(current)) {
				continue;
			}
			var payloads = loadAll(candidate);
			if (!payloads.isEmpty()) {
				var migrated = VaultPayloadMigrator.copy(payloads, this::saveCurrentWithoutMigration);
				LOGGER.info("Migrated {} DawnVaults payload(s) from detected {} storage to {}", migrated, candidate, current);
				return;
			}
		}
	}

	private List<SerializedVaultPayload> loadAll(String type) {
		return switch (type) {
			case "json" -> jsonStore().loadAll();
			case "sqlite" -> sqliteStore().loadAll();
			case "mysql" -> mysqlStore().loadAll();
			default -> List.of();
		};
	}

	private void saveCurrentWithoutMigration(SerializedVaultPayload payload) {
		switch (config.type()) {
			case "json" -> jsonStore().save(payload);
			case "sqlite" -> sqliteStore().save(payload);
			case "mysql" -> mysqlStore().save(payload);
			default -> throw new IllegalStateException("Unsupported storage type " + config.type());
		}
	}

	private NeoForgeVaultContainer openForSummary(VaultKey key) {
		return open(key, null, null);
	}

	private NeoForgeVaultContainer openFromPayload(VaultKey key, VaultLease lease, VaultLockManager locks, Optional<SerializedVaultPayload> payload) {
		// No stored payload gives revision 0, an empty icon and an empty container.
		var revision = payload.map(SerializedVaultPayload::revision).orElse(0L);
		var icon = payload.map(value -> parseItem(value.icon())).orElse(ItemStack.EMPTY);
		var container = new NeoForgeVaultContainer(this, key, lease, locks, revision, icon);
		if (payload.isPresent()) {
			var slots = payload.get().slots();
			// Stored slots beyond `SLOT_COUNT` are ignored, and a shorter list leaves the
			// remaining slots empty.
			for (var slot = 0; slot < Math.min(SLOT_COUNT, slots.size()); slot++) {
				var stack = parseItem(slots.get(slot));
				if (!stack.isEmpty()) {
					container.setItem(slot, stack);
				}
			}
		}
		return container;
	}

	private SerializedVaultPayload toPayload(VaultKey key, NeoForgeVaultContainer container, long revision, ItemStack icon) {
		var slots = new ArrayList<String>();
		for (var slot = 0; slot < SLOT_COUNT; slot++) {
			slots.add(serializeItem(container.getItem(slot)));
		}
		// `Instant.toString` gives an ISO-8601 UTC timestamp.
		return new SerializedVaultPayload(key, revision, Instant.now().toString(), slots, serializeItem(icon));
	}

	/**
	 * Empty stacks become null, which `parseItem` turns back into `ItemStack.EMPTY`.
	 */
	private String serializeItem(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return null;
		}
		var saved = stack.save(registries);
		// The tag's `toString` is SNBT text, read back by `TagParser.parseTag` in `parseItem`.
		return saved instanceof CompoundTag ? saved.toString() : null;
	}

	private ItemStack parseItem(String value) {
		if (value == null || value.isBlank()) {
			return ItemStack.EMPTY;
		}
		try {
			// A parse error throws, so the open fails as a whole rather than returning a vault
			// with items missing.
			return ItemStack.parseOptional(registries, TagParser.parseTag(value));
		} catch (CommandSyntaxException exception) {
			throw new IllegalStateException("Stored item data could not be parsed", exception);
		}
	}

	/**
	 * A missing file gives an empty container at revision 0. A file that fails validation is moved
	 * to `.quarantine` and the exception is rethrown.
	 */
	private NeoForgeVaultContainer openNbt(VaultKey key, VaultLease lease, VaultLockManager locks) {
		var path = nbtPath(key);
		var rootTag = read(path);
		if (rootTag != null) {
			try {
				validateRootTag(rootTag, key);
			} catch (RuntimeException exception) {
				quarantine(path, exception);
				throw exception;
			}
		}
		// `getLong` gives 0 when "revision" is absent.
		var revision = rootTag == null ? 0L : rootTag.getLong("revision");
		var icon = rootTag != null && rootTag.contains("icon", Tag.TAG_COMPOUND)
			? ItemStack.parseOptional(registries, rootTag.getCompound("icon"))
			: ItemStack.EMPTY;
		var container = new NeoForgeVaultContainer(this, key, lease, locks, revision, icon);
		if (rootTag != null) {
			loadItems(container, rootTag);
		}
		return container;
	}

	private void saveNbt(VaultKey key, NeoForgeVaultContainer container, long revision, ItemStack icon) {
		var rootTag = new CompoundTag();
		rootTag.putInt("schema_version", SCHEMA_VERSION);
		rootTag.putString("owner_uuid", key.owner().toString());
		rootTag.putInt("vault_number", key.vaultNumber());
		rootTag.putLong("revision", revision);
		rootTag.putString("updated_at", Instant.now().toString());
		rootTag.put("items", saveItems(container));
		if (icon != null && !icon.isEmpty()) {
			var savedIcon = icon.save(registries);
			if (savedIcon instanceof CompoundTag iconTag) {
				rootTag.put("icon", iconTag);
			}
		}
		var path = nbtPath(key);
		try {
			Files.createDirectories(path.getParent());
			// The last stored version is copied to `.bak` before each write, replacing the
			// previous backup, so only one generation is kept.
			if (Files.exists(path)) {
				Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
			}
			// Writing to a temp file and then moving it means an interrupted write leaves the old
			// vault file intact.
			var temp = path.resolveSibling(path.getFileName() + ".tmp");
			NbtIo.writeCompressed(rootTag, temp);
			moveIntoPlace(temp, path);
		} catch (IOException exception) {
			LOGGER.error("Could not save DawnVaults data at {}", path, exception);
			throw new IllegalStateException("Could not save DawnVaults data", exception);
		}
	}

	private boolean deleteNbt(VaultKey key) {
		var path = nbtPath(key);
		if (!Files.exists(path)) {
			return false;
		}
		try {
			// The millisecond timestamp in the name keeps the backups of repeated deletions from
			// replacing one another.
			Files.copy(path, path.resolveSibling(path.getFileName() + ".deleted-" + System.currentTimeMillis() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
			Files.delete(path);
			return true;
		} catch (IOException exception) {
			throw new IllegalStateException("Could not delete DawnVaults data", exception);
		}
	}

	/**
	 * Returns null when no file exists; on a read error, including going over the size cap, the
	 * file is quarantined and an exception is thrown.
	 */
	private CompoundTag read(Path path) {
		if (!Files.exists(path)) {
			return null;
		}
		try {
			return NbtIo.readCompressed(path, NbtAccounter.create(NBT_LIMIT_BYTES));
		} catch (IOException exception) {
			LOGGER.error("Could not read DawnVaults data at {}", path, exception);
			quarantine(path, exception);
			throw new IllegalStateException("Stored vault data could not be safely read", exception);
		}
	}

	private static void validateRootTag(CompoundTag rootTag, VaultKey key) {
		// `getInt` gives 0 for a missing key, so a file without "schema_version" fails this check.
		if (rootTag.getInt("schema_version") != SCHEMA_VERSION) {
			throw new IllegalStateException("Vault schema version is not supported");
		}
		// A missing or malformed "owner_uuid" throws from `UUID.fromString`, which `openNbt` also
		// catches and quarantines.
		var owner = UUID.fromString(rootTag.getString("owner_uuid"));
		if (!key.owner().equals(owner) || key.vaultNumber() != rootTag.getInt("vault_number")) {
			throw new IllegalStateException("Vault file owner or number did not match its path");
		}
		if (!rootTag.contains("items", Tag.TAG_LIST)) {
			throw new IllegalStateException("Vault file is missing item data");
		}
	}

	private static void quarantine(Path path, Exception exception) {
		// After the move no file is left at the original path, so the next open of that vault
		// starts empty at revision 0.
		var quarantine = path.resolveSibling(path.getFileName() + ".quarantine");
		try {
			Files.move(path, quarantine, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException quarantineException) {
			// A failed move is attached to the original exception instead of replacing it.
			exception.addSuppressed(quarantineException);
		}
	}

	private void loadItems(NeoForgeVaultContainer container, CompoundTag rootTag) {
		var items = rootTag.getList("items", Tag.TAG_COMPOUND);
		for (var index = 0; index < items.size(); index++) {
			var entry = items.getCompound(index);
			var slot = entry.getInt("slot");
			// Entries with a slot outside 0 to `SLOT_COUNT - 1`, or without an "item" compound,
			// are skipped.
			if (slot >= 0 && slot < SLOT_COUNT && entry.contains("item", Tag.TAG_COMPOUND)) {
				var stack = ItemStack.parseOptional(registries, entry.getCompound("item"));
				if (!stack.isEmpty()) {
					container.setItem(slot, stack);
				}
			}
		}
	}

	private ListTag saveItems(NeoForgeVaultContainer container) {
		var items = new ListTag();
		for (var slot = 0; slot < SLOT_COUNT; slot++) {
			var stack = container.getItem(slot);
			if (!stack.isEmpty()) {
				var saved = stack.save(registries);
				if (saved instanceof CompoundTag itemTag) {
					var entry = new CompoundTag();
					entry.putInt("slot", slot);
					entry.put("item", itemTag);
					items.addTag(items.size(), entry);
				}
			}
		}
		return items;
	}

	/**
	 * A new store object is built on every call from the current config.
	 */
	private JsonVaultPayloadStore jsonStore() {
		return new JsonVaultPayloadStore(root.resolve("vaults-json"), config.backupOnClose(), config.backupOnDelete(), config.backupRetention());
	}

	private JdbcVaultPayloadStore sqliteStore() {
		var file = root.resolve(config.sqlite().file());
		try {
			Files.createDirectories(file.getParent());
		} catch (IOException exception) {
			throw new IllegalStateException("Failed to prepare SQLite storage folder", exception);
		}
		// The SQLite store also uses the table prefix from the MySQL settings.
		return new JdbcVaultPayloadStore("jdbc:sqlite:" + file.toAbsolutePath(), new Properties(), config.mysql().tablePrefix(), config.backupOnDelete());
	}

	private JdbcVaultPayloadStore mysqlStore() {
		var properties = new Properties();
		properties.setProperty("user", config.mysql().username());
		properties.setProperty("password", config.mysql().password());
		properties.setProperty("connectTimeout", Integer.toString(config.mysql().connectionTimeoutMilliseconds()));
		properties.setProperty("useSSL", Boolean.toString(config.mysql().useSsl()));
		var url = "jdbc:mysql://" + config.mysql().host() + ":" + config.mysql().port() + "/" + config.mysql().database();
		return new JdbcVaultPayloadStore(url, properties, config.mysql().tablePrefix(), config.backupOnDelete());
	}

	private Path nbtPath(VaultKey key) {
		// Path layout is `vaults/<owner uuid>/<number>.nbt`, for example vault 3 as `3.nbt` in its
		// owner's folder.
		return root.resolve("vaults").resolve(key.owner().toString()).resolve(key.vaultNumber() + ".nbt").normalize();
	}

	/**
	 * Falls back to a plain replacing move when the file system cannot move atomically.
	 */
	private static void moveIntoPlace(Path temp, Path path) throws IOException {
		try {
			Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException exception) {
			Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public record VaultSummary(int vaultNumber, boolean exists, int usedSlots, ItemStack icon) {
	}
}

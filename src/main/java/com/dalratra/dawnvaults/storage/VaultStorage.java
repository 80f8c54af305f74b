/*
 * Stores one vault per key as a binary file at a path given by VaultPathResolver. read decodes
 * that file and reports it as missing, loaded or corrupt. save calls read first, refuses to
 * overwrite a corrupt file or a higher stored revision, then encodes the vault and passes the
 * bytes to AtomicFileWriter. The layout is magic, version, revision, update time in epoch
 * milliseconds, slot count, then each slot as a length-prefixed UTF-8 string.
 */
package com.dalratra.dawnvaults.storage;

import com.dalratra.dawnvaults.core.VaultInventory;
import com.dalratra.dawnvaults.core.VaultKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class VaultStorage {

    /**
     * Format marker checked first on decode; a file starting with any other int reads as corrupt.
     */
    private static final int MAGIC = 0x44564C54;
    /**
     * Decode accepts only this exact version, so changing it makes existing files read as corrupt.
     */
    private static final int VERSION = 1;

    private final VaultPathResolver pathResolver;
    private final Clock clock;

    public VaultStorage(Path root, int maxVaultNumber, Clock clock) {
        this.pathResolver = new VaultPathResolver(root, maxVaultNumber);
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    /**
     * A missing file is not an error; any IOException or runtime failure while decoding,
     * truncation included, becomes a corrupt result carrying a sibling path ending in .quarantine
     * and the exception message.
     */
    public VaultReadResult read(VaultKey key) {
        Path path = this.pathResolver.resolve(key);
        if (!Files.exists(path)) {
            return VaultReadResult.missing(path);
        }

        try {
            StoredVault vault = decode(path, key);
            return VaultReadResult.loaded(path, vault);
        } catch (IOException | RuntimeException exception) {
            return VaultReadResult.corrupt(path, quarantinePath(path), exception.getMessage());
        }
    }

    public VaultSaveResult save(StoredVault vault) {
        Objects.requireNonNull(vault, "vault");

        Path path = this.pathResolver.resolve(vault.key());
        // An equal revision passes, so saving the same revision twice overwrites, while saving
        // revision 4 over a stored 5 returns STALE_REVISION with 5.
        VaultReadResult current = read(vault.key());
        if (current.isCorrupt()) {
            return new VaultSaveResult(VaultSaveResult.Status.CORRUPT_EXISTING, -1L);
        }
        if (current.isLoaded() && vault.revision() < current.vault().revision()) {
            return new VaultSaveResult(VaultSaveResult.Status.STALE_REVISION, current.vault().revision());
        }

        try {
            AtomicFileWriter.write(path, encode(vault));
            return new VaultSaveResult(VaultSaveResult.Status.SAVED, vault.revision());
        } catch (IOException exception) {
            // Write failures are rethrown unchecked rather than returned as a status.
            throw new VaultStorageException("Failed to save vault " + vault.key(), exception);
        }
    }

    private byte[] encode(StoredVault vault) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray so the buffered bytes are flushed into the array
        // first.
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(bytes))) {
            output.writeInt(MAGIC);
            output.writeInt(VERSION);
            output.writeLong(vault.revision());
            output.writeLong(vault.updatedAt().toEpochMilli());
            // Decode reads exactly this many entries and rejects trailing data, so the file reads
            // back only if slots() yields exactly this many.
            output.writeInt(VaultInventory.LOGICAL_SLOT_COUNT);

            for (String slot : vault.inventory().slots()) {
                if (slot == null) {
                    // A null slot is written as length -1 with no bytes; "ab" becomes length 2
                    // followed by its two bytes.
                    output.writeInt(-1);
                    continue;
                }

                byte[] slotBytes = slot.getBytes(StandardCharsets.UTF_8);
                output.writeInt(slotBytes.length);
                output.write(slotBytes);
            }
        }
        return bytes.toByteArray();
    }

    private StoredVault decode(Path path, VaultKey expectedKey) throws IOException {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            int magic = input.readInt();
            if (magic != MAGIC) {
                throw new IOException("Vault file magic did not match");
            }

            int version = input.readInt();
            if (version != VERSION) {
                throw new IOException("Vault file version is not supported");
            }

            long revision = input.readLong();
            Instant updatedAt = Instant.ofEpochMilli(input.readLong());
            int slotCount = input.readInt();
            if (slotCount != VaultInventory.LOGICAL_SLOT_COUNT) {
                throw new IOException("Vault file must contain 54 slots");
            }

            List<String> slots = new ArrayList<>();
            for (int slot = 0; slot < slotCount; slot++) {
                int length = input.readInt();
                // Any negative length, not just -1, is read back as an empty slot.
                if (length < 0) {
                    slots.add(null);
                    continue;
                }

                // readNBytes returns fewer bytes at end of file instead of throwing, so the length
                // is checked.
                byte[] slotBytes = input.readNBytes(length);
                if (slotBytes.length != length) {
                    throw new IOException("Vault slot data ended early");
                }
                slots.add(new String(slotBytes, StandardCharsets.UTF_8));
            }

            if (input.read() != -1) {
                throw new IOException("Vault file had trailing data");
            }

            // The key is not stored in the file; the caller's key is attached.
            return new StoredVault(expectedKey, revision, updatedAt, VaultInventory.fromSlots(slots));
        }
    }

    private Path quarantinePath(Path path) {
        return path.resolveSibling(path.getFileName().toString() + ".quarantine");
    }
}

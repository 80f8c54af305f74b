package com.dalratra.dawnvaults.lock;

import com.dalratra.dawnvaults.core.VaultKey;

import java.time.Clock;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/// In-memory writable lock manager for one vault or snapshot access per key.
public final class VaultLockManager {

	/**
	 * Holds only writable leases. Snapshot leases are never stored, so they neither block
	 * acquisition nor need releasing.
	 */
	private final ConcurrentMap<VaultKey, VaultLease> writableLeases = new ConcurrentHashMap<>();

	private final Clock clock;

	/// Creates a lock manager using the system clock.
	public VaultLockManager() {
		this(Clock.systemUTC());
	}

	/// Creates a lock manager with an injectable clock.
	///
	/// @param clock time source for lease timestamps
	public VaultLockManager(Clock clock) {
		this.clock = Objects.requireNonNull(clock, "clock");
	}

	/// Attempts to acquire the writable lease for one vault.
	///
	/// @param key vault identity
	/// @return writable lease when no other writable lease is active
	public Optional<VaultLease> tryAcquireWritable(VaultKey key) {
		Objects.requireNonNull(key, "key");
		VaultLease lease = new VaultLease(key, UUID.randomUUID(), true, Instant.now(this.clock));

		// putIfAbsent makes acquisition atomic: of two concurrent callers for one key, exactly one
		// receives the lease and the other gets empty.
		return this.writableLeases.putIfAbsent(key, lease) == null
				? Optional.of(lease)
				: Optional.empty();
	}

	/// Creates a read-only snapshot lease without reserving the writable lock.
	///
	/// @param key vault identity
	/// @return snapshot lease token
	public VaultLease snapshot(VaultKey key) {
		Objects.requireNonNull(key, "key");
		// Never consults the writable map, so a snapshot can be taken while a writable lease is
		// held.
		return new VaultLease(key, UUID.randomUUID(), false, Instant.now(this.clock));
	}

	/// Releases one writable lease token.
	///
	/// @param lease lease token to release
	/// @return `true` when the matching writable lease was active
	public boolean release(VaultLease lease) {
		Objects.requireNonNull(lease, "lease");
		return release(lease.key(), lease.leaseId());
	}

	/// Releases one writable lease token by key and lease identifier.
	///
	/// @param key vault identity
	/// @param leaseId lease token identifier
	/// @return `true` when the matching writable lease was active
	public boolean release(VaultKey key, UUID leaseId) {
		Objects.requireNonNull(key, "key");
		Objects.requireNonNull(leaseId, "leaseId");
		// Checking the lease identifier stops a stale token from releasing a newer holder's lease
		// for the same key. remove(key, current) also fails if the entry changed after get, so the
		// result stays correct under races.
		VaultLease current = this.writableLeases.get(key);

		return current != null
				&& current.leaseId().equals(leaseId)
				&& this.writableLeases.remove(key, current);
	}
}

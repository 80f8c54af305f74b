package com.dalratra.dawnvaults.lock;

import com.dalratra.dawnvaults.core.VaultKey;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

/// Immutable vault access token.
public record VaultLease(VaultKey key, UUID leaseId, boolean writable, Instant acquiredAt) {

	/// Creates an immutable vault access token.
	public VaultLease {
		// The writable flag is primitive and needs no check; every other component must be
		// non-null.
		Objects.requireNonNull(key, "key");
		Objects.requireNonNull(leaseId, "leaseId");
		Objects.requireNonNull(acquiredAt, "acquiredAt");
	}
}
